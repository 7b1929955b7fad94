/*
 * Runs a terminal payment screen that takes money from a customer through Alipay or WeChat Pay in
 * one of two ways. When the camera permission is granted, a scanner reads the customer's code and
 * posts a signed quick-pay request. Alternatively, a button asks the gateway for a one-time QR
 * code, draws it in a dialog and polls the payment state until it is settled. Each path fills the
 * shared transaction field, and a settled payment opens the result activity. Bitmap rendering and
 * polling run on background threads, and their results return to the UI through handler.
 */
package com.jalsarex.module.TerminalPayment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;

import com.jalsarex.module.ActivityHttpRequest;
import com.jalsarex.module.Client;
import com.jalsarex.module.Common;
import com.jalsarex.module.Config;
import com.jalsarex.module.Debug;
import com.jalsarex.module.Enum.RequestCode;
import com.jalsarex.module.Http.HttpException;
import com.jalsarex.module.Http.HttpRequest;
import com.jalsarex.module.Http.HttpRequestListener;
import com.jalsarex.module.Scanner.BaseScanner;
import com.jalsarex.module.Scanner.ScannerListener;
import com.jalsarex.module.Util.Image;
import com.jalsarex.module.Util.System.Permission;
import com.jalsarex.module.View.Button;
import com.jalsarex.papay.PaymentActivity;
import com.jalsarex.papay.TerminalActivity;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import nz.co.telsanix.Payment.ApiResponse.OneTimeCode;
import nz.co.telsanix.Payment.ApiResponse.Query;
import nz.co.telsanix.Payment.ApiResponse.QuickPay;
import nz.co.telsanix.Payment.Payment;
import nz.co.telsanix.Payment.Signature;
import nz.co.telsanix.Payment.Transaction;
import nz.co.telsanix.R;

import ooo.oxo.library.widget.PullBackLayout;

public class Scan extends TerminalPayment {

    /**
     * Message codes sent by the bitmap thread to handler, telling it whether to show the QR dialog
     * or report a failure.
     */
    static final int SHOW_QR_CODE_SUCCESS = 0x01;
    static final int SHOW_QR_CODE_ERROR = 0x02;

    /**
     * Created in _open and closed when a QR button is tapped. It is reopened by oneTimeQrcodeFail
     * or by dismissing the QR dialog while the screen is still open.
     */
    public BaseScanner scanner = null;

    ConstraintLayout scannerComponent;

    protected LinearLayout btnQRcodeUnionpay;
    protected LinearLayout btnQRcodeWechantPay;
    protected LinearLayout btnQRcodeAlipay;

    protected Dialog qrDialog;

    /**
     * Kept so that a repeated tap can see the request is still running.
     */
    private ActivityHttpRequest qrcodeHttpRequest;
    /**
     * Kept so that stopAutoQuery can cancel the status request in flight.
     */
    private ActivityHttpRequest queryHttpRequest;
    /**
     * Replaced on each new payment attempt. The polling thread reads its state, and the HTTP
     * callbacks fill in out_trade_number and state.
     */
    private Transaction transaction;

    private boolean queryLoop = true;
    private Thread threadQuery;
    /**
     * Counts the queries made by the current autoQuery thread. It is reset to 0 on each start, and
     * with queryLimit 1 each thread makes one query.
     */
    private int queryTry = 0;
    public final int queryLimit = 0x01;

    public Scan(TerminalActivity activity, Double amount, String remark) {
        super(activity, amount, remark);
    }

    @Override
    public String pageName() {
        return "scan.view";
    }

    /**
     * Dismissing qrDialog here triggers its dismiss listener, which stops polling. close() has
     * already cleared the open flag, so that listener does not reopen the scanner.
     */
    @Override
    protected void _close() {
        if (qrDialog != null) {
            qrDialog.dismiss();
        }
        if (scanner != null) {
            scanner.close();
        }
        activity.initView();
    }

