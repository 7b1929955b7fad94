/*
 * Shows the outcome of one scan or card payment and, while it is unpaid, polls the gateway until
 * it settles. run() fills a Transaction from the intent extras and branches on its state: SUCCESS
 * and FAIL draw their final screen at once, while NOTPAY draws the pending screen, sends a first
 * query() and starts autoQuery(). Each response goes to _queryCallback, which stops polling on
 * FAIL or SUCCESS and on NOTPAY calls autoQuery() again, so polling is a chain of one wait
 * followed by one request. The handler, the views and the transaction are shared by the UI thread
 * and the polling thread, and setResult reports RESULT_OK or RESULT_RETRY to the caller.
 */
package com.jalsarex.papay;

import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalsarex.module.ActivityHttpRequest;
import com.jalsarex.module.Client;
import com.jalsarex.module.Common;
import com.jalsarex.module.Config;
import com.jalsarex.module.Debug;
import com.jalsarex.module.Enum.PaymentStatus;
import com.jalsarex.module.Http.HttpRequest;
import com.jalsarex.module.Http.HttpRequestListener;
import com.jalsarex.module.Payment.Receipt;
import com.jalsarex.module.Sunmi.Printer;
import com.jalsarex.module.Util.Device;
import com.jalsarex.module.Util.IdleChecker;

import java.util.ArrayList;
import java.util.List;

import nz.co.telsanix.Payment.ApiResponse.Query;
import nz.co.telsanix.Payment.Payment;
import nz.co.telsanix.Payment.Signature;
import nz.co.telsanix.Payment.Transaction;

public class PaymentActivity extends AuthorizedActivity {
    /**
     * Lets the anonymous listeners and the polling thread reach the activity without a qualified
     * this.
     */
    private PaymentActivity self = this;
    /**
     * Holds the payment being shown; its state is read or written by run(), onStop(), the polling
     * thread and the query callback.
     */
    private Transaction transaction = new Transaction();

    public final int COLOR_PENDING = Color.parseColor("#29abe2");
    public final int COLOR_SUCCESS = Color.parseColor("#75d7a0");
    public final int COLOR_FAIL = Color.parseColor("#e57887");

    public static final int REQUEST_CODE = 10002;
    /**
     * These are the values passed to setResult here, and callers such as TerminalActivity compare
     * against them by their PaymentActivity name.
     */
    public static final int RESULT_OK = 1;
    public static final int RESULT_RETRY = -1;

    private Thread threadQuery;
    private ActivityHttpRequest queryHttpRequest;

    private Handler handler;

    /**
     * Countdowns finished in the current autoQuery round, compared with queryLimit by the polling
     * thread.
     */
    private int queryTry = 0;
    private int lastQueryTime = 0;
    private int queryInterval = 10;
    public final int queryLimit = 1;

    protected RelativeLayout paymentPage;
    private TextView txtPaymentStatus;
    private TextView txtPaymentAmount;
    private ImageView paymentStatusIcon;
    protected Button btnClose;
    protected Button btnPrint;

    /**
     * Created in init_view only on printable devices and null otherwise, which onDestroy checks
     * before destroying it.
     */
    private Printer printer;

