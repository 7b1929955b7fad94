/*
 * Defines the lifecycle shared by barcode scanners. open() sets the activity's content view, marks
 * the scanner open, starts the subclass's capture and reports creation to the listener. close()
 * clears the flag and stops capture. init() picks the Sunmi implementation on Sunmi scanner
 * devices and the ZXing-based one everywhere else.
 */
package com.jalsarex.module.Scanner;

import android.app.Activity;
import android.view.View;

import com.jalsarex.module.Util.Device;

public abstract class BaseScanner
{
    protected Activity activity;
    protected boolean isOpen = false;
    protected View view;
    protected ScannerListener scannerListener;

    public BaseScanner(Activity activity)
    {
        this.activity = activity;
    }

    public boolean isOpen()
    {
        return isOpen;
    }

    public void open()
    {
        this._setContentView();
        this.isOpen = true;
        this._open();
        // Call setScannerListener before open(), because the listener is used here without a null
        // check.
        this.scannerListener.onScannerCreated(this);
    }

    public View getView()
    {
        return this.view;
    }

    public static BaseScanner init(Activity activity)
    {
        if(Device.sunmiScanner()) {
            return new SunmiScanner(activity);
        }
        return new CommonScanner(activity);
    }

    public void setScannerListener(ScannerListener scannerListener)
    {
        this.scannerListener = scannerListener;
    }

    public void close()
    {
        this.isOpen = false;
        this._close();
    }

    protected abstract void _setContentView();

    protected abstract void _open();

    protected abstract void _close();

    public abstract void lightSwitch();
}