    @Override
    protected void _open() {
        Debug.log("scan open");

        // Without camera access, the screen shows either a settings hint or the system request,
        // then closes itself before any scanner is created.
        if (!Permission.checkPermission(Manifest.permission.CAMERA)) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA)) {
                Debug.log("alert camera permission");
                activity.popupDialog.errorDialog(lang("Please enable Camera permission"), lang("Settings -> Apps -> TELSANIX " +
                        "-> Permissions -> (turn on Camera permission)"));
            } else {
                Debug.log("request camera permission");
                Permission.requestPermission(activity, Manifest.permission.CAMERA);
            }

            // scanner is still null at this point on a first open, so _close only restores the
            // activity view.
            close();
            return;
        }
        Debug.log("camera permission ok");

        scanner = BaseScanner.init(activity);
        scanner.setScannerListener(new ScannerListener() {
            @Override
            public void onScanComplete(String data) {
                // A null or empty scan shows an error and leaves the scanner running without
                // sending any request.
                if (data == null || data.isEmpty()) {
                    activity.popupDialog.errorDialog(lang("Invalid QR Code"));
                } else {
                    // The player releases itself when the beep finishes, so no reference is kept.
                    MediaPlayer mp = MediaPlayer.create(activity, R.raw.beep);
                    mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer player) {
                            player.release();
                        }
                    });
                    mp.start();

                    // paymentRequest validates the code format before any network call. initView
                    // runs whether or not the request was sent.
                    paymentRequest(data, amount);

                    activity.initView();
                }
            }

            @Override
            public void onError(String message) {
                activity.popupDialog.errorDialog("Error", message);
            }

            @Override
            public void onScannerCreated(BaseScanner scanner) {
                PullBackLayout puller = activity.findViewById(R.id.puller);
                puller.setCallback(activity);

                ViewStub scannerCustomeView = (ViewStub) activity.findViewById(R.id.scanner_custome_view);
                scannerCustomeView.setLayoutResource(R.layout.scanner_component_telsanix);
                scannerCustomeView.inflate();

                scannerComponent = (ConstraintLayout) activity.findViewById(R.id.scanner_component);
                // The component stays non-clickable until a one-time QR request has finished, in
                // the finally block of its callback.
                scannerComponent.setClickable(false);

                TextView label = activity.findViewById(R.id.label_generate_qr_code);
                label.setText(lang("Generate QR code"));

                TextView amount_label = (TextView) activity.findViewById(R.id.amount_label);
                amount_label.setText(
                        activity.currency + ": " + Common.amountFormat(amount)
                );


                btnQRcodeAlipay = (LinearLayout) activity.findViewById(R.id.btn_qr_code_alipay);
                btnQRcodeAlipay.setVisibility(View.VISIBLE);
                Button.setClickEffect(btnQRcodeAlipay);
                btnQRcodeAlipay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The camera is closed before requesting a QR code. It comes back through
                        // oneTimeQrcodeFail or the QR dialog's dismiss listener.
                        scanner.close();
                        scannerComponent.setClickable(false);
                        oneTimeQrcode("ALIPAY", amount);

                    }
                });


                btnQRcodeWechantPay = (LinearLayout) activity.findViewById(R.id.btn_qr_code_wechat_pay);
                btnQRcodeWechantPay.setVisibility(View.VISIBLE);
                Button.setClickEffect(btnQRcodeWechantPay);
                btnQRcodeWechantPay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        scanner.close();
                        scannerComponent.setClickable(false);
                        oneTimeQrcode("WECHAT", amount);

                    }

                });

            }

        });

        scanner.open();

    }

    /**
     * Requests a one-time payment QR code for the given method. The GET URL carries the sale
     * fields and a signature over them, and the reply is handled by _oneTimeQrcodeCallback.
     */
    private void oneTimeQrcode(String paymentMethod, Double amount) {

        Debug.log(paymentMethod, "click");
        // A second tap while the QR code request is still running is ignored.
        if (qrcodeHttpRequest != null && qrcodeHttpRequest.getStatus() != AsyncTask.Status.FINISHED) {
            return;
        }

        HashMap<String, Object> parameters = new HashMap<>();
        // sale_id is set to the creation timestamp, so each attempt gets a new sale id.
        transaction = new Transaction();
        transaction.fee_total = amount;
        transaction.biz_id = Client.getBizID();
        transaction.time = String.valueOf(Common.getTimestamp());
        transaction.sale_id = transaction.time;

        String api = "";
        String time = String.valueOf(Common.getTimestamp());
        String bizId = transaction.biz_id;
        String feeTotal = String.valueOf(amount);
        String saleId = transaction.sale_id;
        String title = Payment.rawUrlencode("pos");
        String nonce = Payment.nonce();

        String secretKey = Client.getToken();

        // The signature covers biz id, fee total, sale id, title, time and nonce, in the same
        // order they appear in the URL path. For example, an amount of 12.5 enters both as the
        // text 12.5.
        List<String> signArray = new ArrayList<>();
        signArray.add(bizId);
        signArray.add(feeTotal);
        signArray.add(saleId);
        signArray.add(title);
        signArray.add(time);
        signArray.add(nonce);

        String sign = Signature.sign(signArray, secretKey);

        // The method string stored here is what query later uses to choose the matching check
        // endpoint.
        if (paymentMethod == "ALIPAY") {
            transaction.method = "ALIPAY";
            api = Config.GATEWAY_ENDPOINT + "/v3/rawAlipay/" + bizId + "/" + feeTotal + "/" + saleId + "/" + title + "/" + time + "/" + nonce + "/" + sign;

        } else if (paymentMethod == "WECHAT") {
            transaction.method = "WECHAT PAY";
            api = Config.GATEWAY_ENDPOINT + "/v3/rawWxpay/" + bizId + "/" + feeTotal + "/" + saleId + "/" + title + "/" + time + "/" + nonce + "/" + sign;

        } else {
            activity.popupDialog.errorDialog("invalid payment method");
            return;
        }

        qrcodeHttpRequest = new ActivityHttpRequest(api, activity);

        // The loading indicator is left open on reply. The callback closes it with finishLoading
        // and then opens activity.loadingDialog while the bitmap is rendered.
        qrcodeHttpRequest.loading();
        qrcodeHttpRequest.setAutoCloseLoading(false);

        qrcodeHttpRequest.setHttpRequestListener(_oneTimeQrcodeCallback());
        qrcodeHttpRequest.execute();

    }

    private HttpRequestListener _oneTimeQrcodeCallback() {

        return new HttpRequestListener() {
            @Override
            public void onResponse(HttpRequest httpRequest, String data) throws Exception {
                ((ActivityHttpRequest) httpRequest).finishLoading();

                try {

                    OneTimeCode oneTimeCode = new OneTimeCode(data);

                    if (!oneTimeCode.resultCode.equals("SUCCESS")) {
                        oneTimeQrcodeFail(oneTimeCode.error);
                        return;
                    }

                    // The code URL arrives URL-encoded and is decoded before being drawn. The
                    // trade number is stored first because the status queries need it.
                    final String qrCode = URLDecoder.decode(oneTimeCode.codeUrl);
                    transaction.out_trade_number = oneTimeCode.outTradeNo;

                    if (qrCode.length() < 1) {
                        oneTimeQrcodeFail("get qr code fail");
                        return;
                    }

                    // This dialog is closed by handler on both outcomes: directly after showing
                    // the QR code, or through oneTimeQrcodeFail on error.
                    activity.loadingDialog.open();
                    // QR rendering runs off the UI thread, and only the finished bitmap or an
                    // error code is handed to handler.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {

                                // The bitmap is generated at 150 by 150 and later stretched to the
                                // dialog width.
                                Bitmap qrCodeBitmap = Image.generateQRBitmap(qrCode, 150, 150);
                                Message message = handler.obtainMessage();
                                message.what = SHOW_QR_CODE_SUCCESS;
                                message.obj = qrCodeBitmap;
                                handler.sendMessage(message);

                            } catch (Exception e) {
                                Message message = handler.obtainMessage();
                                message.what = SHOW_QR_CODE_ERROR;
                                handler.sendMessage(message);
                            }
                        }
                    }).start();

                    // Polling starts right away, in parallel with rendering the bitmap.
                    autoQuery();

                } catch (Exception e) {
                    Debug.log(e.toString());
                    Debug.log(data);

                    oneTimeQrcodeFail(e.toString());
                } finally {
                    // The finally block runs on every path, including the early returns, so the
                    // component becomes clickable again after any reply.
                    if (Client.isResetPaymentAmount()) {
                        activity.setRemark("");
                    }
                    scannerComponent.setClickable(true);
                }
            }
        };
    }

    /**
     * Starts one polling round on a new thread: it waits about five seconds, then posts query to
     * handler. Further rounds come only from _queryCallback calling autoQuery again.
     */
    private void autoQuery() {

        queryTry = 0;
        threadQuery = new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    // Trace: queryTry starts at 0 and the loop runs with i at 0. The queryTry
                    // check passes, the thread sleeps 5 times 1 second, queryTry becomes 1 and one
                    // query is posted. Then the loop ends.
                    for (int i = 0; i < queryLimit; i++) {

                        if (queryTry >= queryLimit) {
                            return;
                        }

                        if (transaction.state == "SUCCESS") {
                            return;
                        }

                        // wait 5 seconds before querying the payment state
                        for (int timer = 5; timer > 0; timer--) {
                            Thread.sleep(1000);
                            Debug.log(timer, "query timer");
                        }

                        queryTry++;
                        // The query is posted to handler so the HTTP request is created and
                        // started from the handler's thread.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                query();
                            }
                        });
                    }

                } catch (InterruptedException e) {
                    // An interrupt from stopAutoQuery ends the wait here, and no query is posted.
                    e.printStackTrace();
                }
            }
        });

        threadQuery.start();

    }

    /**
     * This interrupts the wait and cancels a query in flight, so its reply starts no new poll. A
     * query already posted to handler still runs.
     */
    private void stopAutoQuery() {

        if (threadQuery != null) {
            if (threadQuery.isAlive()) {
                threadQuery.interrupt();
            }
        }

        if (queryHttpRequest != null) {
            queryHttpRequest.cancel(true);
        }

    }

    /**
     * Builds a signed status check for transaction's trade number. Together with _queryCallback,
     * this forms one step of the polling cycle.
     */
    private void query() {

        String api = "";
        String secretKey = Client.getToken();
        String time = String.valueOf(Common.getTimestamp());
        String nonce = Payment.nonce();

        // The status signature covers biz id, trade number, time and nonce, in the same order as
        // the URL path.
        List<String> signArray = new ArrayList<>();
        signArray.add(transaction.biz_id);
        signArray.add(transaction.out_trade_number);
        signArray.add(time);
        signArray.add(nonce);

        String sign = Signature.sign(signArray, secretKey);

        if (transaction.method.equals("ALIPAY")) {
            api = Config.GATEWAY_ENDPOINT + "/v3/rawAlipaycheck/" + transaction.biz_id + "/" + transaction.out_trade_number
                    + "/" + time + "/" + nonce + "/" + sign;
        } else if (transaction.method.equals("WECHAT PAY")) {
            api = Config.GATEWAY_ENDPOINT + "/v3/rawWxcheck/" + transaction.biz_id + "/" + transaction.out_trade_number
                    + "/" + time + "/" + nonce + "/" + sign;
        } else {
            activity.popupDialog.errorDialog("invalid payment method");
            return;
        }

        queryHttpRequest = new ActivityHttpRequest(api, activity);
        queryHttpRequest.setHttpRequestListener(_queryCallback());
        queryHttpRequest.execute();

    }

    /**
     * Applies the reported state: SUCCESS or FAIL ends polling and opens the result page, while
     * NOTPAY starts another round.
     */
    private HttpRequestListener _queryCallback() {

        return new HttpRequestListener() {
            @Override
            public void onResponse(HttpRequest httpRequest, String data) throws Exception {

                try {

                    Query query = new Query(data);

                    // A failed result code shows the error without calling autoQuery, so polling
                    // stops here.
                    if (!query.result_code.equals("SUCCESS")) {
                        activity.popupDialog.errorDialog("Error", query.error);
                        return;
                    }

                    transaction.state = query.state;

                    // SUCCESS / FAIL / NOTPAY
                    switch (transaction.state) {
                        case "SUCCESS":
                        case "FAIL":

                            // Polling stops first so that no further round is posted after the
                            // result page opens.
                            stopAutoQuery();

                            paymentResultPage();

                            break;

                        case "NOTPAY":

                            // Each NOTPAY reply schedules another wait of about five seconds
                            // followed by a query. This continues until the state changes or the
                            // dialog is dismissed.
                            autoQuery();

                            break;

                        default:
                            // An unrecognized state shows an error and schedules no further
                            // polling.
                            activity.popupDialog.errorDialog("Error");
                    }


                } catch (Exception e) {

                    // A reply that cannot be parsed still schedules another round, so polling
                    // continues after the error popup.
                    autoQuery();

                    activity.popupDialog.errorDialog("Error", e.getMessage());
                }

            }
        };
    }

    /**
     * Undoes the loading state and gives the camera back so the cashier can scan or retry.
     */
    private void oneTimeQrcodeFail(String message) {
        activity.loadingDialog.close();
        scanner.open();
        activity.popupDialog.errorDialog("Fail", message);
    }

    /**
     * Sends a scanned customer auth code as a signed POST quick payment. The endpoint is chosen
     * from the code's digit pattern.
     */
    private void paymentRequest(String authCode, double amount) {
        HashMap<String, Object> parameters = new HashMap<>();
        transaction = new Transaction();
        transaction.fee_total = amount;
        transaction.biz_id = Client.getBizID();
        transaction.time = String.valueOf(Common.getTimestamp());
        transaction.sale_id = transaction.time;

        parameters.put("biz_id", transaction.biz_id);
        // fee_total is stored as a Double, and its toString gives the signed text. For example, an
        // amount of 12.5 is signed as 12.5.
        parameters.put("fee_total", transaction.fee_total);
        parameters.put("sale_id", transaction.sale_id);
        parameters.put("title", "pos");
        parameters.put("time", transaction.time);
        parameters.put("nonce", Payment.nonce());
        parameters.put("authcode", authCode);

        String secretKey = Client.getToken();
        List<String> signArray = new ArrayList<>();
        signArray.add(parameters.get("biz_id").toString());
        signArray.add(parameters.get("fee_total").toString());
        signArray.add(parameters.get("sale_id").toString());
        signArray.add(parameters.get("title").toString());
        signArray.add(parameters.get("time").toString());
        signArray.add(parameters.get("nonce").toString());
        signArray.add(parameters.get("authcode").toString());

        String sign = Signature.sign(signArray, secretKey);
        parameters.put("sign", sign);

        // Alipay codes start with 25-30 (16 to 24 digits in all).
        // WeChat Pay codes start with 10-15 (18 digits in all).

        String api = "";
        // Worked example: 28 followed by 14 digits (16 digits in all) matches the Alipay pattern.
        // 13 followed by 16 digits (18 in all) matches WeChat Pay. A code starting with 20 matches
        // neither and is rejected.
        if (authCode.matches("(2[5-9]|30)\\d{14,22}")) {
            transaction.method = "ALIPAY";
            api = Config.GATEWAY_ENDPOINT + "/v3/AlipayQuickPay";
        } else if (authCode.matches("(1[0-5])\\d{16}")) {
            transaction.method = "WECHAT PAY";
            api = Config.GATEWAY_ENDPOINT + "/v3/quickPay";
        } else {
            activity.popupDialog.errorDialog("Error", "Barcode type not supported.");
            return;
        }

        ActivityHttpRequest httpRequest = new ActivityHttpRequest(api, activity);

        try {

            httpRequest.setPostRequest(parameters);
            httpRequest.loading();

            httpRequest.setHttpRequestListener(_paymentRequestCallback());
            httpRequest.execute();
        } catch (HttpException e) {
            // An HttpException raised while setting up the POST is passed to the request's own
            // error handling rather than thrown.
            httpRequest.handleError(e);
        }
    }

    private HttpRequestListener _paymentRequestCallback() {
        return new HttpRequestListener() {
            @Override
            public void onResponse(HttpRequest httpRequest, String data) throws Exception {

                try {

                    QuickPay quickPay = new QuickPay(data);

                    if (!quickPay.resultCode.equals("SUCCESS")) {
                        activity.popupDialog.errorDialog("Error", quickPay.error);
                        return;
                    }

                    // Quick pay has no polling step: a SUCCESS result code with a trade number
                    // goes straight to the result page.
                    transaction.out_trade_number = quickPay.outTradeNo;
                    paymentResultPage();

                } catch (Exception e) {
                    Debug.log(e.toString());

                    // A reply that cannot be parsed may still hide a completed charge, so the
                    // cashier is pointed to the history.
                    activity.popupDialog.errorDialog("Unknown Error", "Please check the History");
                }

            }
        };
    }

    /**
     * Opens the payment result activity for the current transaction. It needs a non-empty trade
     * number, otherwise it only shows an error.
     */
    private void paymentResultPage() {
        if (transaction.out_trade_number == null || transaction.out_trade_number.length() < 1) {
            activity.popupDialog.errorDialog("invalid out trade number");
            return;
        }

        Intent intent = new Intent();
        intent.putExtra("biz_id", transaction.biz_id);
        intent.putExtra("fee_total", transaction.fee_total);
        intent.putExtra("sale_id", transaction.sale_id);
        intent.putExtra("time", transaction.time);
        intent.putExtra("out_trade_number", transaction.out_trade_number);
        intent.putExtra("method", transaction.method);
        intent.setClass(activity, PaymentActivity.class);
        // The result comes back to the activity under the TERMINAL_PAYMENT_RESPONSE request code.
        activity.startActivityForResult(intent, RequestCode.TERMINAL_PAYMENT_RESPONSE);
    }

    @SuppressLint("HandlerLeak")
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Display display = activity.getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int width = size.x;
            // The QR image is sized to 80 percent of the screen width. For example, a width of
            // 1080 px gives a square of 864 px.
            int dialogWidth = (int) (width * 0.8);

            switch (msg.what) {

                case SHOW_QR_CODE_SUCCESS:
                    Bitmap qrCodeBitmap = (Bitmap) msg.obj;

                    qrDialog = new Dialog(activity);
                    // Dismissing the dialog by the user or by _close always stops polling. The
                    // scanner reopens only when the screen is still open.
                    qrDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            stopAutoQuery();

                            if (isOpen()) {
                                scanner.open();
                            }
                        }
                    });
                    qrDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    qrDialog.setCancelable(true);
                    qrDialog.setContentView(R.layout.qrcode_popup);
                    ImageView image = (ImageView) qrDialog.findViewById(R.id.qr_code);
                    image.setImageBitmap(qrCodeBitmap);
                    image.getLayoutParams().width = dialogWidth;
                    image.getLayoutParams().height = dialogWidth;
                    qrDialog.show();

                    // Closes the loading dialog opened before rendering, now that the code is on
                    // screen.
                    activity.loadingDialog.close();
                    break;

                case SHOW_QR_CODE_ERROR:
                    oneTimeQrcodeFail("Unknown Error");
                    break;
            }
            super.handleMessage(msg);
        }
    };

}
