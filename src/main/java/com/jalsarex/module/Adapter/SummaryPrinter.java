/*
 * Exposed to a WebView's JavaScript, print parses a JSON summary and passes it with the business
 * id from Client to the printer. It uses the same three-unit throttle as the receipt printer.
 */
package com.jalsarex.module.Adapter;

import android.os.RemoteException;
import android.webkit.JavascriptInterface;

import com.jalsarex.module.Client;
import com.jalsarex.module.Common;
import com.jalsarex.module.Sunmi.Printer;
import com.jalsarex.papay.NavigationActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class SummaryPrinter {
    private Printer printer;
    private NavigationActivity activity;
    private int lastPrintTime = 0;

    public SummaryPrinter(NavigationActivity activity) throws RemoteException {
        this.activity = activity;
        this.printer = Printer.init(activity);
    }

    @JavascriptInterface
    public void print(String info) {
        int nowTime = Common.getTimestamp();
        if (lastPrintTime + 3 > nowTime) return;
        try{
            JSONObject summaryObj = new JSONObject(info);
            this.printer.printSummary(Client.getBizID(), summaryObj);
        }catch (JSONException e) {
            this.activity.popupDialog.errorDialog("Error", "Invalid summary information");
        }catch (Exception e){
            this.activity.popupDialog.errorDialog("Error", "Printing Service is not available : " + e.getMessage());
        }finally {
            // Set even after a failure, so a retry must wait the full three units.
            lastPrintTime = nowTime;
        }
    }
}
