/*
 * Scans barcodes with the ZXing camera view. It shows its own layout and starts the camera with
 * itself as result handler. On a decoded result it stops the camera and passes the text to the
 * listener.
 */
package com.jalsarex.module.Scanner;

import android.app.Activity;

import com.google.zxing.Result;
import com.jalsarex.module.Debug;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import nz.co.telsanix.R;

public class CommonScanner extends BaseScanner implements ZXingScannerView.ResultHandler
{
    private ZXingScannerView _mScannerView;

    public CommonScanner(Activity activity)
    {
        super(activity);
    }

    protected void _setContentView()
    {
        activity.setContentView(R.layout.common_scanner);
        this.view = activity.findViewById(R.id.common_scanner);
    }

    protected void _open()
    {
        _mScannerView = view.findViewById(R.id.zxscan);
        _mScannerView.setResultHandler(this);
        _mScannerView.startCamera();
        Debug.log("Commcan scanner open", "scanner open");
    };

    protected void _close()
    {
        _mScannerView.stopCamera();
    }

    public void lightSwitch()
    {
        // Toggles the flash from its current state.
        if(_mScannerView.getFlash()) {
            _mScannerView.setFlash(false);
        }
        else {
            _mScannerView.setFlash(true);
        }
    }

    public void handleResult(Result result)
    {
        String rawResult = result.getText();
        String format = result.getBarcodeFormat().toString();
        // Closed before notifying, so the listener already sees a stopped camera and isOpen()
        // returning false.
        this.close();
        scannerListener.onScanComplete(rawResult);
    }
}
