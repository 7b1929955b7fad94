/*
 * Static helpers that test and request single runtime permissions against the application context.
 * checkPermission returns true only when the platform reports the permission as granted.
 * requestPermission asks the system through an activity, and that activity later receives the
 * answer with request code 7654.
 */
package com.jalsarex.module.Util.System;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;

import com.jalsarex.module.App;
import com.jalsarex.module.Debug;

public class Permission {

    public static final String CAMERA = android.Manifest.permission.CAMERA;
    public static final String LOCATION = android.Manifest.permission.ACCESS_FINE_LOCATION;
    public static final String READ_PHONE_STATE = android.Manifest.permission.READ_PHONE_STATE;
    public static final String CALL_PHONE = android.Manifest.permission.CALL_PHONE;

    public static boolean checkPermission(String permission) {
        Debug.log("permission check start");
        boolean result = false;
        // From API 23 the context's own checkSelfPermission answers; on older releases
        // PermissionChecker gives the result instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            result = (App.getContext().checkSelfPermission(permission)
                    == PackageManager.PERMISSION_GRANTED);
        } else {
            result = (PermissionChecker.checkSelfPermission(App.getContext(), permission)
                    == PackageManager.PERMISSION_GRANTED);
        }
        return result;
    }

    public static void requestPermission(Activity activity, String permission){
        // 7654 is the request code the activity sees again in its permission result callback.
        ActivityCompat.requestPermissions(activity, new String[] { permission }, 7654);
    }
}
