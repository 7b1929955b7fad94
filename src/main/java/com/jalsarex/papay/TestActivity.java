/*
 * Logs the device model and brand, switches Config to debug mode with an IDLE_TIME of 30 and
 * English as the language, then goes straight to NavigationActivity.
 */
package com.jalsarex.papay;

import android.os.Bundle;

import com.jalsarex.module.Config;
import com.jalsarex.module.Debug;
import com.jalsarex.module.Util.Device;

public class TestActivity extends BaseActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.test);

        Debug.log(Device.getDeviceModel());
        Debug.log(Device.getDeviceBrand());

        Config.DEBUG = true;
        Config.IDLE_TIME = 30;
        Config.language = "En";

        this.goPage(NavigationActivity.class);
    }
}
