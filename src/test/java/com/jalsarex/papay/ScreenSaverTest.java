/*
 * Tests the screen saver activity and the idle checker. The idle time and check interval in Config
 * are cut to 1 before each test and set back to 180 and 5 afterwards. The checker singleton is
 * dropped by reflection on both sides so each instance() reads the changed values. The idle test
 * keeps calling reset, checks that no idle is reported, and then measures how long after the last
 * touch the listener fires.
 */
package com.jalsarex.papay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import com.jalsarex.module.Config;
import com.jalsarex.module.Util.IdleChecker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicLong;

/** Job 21 (no entry): the screen saver pages its images and closes on a touch; IdleChecker counts idle time. */
@RunWith(RobolectricTestRunner.class)
public class ScreenSaverTest {

    @Before
    public void freshIdleChecker() throws Exception {
        // With both values at 1, idle is due a second after the last touch and each check comes a
        // second apart.
        Config.IDLE_TIME = 1;
        Config.IDLE_CHECK_TIME_INTERVAL = 1;
        dropIdleChecker();
    }

    @After
    public void restore() throws Exception {
        Config.IDLE_TIME = 180;
        Config.IDLE_CHECK_TIME_INTERVAL = 5;
        dropIdleChecker();
    }

    /** The checker is a singleton that reads Config once; the next instance() builds it anew. */
    private static void dropIdleChecker() throws Exception {
        Field instance = IdleChecker.class.getDeclaredField("_instance");
        instance.setAccessible(true);
        // A null static field makes the next instance() build a new checker from the current
        // Config.
        instance.set(null, null);
    }

    @Test
    public void screenSaverShowsItsPagesAndClosesOnTouchOrLeaving() {
        ActivityController<ScreenSaverAtivity> controller = Robolectric.buildActivity(ScreenSaverAtivity.class).setup();
        ScreenSaverAtivity saver = controller.get();
        ViewPager pager = saver.findViewById(R.id.screen_saver_fragment);
        assertSame(saver.fragmentAdapter, pager.getAdapter());
        assertFalse(saver.isFinishing());

        // A single touch-down event is enough to finish the saver.
        saver.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertTrue(saver.isFinishing());
        controller.pause().stop().destroy();

        ActivityController<ScreenSaverAtivity> left = Robolectric.buildActivity(ScreenSaverAtivity.class).setup();
        // Leaving the saver, through pause and stop without a touch, also finishes it.
        left.pause().stop();
        assertTrue(left.get().isFinishing());
        left.destroy();
    }

    @Test
    public void idleCheckerReportsIdleOnlyAfterTheIdleTimeWithoutTouch() throws Exception {
        IdleChecker checker = IdleChecker.instance();
        AtomicLong idleAt = new AtomicLong();
        // The listener stores the time it fired, so a value of zero means idle was never reported.
        checker.setOnIdleListener(() -> idleAt.set(System.currentTimeMillis()));
        checker.run();
        assertTrue(checker.isRunning());

        // touches every 0.2 s for longer than an untouched checker takes to report idle (3 s)
        long end = System.currentTimeMillis() + 3500;
        while (System.currentTimeMillis() < end) {
            // Each reset starts the idle count again, so idle can't be reached while the loop is
            // running.
            checker.reset();
            TestSupport.waitUntil(() -> true);
            Thread.sleep(200);
        }
        assertEquals(0, idleAt.get());

        long touched = System.currentTimeMillis();
        TestSupport.waitUntil(() -> idleAt.get() > 0);
        // With IDLE_TIME at 1, idle comes at least 1000L × 1 = 1000 ms after the last touch.
        assertTrue(idleAt.get() - touched >= 1000L * Config.IDLE_TIME);
        // After reporting idle the checker stops running.
        TestSupport.waitUntil(() -> !checker.isRunning());

        checker.run();
        // Stopping right after run also ends the checker.
        checker.stop();
        TestSupport.waitUntil(() -> !checker.isRunning());
    }
}
