/*
 * Hosts a scan-to-pay flow for an amount given by the caller: initView reads the amount, currency
 * symbol, remark and currency from the intent and opens a Scan TerminalPayment for that amount.
 * The open payment is closed when the screen goes back, pauses or stops, and while it is open
 * pageName reports the payment's own page name. A settled result from PaymentActivity may clear
 * the remark, and completing the pull-back gesture finishes the screen without an exit animation.
 */
package com.jalsarex.papay;

import android.content.Intent;

import com.jalsarex.module.Client;
import com.jalsarex.module.Debug;
import com.jalsarex.module.Enum.RequestCode;
import com.jalsarex.module.Payment.PaymentMethodSetector;
import com.jalsarex.module.TerminalPayment.Scan;
import com.jalsarex.module.TerminalPayment.TerminalPayment;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import ooo.oxo.library.widget.PullBackLayout;

public class TerminalActivity extends AuthorizedActivity implements PullBackLayout.Callback
{
    private final TerminalActivity self = this;

    /**
     * These defaults are replaced in initView by the intent extras, which come back null when an
     * extra is missing.
     */
    public String amount = "0.00";
    public String subCharge = "0";
    public String currencySymbol = "$"; //currency symbol, i.e. $
    public String currency = "NZD"; //payment currency
    public String remark = "";

    public double gratuity; //tips

    public PaymentMethodSetector paymentMethodSetector;

    private boolean reading = false;
    private ZXingScannerView mScannerView;

    public TerminalPayment payment;

    public static final int MAX_INPUT_AMOUNT = 1000000;
    public static final int MAX_AMOUNT = 200000;
    private static final int DECIMAL = 2;

    @Override
    protected void run()
    {
        this.initView();
    }

    private void _finish()
    {
        this.finish();
        // Called right after finish(), overridePendingTransition(0, 0) turns off the exit
        // animation.
        this.overridePendingTransition(0, 0);
    }

    @Override
    public void onBackPressed()
    {
        // Each close is guarded by isOpen, since back, onPause and onStop can all run during one
        // exit.
        if (this.payment != null && this.payment.isOpen()) this.payment.close();
        this._finish();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        if (this.payment != null && this.payment.isOpen()) this.payment.close();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        if (this.payment != null && this.payment.isOpen()) this.payment.close();
    }

    @Override
    protected String pageName()
    {
        if (this.payment != null && this.payment.isOpen()) return this.payment.pageName();
        return "keypad.view";
    }

    public void initView()
    {
        this.amount = this.getIntent().getStringExtra("amount");
        this.currencySymbol = this.getIntent().getStringExtra("currencySymbol");
        this.remark = this.getIntent().getStringExtra("remark");
        this.currency = this.getIntent().getStringExtra("currency");

        this.payment = new Scan(this, this.getAmount(), this.remark);
        this.payment.open();
    }

    public void openScanner(Double amount)
    {
        // Replaces the current payment with a new Scan for the given amount, keeping the current
        // remark.
        this.payment = new Scan(this, amount, this.remark);
        this.payment.open();
    }

    public void setRemark(String newRemark)
    {
        this.remark = newRemark;
    }

    public Double getAmount()
    {
        // Double.valueOf throws when the amount extra is missing or not a number; "12.50" gives
        // 12.5.
        return Double.valueOf(this.amount);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Debug.log("onActivityResult");
        switch(requestCode)
        {
            case RequestCode.TERMINAL_PAYMENT_RESPONSE:
                // PaymentActivity sets this value for both a successful and a failed payment; only
                // then, and only with the client's reset setting on, is the remark cleared.
                if(resultCode == PaymentActivity.RESULT_OK)
                {
                    if(Client.isResetPaymentAmount()) this.setRemark("");
                }
                break;
        }
    }

    /**
     * Of the pull-back callbacks, only onPullComplete acts.
     */
    @Override
    public void onPullStart()
    {

    }

    @Override
    public void onPull(float fraction)
    {

    }

    @Override
    public void onPullCancel()
    {

    }

    @Override
    public void onPullComplete()
    {
        this._finish();
    }
}
