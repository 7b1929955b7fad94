/*
 * Checks two debug screens under Robolectric. Opening TestActivity must switch Config into debug
 * mode, then finish and start NavigationActivity. Opening CrontabActivity must leave one repeating
 * wake-up alarm whose PendingIntent opens TestActivity. Config's fields are static and shared by
 * every test in the JVM, so restore resets them after each test.
 */
package com.jalsarex.papay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Intent;

import com.jalsarex.module.Config;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPendingIntent;

/** Job 22: TestActivity sets the debug settings and opens navigation; CrontabActivity sets its repeating alarm. */
@RunWith(RobolectricTestRunner.class)
public class DebugScreensTest {

    @After
    public void restore() {
        // Puts back the values the test screen changes, so later tests in the same JVM start from
        // these defaults.
        Config.DEBUG = false;
        Config.IDLE_TIME = 180;
        Config.language = "En";
    }

    @Test
    public void testScreenSetsDebugSettingsAndOpensNavigation() {
        // The language is set to something other than "En" first, so the assertion below proves
        // the screen writes "En" rather than inheriting it.
        Config.language = "ZhCn";
        TestActivity test = Robolectric.buildActivity(TestActivity.class).setup().get();

        assertTrue(Config.DEBUG);
        assertEquals(30, Config.IDLE_TIME);
        assertEquals("En", Config.language);
        assertTrue(test.isFinishing());
        assertEquals(NavigationActivity.class.getName(),
                shadowOf(test).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void crontabSetsOneRepeatingAlarmEveryMinute() throws Exception {
        long before = System.currentTimeMillis();
        CrontabActivity crontab = Robolectric.buildActivity(CrontabActivity.class).setup().get();
        // CrontabActivity is built a second time on purpose; the count of one below shows that a
        // second launch replaces the alarm instead of adding another.
        Robolectric.buildActivity(CrontabActivity.class).setup();

        ShadowAlarmManager alarms = shadowOf(crontab.getSystemService(AlarmManager.class));
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertEquals(60000, alarm.interval);
        // The first trigger time must fall between the two clock readings, so the alarm is due at
        // once rather than a minute after launch.
        assertTrue(alarm.triggerAtTime >= before && alarm.triggerAtTime <= System.currentTimeMillis());
        ShadowPendingIntent operation = shadowOf(alarm.operation);
        assertEquals(1111, operation.getRequestCode());
        assertEquals(TestActivity.class.getName(), operation.getSavedIntent().getComponent().getClassName());
        // the alarm, once fired, opens that screen
        alarm.operation.send();
        // Sending the PendingIntent starts the activity through the application, so the started
        // intent is read from the application's shadow, not the crontab activity's.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TestActivity.class.getName(), started.getComponent().getClassName());
    }
}
