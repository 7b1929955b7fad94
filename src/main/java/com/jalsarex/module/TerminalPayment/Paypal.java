/*
 * A payment option that hands the sale to PayPalActivity: opening starts it with the activity's
 * amount, parsed as a Double, and currency under request code 1121. Closing has nothing to
 * release.
 */
package com.jalsarex.module.TerminalPayment;

import android.content.Intent;

import com.jalsarex.papay.PayPalActivity;
import com.jalsarex.papay.TerminalActivity;

public class Paypal extends TerminalPayment {
    public Paypal(TerminalActivity activity, Double fee) {
        super(activity, fee);
    }

    @Override
    protected void _open() {
        Intent intent = new Intent();
        intent.putExtra("amount", Double.valueOf(activity.amount));
        intent.putExtra("currency", activity.currency);
        intent.setClass(activity, PayPalActivity.class);
        activity.startActivityForResult(intent, 1121);
    }

    @Override
    protected void _close() {

    }

    @Override
    public String pageName() {
        return "paypal.view";
    }
}
