/*
 * Reports whether a service of the given class is running by scanning ActivityManager's
 * running-service list for a matching fully qualified class name, and logs the result.
 */
package com.jalsarex.module.Util;

import android.app.ActivityManager;
import android.content.Context;

import com.jalsarex.module.Debug;

public class Service {
    public static boolean isRunning(Context context, Class<?> _class) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for the whole list; the first name match returns true.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (_class.getName().equals(service.service.getClassName())) {
                Debug.log("true", "isMyServiceRunning?");
                return true;
            }
        }
        Debug.log("false", "isMyServiceRunning?");
        return false;
    }
}
