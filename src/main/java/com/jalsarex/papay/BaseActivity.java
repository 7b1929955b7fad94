/*
 * Shared setup for every screen. On create it records itself as the static current instance, loads
 * the language table and builds the loading and popup dialogs. If the network is up, it also takes
 * a dim screen wake lock and keeps the screen on. The lock is acquired again on resume and
 * released on pause and destroy. goPage starts another activity and by default finishes this one.
 */
package com.jalsarex.papay;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.jalsarex.module.Dialog.LoadingDialog;
import com.jalsarex.module.Dialog.PopupDialog;
import com.jalsarex.module.Language.Language;
import com.jalsarex.module.Network.Network;

abstract public class BaseActivity extends AppCompatActivity {

    public static final int REQUEST_CODE = 9899;

    public LoadingDialog loadingDialog;
    public PopupDialog popupDialog;
    public Language lang;

    protected PowerManager.WakeLock mWakeLock;

    public static BaseActivity shared;

    protected String pageName() {
        return null;
    }

    public static BaseActivity instance() {
        return shared;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each created screen overwrites shared, so instance() returns whichever activity was
        // created last, not necessarily the one in front.
        shared = this;
        this.lang = Language.init();
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage(this.lang("Loading") + " ...");
        popupDialog = new PopupDialog(this);

        if (!Network.isConnected(this)) {
            // Without a network the wake lock is never created, so mWakeLock stays null and the
            // resume, pause and destroy checks skip it.
            popupDialog.errorDialog("Network Connection Fail", "Please check your network connection");
        } else {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            // The dim wake lock together with FLAG_KEEP_SCREEN_ON keeps the display on while this
            // screen is in front.
            mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "AppName:tag");

            mWakeLock.acquire();
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

    }

    /**
     * The wake lock is held only while the screen is in front.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (this.mWakeLock != null && !this.mWakeLock.isHeld()) this.mWakeLock.acquire();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (this.mWakeLock != null && this.mWakeLock.isHeld()) this.mWakeLock.release();
    }

    @Override
    public void onDestroy() {
        // Errors while releasing or dismissing are swallowed so that super.onDestroy always runs.
        try {
            if (this.mWakeLock != null && this.mWakeLock.isHeld()) this.mWakeLock.release();
            this.popupDialog.dialog.dismiss();
        } catch (Exception e) {

        }
        super.onDestroy();
    }

    public void goPage(Class<?> cls) {
        this.goPage(cls, true);
    }

    public String lang(String key) {
        return this.lang.text(key);
    }

    public void goPage(Class<?> cls, boolean kill) {
        Intent intent = new Intent(this, cls);

        // With kill set this screen is finished as the new one starts, so back does not return
        // here.
        if (kill) {
            this.finish();
        }

        startActivity(intent);
    }

}
