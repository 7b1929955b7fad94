package com.jalsarex.module;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import com.jalsarex.module.DB.Model.ActionLog;
import com.jalsarex.module.DB.SQLiteHelper;
import com.jalsarex.module.Sunmi.MyApplication;
import com.jalsarex.module.Util.System.Permission;

/**
 * The app's Application (manifest android:name). It extends MyApplication, so the pay hardware
 * handles and this app state live on one object. It counts started activities to tell whether
 * the app is in the foreground.
 */
public class App extends MyApplication {

    private static App _instance = null;

    /**
     * Activities between onStart and onStop. Moving between the app's own activities starts the
     * next one before the last one stops, so this stays above 0.
     */
    private int startedActivities = 0;

    public static App instance() {
        return _instance;
    }

    public static Context getContext() {
        return _instance.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        _instance = this;

        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                startedActivities++;
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                startedActivities--;
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /**
     * True while at least one of the app's activities is started.
     */
    public boolean isAppInForeground() {
        return startedActivities > 0;
    }

    /**
     * Stores one action_log row for the page. The position is the newest last known location,
     * read only when ACCESS_FINE_LOCATION is granted; otherwise longitude and latitude are empty.
     */
    public void heartbeat(String page) {
        String longitude = "";
        String latitude = "";

        if (Permission.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
            Location location = lastKnownLocation();
            if (location != null) {
                longitude = String.valueOf(location.getLongitude());
                latitude = String.valueOf(location.getLatitude());
            }
        }

        ContentValues values = new ContentValues();
        values.put("page", page);
        values.put("longitude", longitude);
        values.put("latitude", latitude);
        values.put("created_time", Common.getTimestamp());

        SQLiteHelper.instance().getDB().insert(ActionLog.table(), null, values);
    }

    /**
     * The most recent fix among the enabled providers, or null. Call only with the location
     * permission granted.
     */
    private Location lastKnownLocation() {
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        Location best = null;
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }
}
