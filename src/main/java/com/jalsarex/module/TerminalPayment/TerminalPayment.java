/*
 * Base for a payment screen: it holds the activity, amount and remark, and exposes open and close,
 * which record an open flag and then call the subclass hooks.
 */
package com.jalsarex.module.TerminalPayment;

import com.jalsarex.papay.TerminalActivity;

public abstract class TerminalPayment {

    protected TerminalActivity activity;
    protected Double amount;
    /**
     * Stays empty when the two-argument constructor is used.
     */
    protected String remark = "";

    public TerminalPayment(TerminalActivity activity, Double amount) {
        this.activity = activity;
        this.amount = amount;
    }

    public TerminalPayment(TerminalActivity activity, Double amount, String remark) {
        this.activity = activity;
        this.amount = amount;
        this.remark = remark;
    }

    /**
     * The flag is set before the hook runs, so subclass code inside _open or _close already sees
     * the new state through isOpen.
     */
    private boolean _isOpen = false;

    public final void open() {
        _isOpen = true;
        _open();
    }

    public final void close() {
        _isOpen = false;
        _close();
    }

    protected abstract void _open();

    protected abstract void _close();

    public void onStop() {
    }

    protected String lang(String data) {
        return activity.lang(data);
    }

    public boolean isOpen() {
        return _isOpen;
    }

    /**
     * Returns null unless a subclass overrides it.
     */
    public String pageName() {
        return null;
    }
}
