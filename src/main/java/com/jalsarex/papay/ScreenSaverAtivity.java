/*
 * Runs a screen saver that pages through the fragments of ScreenSaverFragmentPageAdapter and
 * closes on the first touch or whenever the activity stops. initView builds the pager and starts
 * two background threads that share one handler made on the main thread: one logs a check and
 * posts an empty task every 20 seconds, the other posts a page advance every 30 seconds. Both
 * threads leave their loops once the activity reports itself destroyed.
 */
package com.jalsarex.papay;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;

import com.jalsarex.module.Debug;
import com.jalsarex.module.Fragment.ScreenSaverFragment.ScreenSaverFragmentPageAdapter;
import com.jalsarex.module.Fragment.WrapContentViewPager;

public class ScreenSaverAtivity extends BaseActivity
{
    /**
     * Lets the background threads ask whether this activity has been destroyed.
     */
    final ScreenSaverAtivity activity = this;

    Handler handler;

    private Thread log;
    private Thread image;

    public ScreenSaverFragmentPageAdapter fragmentAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.initView();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        this.finish();
    }

    @Override public boolean dispatchTouchEvent(MotionEvent ev)
    {
        // Any touch finishes the screen saver, and returning false without dispatching keeps that
        // touch from reaching the pager.
        this.finish();
        return false;
    }

    @Override public void onDestroy()
    {
        if(this.log != null) handler.removeCallbacks(log);
        if(this.image != null) handler.removeCallbacks(image);
        super.onDestroy();
    }

    public void initView()
    {
        this.handler = new Handler();

        this.setContentView(R.layout.screen_saver);

        final WrapContentViewPager wrapContentViewPager = (WrapContentViewPager) this.findViewById(R.id.screen_saver_fragment);
        this.fragmentAdapter = new ScreenSaverFragmentPageAdapter(this.getSupportFragmentManager(), this);

        wrapContentViewPager.setAdapter(this.fragmentAdapter);
        // Starts on the first page; the image thread advances from here.
        wrapContentViewPager.setCurrentItem(0, true);

        this.log = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                while (true)
                {
                    try
                    {
                        // isDestroyed exists only from API 17, so on older versions this exit test
                        // is skipped.
                        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()) break;

                        Debug.log("screen saver add log checking");
                        handler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                            }
                        });
                        // An interrupt is printed and the loop carries on, so only the destroyed
                        // check ends this thread.
                        Thread.sleep(20000);
                    } catch (InterruptedException ie)
                    {
                        ie.printStackTrace();
                    }
                }
                Debug.log("screen saver log check end");
            }
        });

        this.log.start();


        this.image = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                while (true)
                {
                    try
                    {
                        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()) break;
                        // Sleeping before posting means the first advance comes 30 seconds after
                        // the screen appears.
                        Thread.sleep(30000);

                        // advance to the next page, wrapping around
                        handler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // The modulo wraps the last page back to the first: with 3 pages,
                                // index 2 goes to 0. With no page there is nothing to advance.
                                if (fragmentAdapter.getCount() > 0) wrapContentViewPager.setCurrentItem((wrapContentViewPager.getCurrentItem() + 1) % fragmentAdapter.getCount(), true);
                            }
                        });
                    }
                    catch (InterruptedException e)
                    {
                    }
                }
                Debug.log("screen saver image loop end");
            }
        });
        this.image.start();
    }

    @Override
    protected String pageName()
    {
        return "screensaver.view";
    }
}
