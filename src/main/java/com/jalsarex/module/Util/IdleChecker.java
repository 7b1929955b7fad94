/*
 * Runs one background thread that counts elapsed time in fixed steps and reports, on the thread
 * that started it, when the count passes the idle limit. Callers call reset to set the count back
 * to zero and mark activity. run starts the thread only if none is alive, and stop interrupts it.
 * The count, the limit and the step are all in milliseconds, derived from Config values given in
 * seconds. After onIdle fires the thread ends, so run must be called again to resume watching.
 */
package com.jalsarex.module.Util;

import android.os.Handler;

import com.jalsarex.module.Config;
import com.jalsarex.module.Debug;

public class IdleChecker {
    /**
     * Created lazily by instance without any locking.
     */
    private static IdleChecker _instance;
    // Milliseconds
    private int idleTime = Config.IDLE_TIME * 1000;
    // Check interval in milliseconds
    private int checkTime = Config.IDLE_CHECK_TIME_INTERVAL * 1000;
    /**
     * Milliseconds counted since the last reset and advanced by checkTime at each check; it is not
     * a clock timestamp.
     */
    private int lastInteractionTime;
    private OnIdleListener onIdleListener;
    private Thread counter;
    /**
     * True while a thread body is executing; it stops a second body from running at the same time.
     */
    private boolean isChecking = false;
    private Boolean isScreenOff = false;

    private IdleChecker() {
        // A no-op listener by default, so onIdle can be posted even if no listener was set.
        setOnIdleListener(new OnIdleListener() {
            @Override
            public void onIdle() {
            }
        });
    }

    public static IdleChecker instance() {
        if (null == _instance) {
            _instance = new IdleChecker();
        }
        return _instance;
    }

    public int getIdleTime() {
        return idleTime;
    }

    public void setIdleTime(int idleTime) {
        // Takes seconds but stores milliseconds, so getIdleTime returns 1000 times the argument.
        this.idleTime = idleTime * 1000;
    }

    public void setOnIdleListener(OnIdleListener onIdleListener) {
        this.onIdleListener = onIdleListener;
    }

    public synchronized boolean isRunning() {
        if (counter == null) {
            return false;
        }
        return counter.isAlive();
    }

    public synchronized boolean isChecking() {
        return isChecking;
    }

    private synchronized void setChecking(boolean checking) {
        isChecking = checking;
    }


    // reset idle time count
    public void reset() {
        // Restarts the count from zero; the running thread sees this at its next check, so the
        // idle limit is measured again from now.
        this.lastInteractionTime = 0;
    }

    public synchronized void run() {
        // Only one counter thread at a time: while one is alive this call does nothing.
        if (isRunning()) {
            return;
        }
        Debug.log("IdleChecker run");
        _run();
    }

    public long getLastInteractionTime() {
        return lastInteractionTime;
    }

    public void setLastInteractionTime(int lastInteractionTime) {
        this.lastInteractionTime = lastInteractionTime;
    }

    public void stop() {
        Debug.log("IdleChecker stop");
        // Nothing runs before the first run().
        if (counter != null) counter.interrupt();
    }

    private void _run() {
        // The no-argument Handler binds to the calling thread's Looper, so run must be called from
        // a thread that has one, and onIdle is delivered there.
        final Handler handler = new Handler();
        // Each start begins from a zero count.
        reset();
        counter = new Thread(new Runnable() {
            @Override
            public void run() {
                if (isChecking()){
                    return;
                }
                setChecking(true);
                try {
                    // Inside the thread isAlive is always true, so the loop ends only through the
                    // idle return or an InterruptedException from sleep after stop.
                    while (isRunning()) {
                        // wait for the check interval
                        Thread.sleep(checkTime);
                        Debug.log("check " + getLastInteractionTime(), "IdleChecker");
                        // The comparison is strict and the count grows after it. With idleTime
                        // 30000 and checkTime 10000 the checks see 0, 10000, 20000, 30000 and
                        // 40000, so onIdle fires after the fifth sleep, 50 seconds in.
                        if (getLastInteractionTime() > idleTime) {
                            // if wait max value, then call onIdle and quit thread
                            handler.post(new Runnable() {
                                public void run() {
                                    onIdleListener.onIdle();
                                }
                            });
                            return;
                        }
                        // increase the interval time
                        setLastInteractionTime(lastInteractionTime + checkTime);
                    }
                    Debug.log("IdleChecker has been stop", "IdleChecker");
                } catch (InterruptedException e) {
                } finally {
                    // Cleared on every exit path so that a later run can start a new body.
                    setChecking(false);
                }
            }
        });
        counter.start();
    }


    public interface OnIdleListener {
        void onIdle();
    }
}