    /**
     * Label of the last state drawn, which print() also puts on the receipt as its status.
     */
    private String paymentStatusLabel;

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen ends it with RESULT_RETRY, unless the payment was received.
        if (!"SUCCESS".equals(this.transaction.state)) this.setResult(RESULT_RETRY);
        this.close();
    }

    @Override
    public void onDestroy() {
        // Each cleanup step has its own try, so a failure in one, such as a null threadQuery when
        // polling never started, does not skip the other or super.onDestroy().
        try {
            if (this.printer != null) this.printer.destroy();
        } catch (Exception e) {
        }

        try {
            if (this.threadQuery.isAlive()) this.threadQuery.interrupt();
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back reports RESULT_RETRY even after a successful payment, replacing the RESULT_OK set
        // by paymentSuccess.
        this.setResult(RESULT_RETRY);
        this.close();
    }

    @Override
    protected void run() {
        Debug.log("run payment_telsanix activity");

        try {
            // A missing extras bundle, or a payment_status outside 0 to 2, throws here and opens
            // the error dialog; the checks below still run on whichever fields were set.
            transaction.biz_id = getIntent().getExtras().getString("biz_id");
            transaction.sale_id = getIntent().getExtras().getString("sale_id");
            transaction.time = getIntent().getExtras().getString("time");

            transaction.fee_total = getIntent().getExtras().getDouble("fee_total");
            transaction.out_trade_number = getIntent().getExtras().getString("out_trade_number");
            transaction.method = getIntent().getExtras().getString("method");
            // A card payment names its currency; a scan keeps the default.
            transaction.currency = getIntent().getExtras().getString("currency", transaction.currency);
            // A card payment arrives settled: 0 NOTPAY (also when absent), 1 SUCCESS, 2 FAIL.
            transaction.state = new String[]{"NOTPAY", "SUCCESS", "FAIL"}[getIntent().getIntExtra("payment_status", 0)];
        } catch (Exception e) {
            Debug.log(e.toString(), "exception");
            unknowError();
        }

        // Without a sale_id or out_trade_number the payment cannot be queried, so the activity
        // stops at the error dialog before any view or polling is set up.
        if (transaction.sale_id == null || transaction.sale_id.isEmpty()) {
            Debug.log("invalid request reference");
            unknowError();
            return;
        }
        if (transaction.out_trade_number == null || transaction.out_trade_number.isEmpty()) {
            Debug.log("invalid out trade number");
            unknowError();
            return;
        }

        // The handler must exist before autoQuery starts, because the polling thread posts every
        // query through it; its posts run on the thread that called run().
        this.handler = new Handler();
        this.init_view();

        switch (this.transaction.state) {
            case "NOTPAY":
                this.paymentPending();
                this.query();
                this.autoQuery();
                break;
            case "FAIL":
                this.paymentFail();
                break;
            case "SUCCESS":
                this.paymentSuccess();
                break;
            default:
                this.unknowError();
                break;
        }
    }

    private void unknowError() {
        // The dialog cannot be dismissed, so its button is the only way out, and it returns
        // RESULT_RETRY.
        popupDialog.setDisableCancel();
        popupDialog.setOnClick(new
                View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        self.setResult(RESULT_RETRY);
                        self.close();
                    }
                });
        popupDialog.errorDialog("Unknown Error", "Please check the History");
    }

    protected void init_view() {
        this.setContentView(R.layout.payment_telsanix);
        this.paymentPage = (RelativeLayout) findViewById(R.id.payment_page);

        this.txtPaymentStatus = (TextView) this.findViewById(R.id.payment_status_label);
        this.txtPaymentAmount = (TextView) this.findViewById(R.id.payment_amount);
        this.paymentStatusIcon = (ImageView) this.findViewById(R.id.payment_status_icon);

        // The amount first shows as $ amount then currency; each state method below rewrites it as
        // currency then $ amount.
        this.txtPaymentAmount.setText(String.format("$%s %s", Common.amountFormat(this.transaction.fee_total), this.transaction.currency));

        this.btnClose = (Button) findViewById(R.id.btn_close);
        this.btnClose.setText(this.lang("Close"));
        this.setCloseButton();

        try {
            // The print button and the printer are set up only on printable devices; an exception
            // during this setup shows a plain error dialog and the page still loads.
            if (Device.isPrintable()) {
                this.btnPrint = (Button) findViewById(R.id.btn_print);
                this.btnPrint.setText(this.lang("Print"));
                this.printer = Printer.init(this.instance());

                this.btnPrint.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        self.print();
                    }
                });

            }
        } catch (Exception e) {
            this.popupDialog.errorDialog("Error");
        }

        this.resetPage();
    }

    private int lastPrintTime = 0;
    private int printCount = 0;

    private void print() {
        // Presses within 3 timestamp units of the last attempt are ignored: after an attempt at
        // 100, a press at 102 returns because 103 > 102, while one at 103 prints.
        int now = Common.getTimestamp();
        if (this.lastPrintTime + 3 > now) return;
        try {
            Receipt receipt = new Receipt();
            receipt.merchant_name = Client.getBizID();
            receipt.request_reference = this.transaction.out_trade_number;
            receipt.currency = this.transaction.currency;
            receipt.amount = this.transaction.fee_total;
            receipt.type = "Sale";
            receipt.status = this.paymentStatusLabel;
            receipt.provider = this.transaction.method;
            // transaction.time must hold an integer string; anything else throws and ends in the
            // printing error dialog.
            receipt.created_time = Integer.parseInt(this.transaction.time);
            receipt.completed_time = now;
            // Every print after the first is marked as a reprint.
            receipt.is_reprint = this.printCount > 0;
            this.printer.printReceipt(receipt);
            this.printCount++;
        } catch (Exception e) {
            Debug.log(e.toString(), "Error");
            this.popupDialog.errorDialog("Error", "Printing Service is not available");
        } finally {
            // Set in finally, so a failed attempt also starts the 3-unit wait.
            this.lastPrintTime = now;
        }
    }

    private void paymentSuccess() {
        this.resetPage();
        // Sets RESULT_OK and turns Close into Done; on printable devices the receipt prints at
        // once when the client has auto-print on, still through the print() debounce.
        this.paymentStatusLabel = PaymentStatus.getLabel(PaymentStatus.SUCCESS);
        this.paymentStatusIcon.setImageResource(R.drawable.transaction_success);
        this.txtPaymentAmount.setText(String.format("%s $%s", transaction.currency, Common.amountFormat(transaction.fee_total)));
        this.txtPaymentStatus.setText(this.paymentStatusLabel);
        this.setResult(RESULT_OK);

        this.btnClose.setText(this.lang("Done"));

        if (Device.isPrintable()) {
            this.btnPrint.setVisibility(View.VISIBLE);
            if (Client.isAutoPrintReceipt()) this.print();
        }
    }

    private void paymentFail() {
        this.resetPage();
        // A failed payment also returns RESULT_OK as a settled outcome, and offers the print
        // button without printing on its own.
        this.paymentStatusLabel = PaymentStatus.getLabel(PaymentStatus.FAIL);
        this.paymentStatusIcon.setImageResource(R.drawable.transaction_fail);
        this.txtPaymentAmount.setText(String.format("%s $%s", transaction.currency, Common.amountFormat(transaction.fee_total)));
        this.txtPaymentStatus.setText(this.paymentStatusLabel);
        this.setResult(RESULT_OK);

        this.btnClose.setText(this.lang("RESCAN"));

        if (Device.isPrintable()) {
            this.btnPrint.setVisibility(View.VISIBLE);
        }
    }

    private void paymentPending() {
        this.resetPage();
        // Pending leaves the result unset and does not change the print button's visibility.
        this.paymentStatusLabel = PaymentStatus.getLabel(PaymentStatus.PENDING);
        this.paymentStatusIcon.setImageResource(R.drawable.waiting);
        this.txtPaymentAmount.setText(String.format("%s $%s", transaction.currency, Common.amountFormat(transaction.fee_total)));
        this.txtPaymentStatus.setText(this.paymentStatusLabel);

        this.btnClose.setText(this.lang("RESCAN"));
    }

    private void setCloseButton() {
        this.btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                self.close();
            }
        });
    }

    private void close() {
        // Back, the close button, the error dialog and onStop all leave the screen through here.
        this.finish();
    }

    private void stopAutoQuery() {
        // Interrupting the thread ends a countdown in its sleep, and the pending request is
        // cancelled so a late response does not restart the chain.
        if(this.threadQuery != null) {
            if(this.threadQuery.isAlive()) this.threadQuery.interrupt();
        }

        if(this.queryHttpRequest != null)
            this.queryHttpRequest.cancel(true);
    }

    private void autoQuery() {
        // queryTry restarts at 0 on every call. With queryLimit 1, each thread runs one 5-second
        // countdown and posts one query. Further rounds come only from the callback calling
        // autoQuery again, which ends a countdown still running so only one chain polls.
        this.queryTry = 0;
        if (this.threadQuery != null) this.threadQuery.interrupt();
        this.threadQuery = new Thread(new Runnable() {
            @Override
            public void run() {
                int rounds = 0;
                while (rounds < queryLimit) {
                    try {
                        // A pass stops early once queryTry has reached the limit or a callback has
                        // already marked the transaction SUCCESS.
                        if (self.queryTry >= queryLimit) return;
                        if ("SUCCESS".equals(transaction.state)) return;

                        // Reset on each round, so a screen waiting for payment does not count as
                        // idle.
                        IdleChecker.instance().reset();

                        // count down 5 seconds before the next query
                        for (int i = 5; i > 0; i--) {
                            Thread.sleep(1000);
                            Debug.log(i, "query timer");
                            self.handler.post(new Runnable() {
                                @Override
                                public void run() {
                                }
                            });
                        }
                        queryTry++;

                        // The query runs through the handler on the thread that created it, not on
                        // this worker thread.
                        self.handler.post(new Runnable() {
                            @Override
                            public void run() {
                                query();
                            }
                        });
                        rounds++;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        break;
                    }
                }
            }
        });

        threadQuery.start();
    }

    private void resetPage() {

    }

    private void query() {
        // The request is signed over biz_id, out_trade_number, a fresh timestamp and nonce with
        // the client token, and the same four values plus the signature form the URL path, as in
        // /v3/rawWxcheck/{biz_id}/{out_trade_number}/{timestamp}/{nonce}/{signature}.
        String token = Client.getToken();
        String timestamp = String.valueOf(Common.getTimestamp());
        String nonce = Payment.nonce();

        List<String> params = new ArrayList<>();
        params.add(transaction.biz_id);
        params.add(transaction.out_trade_number);
        params.add(timestamp);
        params.add(nonce);

        String signature = Signature.sign(params, token);

        String url;
        // Only ALIPAY and WECHAT PAY can be polled; for any other method no request is sent, so no
        // callback restarts polling.
        if (transaction.method.equals("ALIPAY")) {
            url = Config.GATEWAY_ENDPOINT + "/v3/rawAlipaycheck/" + transaction.biz_id + "/" + transaction.out_trade_number + "/" + timestamp + "/" + nonce + "/" + signature;
        } else if (transaction.method.equals("WECHAT PAY")) {
            url = Config.GATEWAY_ENDPOINT + "/v3/rawWxcheck/" + transaction.biz_id + "/" + transaction.out_trade_number + "/" + timestamp + "/" + nonce + "/" + signature;
        } else {
            this.popupDialog.errorDialog("invalid payment_telsanix method");
            return;
        }
        // Kept in a field so stopAutoQuery can cancel it.
        this.queryHttpRequest = new ActivityHttpRequest(url, this);
        this.queryHttpRequest.setHttpRequestListener(_queryCallback());
        this.queryHttpRequest.execute();
    }

    private HttpRequestListener _queryCallback() {
        return new HttpRequestListener() {
            @Override
            public void onResponse(HttpRequest request, String response) throws Exception {
                try {
                    Query query = new Query(response);

                    // A result_code other than SUCCESS shows the gateway error and returns without
                    // calling autoQuery, so polling ends here.
                    if (!query.result_code.equals("SUCCESS")) {
                        self.popupDialog.errorDialog("Error", query.error);
                        return;
                    }

                    // Stored before the switch, which also lets the polling thread see SUCCESS and
                    // stop.
                    self.transaction.state = query.state;

                    switch (self.transaction.state) {
                        case "FAIL":
                            self.stopAutoQuery();
                            self.paymentFail();
                            break;
                        case "SUCCESS":
                            self.stopAutoQuery();
                            self.paymentSuccess();
                            break;
                        case "NOTPAY":
                            self.autoQuery();
                            break;
                        default:
                            // An unknown state redraws the pending screen but does not restart
                            // polling.
                            self.paymentPending();
                            break;
                    }
                } catch (Exception e) {
                    // A response that cannot be parsed shows its message, and polling continues.
                    self.popupDialog.errorDialog("Error", e.getMessage());
                    self.autoQuery();
                }
            }
        };
    }

    @Override
    protected String pageName() {
        // Names this screen as result.view for the base activity.
        return "result.view";
    }
}
