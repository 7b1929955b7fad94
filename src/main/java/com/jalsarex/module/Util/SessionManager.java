/*
 * Gives shared access to the app's private "session" SharedPreferences, created from the
 * application context on the first instance call and reused afterward.
 */
package com.jalsarex.module.Util;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalsarex.module.App;

public class SessionManager {
    private static SharedPreferences sharedPreferences;
    public SharedPreferences.Editor editor;
    private Context context;

    private SessionManager() {
    }

    public static SharedPreferences instance() {
        if (null == sharedPreferences) {
            sharedPreferences = App.getContext()
                    .getSharedPreferences("session", Context.MODE_PRIVATE);
        }


        return sharedPreferences;
    }


}
