/*
 * Exposed to a WebView's JavaScript, print parses a JSON receipt, fills a Receipt marked as a
 * reprint and sends it to the printer set up in the constructor. Calls arriving less than three
 * timestamp units after the previous attempt are dropped. Parse or printer failures are shown in
 * the activity's error dialog.
 */
package com.jalsarex.module.Adapter;

import android.os.RemoteException;
import android.webkit.JavascriptInterface;

import com.jalsarex.module.Client;
import com.jalsarex.module.Common;
import com.jalsarex.module.Debug;
import com.jalsarex.module.Enum.PaymentStatus;
import com.jalsarex.module.Payment.Receipt;
import com.jalsarex.module.Sunmi.Printer;
import com.jalsarex.papay.NavigationActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class HistoryPrinter {
    private Printer printer;
    private NavigationActivity activity;
    private int lastPrintTime = 0;

    public HistoryPrinter(NavigationActivity activity) throws RemoteException {
        this.activity = activity;
        this.printer = Printer.init(activity);
    }

    @JavascriptInterface
    public void print(String info) {
        Debug.log("print");
        int nowTime = Common.getTimestamp();
        // With lastPrintTime 100, a call at 102 is ignored (103 > 102) and one at 103 goes ahead;
        // dropped calls return before the finally block, so they do not extend the wait.
        if (lastPrintTime + 3 > nowTime) return;
        try{
            JSONObject receiptObj = new JSONObject(info);
            Receipt receipt = new Receipt();

            receipt.merchant_name = Client.getBizID();
            // These fields are required: a missing key makes getString, getDouble or getInt throw
            // JSONException, which is reported as invalid receipt information.
            receipt.request_reference = receiptObj.getString("request_reference");
            receipt.currency = receiptObj.getString("currency");
            receipt.amount = receiptObj.getDouble("amount");
            receipt.type = receiptObj.getString("type");
            receipt.status = PaymentStatus.getLabel(receiptObj.getInt("status"), receiptObj.getString("type"));
            receipt.provider = receiptObj.getString("provider");
            // Optional fields fall back to 0 for times and null for text.
            receipt.created_time = receiptObj.has("created_time") ? receiptObj.getInt("created_time"): 0;
            receipt.completed_time = receiptObj.has("completed_time") ? receiptObj.getInt("completed_time") : 0;
            receipt.remark = receiptObj.has("remark") ? receiptObj.getString("remark") : null;
            receipt.address = receiptObj.has("merchant_store_address") ? receiptObj.getString("merchant_store_address") : null;
            receipt.is_reprint = true;

            this.printer.printReceipt(receipt);
        }catch (JSONException e) {
            Debug.log(e.getMessage(), "Error");
            this.activity.popupDialog.errorDialog("Error", "Invalid receipt information");
        }catch (Exception e){
            Debug.log(e.getMessage(), "Error");
            this.activity.popupDialog.errorDialog("Error", "Printing Service is not available");
        }finally {
            lastPrintTime = nowTime;
        }
    }
}
