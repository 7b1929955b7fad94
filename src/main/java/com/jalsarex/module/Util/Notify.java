/*
 * Wraps a Notification.Builder so callers chain setters for text, icons, effects and the tap
 * target. The notification is then either posted at once with send or handed to AlarmManager
 * through a broadcast PendingIntent. BASIC_ID serves as both the notification id and the
 * PendingIntent request code, which ties together send, cancel, setSchedule, setRepeat and
 * deleteSchedule. Effects are collected as a bitmask and applied only when the notification is
 * built, so all setters must run before send or scheduling.
 */
package com.jalsarex.module.Util;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import com.jalsarex.module.Debug;
import com.jalsarex.papay.NotificationPublisher;

import java.util.Calendar;

/**
 * Builds, sends and schedules notifications.
 */
public class Notify {
    public Context context;
    public NotificationManager manager;
    public Notification.Builder builder = null;
    private Notification.BigPictureStyle bigPictureStyle = null;
    /**
     * Bitmask of Notification.DEFAULT_* flags, OR-ed in by setLight, setVibrate and setSound; zero
     * means no default effects.
     */
    public int notification_Effect = 0;
    private int BASIC_ID = 0;

    public Notify(Context context) {
        this.context = context;
        builder = new Notification.Builder(context);
        // Placeholder values so that a built notification has these fields set even if the caller
        // sets only some of them.
        builder.setContentTitle("").setContentText("").setTicker("").setContentInfo("1");
        builder.setPriority(Notification.PRIORITY_DEFAULT);
        manager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public Notification getNotification() {
        // Defaults are applied at build time, so effect setters called after this do not change a
        // notification already built.
        builder.setDefaults(notification_Effect);
        return builder.build();
    }

    // send the notification
    public void send() {
        Debug.log(Build.VERSION.SDK_INT, "SDK VERSION");
        // From API 26 a notification must name a channel. The channel is created on each send,
        // with one fixed string used as both its id and its user-visible name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String NOTIFICATION_CHANNEL_ID = "PA Notifications";
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL_ID, NotificationManager.IMPORTANCE_HIGH);
            // Configure the notification channel.
            manager.createNotificationChannel(notificationChannel);
            builder.setChannelId(NOTIFICATION_CHANNEL_ID);
        }
        // Posting under an id that is already shown replaces that notification instead of adding a
        // second one.
        manager.notify(getBASIC_ID(), getNotification());

    }

    // cancel the notification
    public void cancel() {
        // Cancels only the notification under the current BASIC_ID, so the id must match the one
        // used for send.
        manager.cancel(BASIC_ID);
    }

    // cancel all the notifications
    public void cancelAll() {
        manager.cancelAll();
    }

    public Notify setTitle(String title) {
        builder.setContentTitle(title);
        return this;
    }

    public int getBASIC_ID() {
        return BASIC_ID;
    }

    // set alarm to send notification
    public Notify setSchedule(int delay) {
        // A zero or negative delay schedules nothing.
        if (delay <= 0) {
            return this;
        }

        PendingIntent pendingIntent = getPendingIntent();

        // The delay is in seconds against wall-clock time, so a delay of 30 gives now plus 30000
        // ms; the long literal keeps the product in long arithmetic.
        long futureInMillis =
                (System.currentTimeMillis()) + (delay * 1000L);
        Debug.log(System.currentTimeMillis(), "elapsedRealtime");
        Debug.log(delay * 1000L, "seconds");
        Debug.log(futureInMillis, "futureInMillis");

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP can wake the device to deliver the broadcast; a matching PendingIntent
        // replaces any earlier alarm set with it.
        alarmManager.set(AlarmManager.RTC_WAKEUP, futureInMillis, pendingIntent);
        return this;
    }

    // set notification repeat action by the second
    public Notify setRepeat(int delay) {
        if (delay <= 0) {
            return this;
        }
        PendingIntent pendingIntent = getPendingIntent();

        // The first delivery comes 10 seconds from now whatever the interval; later ones repeat
        // every delay seconds.
        long startdelay =
                (System.currentTimeMillis()) + (10000);

        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        alarm.setRepeating(AlarmManager.RTC_WAKEUP, startdelay,
                delay * 1000,
                pendingIntent);

        return this;
    }

    public Notify deleteSchedule() {
        // Rebuilds the same intent and request code used for scheduling, so AlarmManager sees it
        // as matching and cancels it; BASIC_ID must equal the one used then.
        PendingIntent pendingIntent = getPendingIntent();
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
        return this;
    }

    // get pending intent to trigger broadcast
    private PendingIntent getPendingIntent() {
        Intent notificationIntent = new Intent(context, NotificationPublisher.class);
        // The notification is built here at scheduling time, so setter calls made afterward are
        // not reflected in what NotificationPublisher receives.
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION, getNotification());
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_ID, getBASIC_ID());
        // Because of FLAG_UPDATE_CURRENT and the BASIC_ID request code, rescheduling the same id
        // updates the existing PendingIntent's extras instead of creating a second one.
        return PendingIntent.getBroadcast(context, getBASIC_ID(), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }


    public Notify setTicker(String t) {
        builder.setTicker(t);
        return this;
    }

    public Notify setText(String t) {
        builder.setContentText(t);

        if (bigPictureStyle != null)
            bigPictureStyle.setSummaryText(t);

        return this;
    }

    public Notify setContentInfo(String contentInfo) {
        builder.setContentInfo(contentInfo);
        return this;
    }

    public Notify setDisplayTime(int timeout) {
        Calendar c = Calendar.getInstance();
        // The shown timestamp is offset from now; for example, 60 puts it one minute in the future
        // and a negative value puts it in the past.
        c.add(Calendar.SECOND, timeout);
        Debug.log(c.getTimeInMillis(), "time");
        builder.setWhen(c.getTimeInMillis());
        return this;
    }

    public Notify setIcon(int id) {
        builder.setSmallIcon(id);
        return this;
    }

    public Notify setBigIcon(int id) {

        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), id);
        builder.setLargeIcon(bitmap);
        return this;
    }

    public Notify setImage(int imageId, String imagePath) {
        return this;
    }

    public Notify setBasicId(int id) {
        BASIC_ID = id;
        return this;
    }

    public Notify setLight() {

        notification_Effect = notification_Effect | Notification.DEFAULT_LIGHTS;
        // Sets the light color and on and off durations of 1000 ms each.
        builder.setLights(0xFF00FF00, 1000, 1000);

        return this;
    }

    public Notify setVibrate() {

        notification_Effect = notification_Effect | Notification.DEFAULT_VIBRATE;

        return this;
    }

    public Notify setSound() {

        notification_Effect = notification_Effect | Notification.DEFAULT_SOUND;

        return this;
    }

    // set notification click redirection
    public Notify setRedirect(Class<?> activity) {

        Intent notificationIntent = new Intent(context, activity);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);

        // Adds the activity's declared parent chain, so Back from the opened activity walks up
        // that chain.
        stackBuilder.addParentStack(activity);
        stackBuilder.addNextIntent(notificationIntent);

        // The request code is always 0, so every redirect PendingIntent made here for the same
        // activity is shared and updated in place.
        PendingIntent notificationPendingIntent =
                stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        builder.setContentIntent(notificationPendingIntent);
        // Tapping the notification also dismisses it.
        builder.setAutoCancel(true);

        return this;
    }


}
