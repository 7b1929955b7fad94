/*
 * Tests the notification helper against the emulated notification and alarm services. A single
 * Notify instance with id 7 is sent and cancelled, then scheduled through an alarm that the test
 * fires by hand. After that it is given a repeat interval and has its schedule removed. The fired
 * alarm's broadcast reaches the publisher only after the main looper runs, so the test idles it
 * before reading the posted notification.
 */
package com.jalsarex.papay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.jalsarex.module.Util.Notify;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

/** Job 23: Notify sends and schedules notifications; NotificationPublisher posts the scheduled ones. */
@RunWith(RobolectricTestRunner.class)
public class NotifyTest {

    /**
     * String.valueOf turns a missing title into the text "null", so a failed comparison still
     * prints a readable value instead of throwing.
     */
    private static String title(Notification notification) {
        return String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    @Test
    public void notifySendsSchedulesAndThePublisherPosts() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowNotificationManager shown = shadowOf(app.getSystemService(NotificationManager.class));
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));

        Notify notify = new Notify(app).setTitle("Payment Received").setText("NZD 12.50")
                .setIcon(R.drawable.success_tb).setBasicId(7);
        // The notification is posted under the basic id, which is why the next lines look it up
        // with 7.
        notify.send();
        assertEquals("Payment Received", title(shown.getNotification(7)));
        assertEquals("PA Notifications", shown.getNotification(7).getChannelId());
        // Cancelling removes the id 7 notification, so the manager holds none afterwards.
        notify.cancel();
        assertEquals(0, shown.size());

        // Taken before scheduling so it is a lower bound: setSchedule(60) must trigger at least 60
        // × 1000 = 60000 ms later.
        long before = System.currentTimeMillis();
        notify.setTitle("Reminder").setSchedule(60);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertTrue(alarm.triggerAtTime >= before + 60000);
        alarms.fireAlarm(alarm);
        // Firing the alarm only queues the broadcast; idling the main looper delivers it so the
        // publisher posts "Reminder".
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Reminder", title(shown.getNotification(7)));

        notify.setRepeat(30);
        assertEquals(30000, alarms.peekNextScheduledAlarm().interval);
        // After the schedule is deleted, a delay of 0 leaves no alarm pending.
        notify.deleteSchedule().setSchedule(0);
        assertNull(alarms.peekNextScheduledAlarm());

        new NotificationPublisher().onReceive(app, new Intent());
        // The count stays 1: the "Reminder" posted by the fired alarm remains, and an empty intent
        // adds no second notification.
        assertEquals(1, shown.size());
    }
}
