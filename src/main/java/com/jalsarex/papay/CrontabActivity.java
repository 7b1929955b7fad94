/*
 * Schedules a repeating RTC_WAKEUP alarm that starts at once and fires every 60,000 ms (one
 * minute), each time launching TestActivity through a PendingIntent with request code 1111.
 * FLAG_UPDATE_CURRENT makes a repeat call update the existing PendingIntent instead of creating a
 * second one.
 */
package com.jalsarex.papay;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import java.util.Calendar;

public class CrontabActivity extends BaseActivity {
    private TextView content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PendingIntent pendingIntent = this.getPendingIntent();

        long firstMillis = System.currentTimeMillis(); // alarm is set right away

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.MINUTE, 0);

        AlarmManager alarm = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarm.setRepeating(AlarmManager.RTC_WAKEUP, firstMillis, 1000 * 60, pendingIntent);
    }

    private PendingIntent getPendingIntent() {
        Intent intent = new Intent(this, TestActivity.class);
        return PendingIntent.getActivity(this, 1111, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

}
