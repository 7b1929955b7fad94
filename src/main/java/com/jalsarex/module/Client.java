package com.jalsarex.module;

import com.jalsarex.module.Util.SessionManager;

/**
 * The signed-in client's values in the session preferences.
 */
public class Client {

    /**
     * Preference keys of the two switches. Nothing in the app sets them yet, so their defaults
     * apply.
     */
    public static final String KEY_RESET_PAYMENT_AMOUNT = "reset_payment_amount";
    public static final String KEY_AUTO_PRINT_RECEIPT = "auto_print_receipt";

    /**
     * Null when not stored.
     */
    public static String getBizID() {
        return SessionManager.instance().getString("biz_id", null);
    }

    /**
     * Null when not stored.
     */
    public static String getToken() {
        return SessionManager.instance().getString("token", null);
    }

    /**
     * Drops the token only, so the login page can pre-fill the saved biz ID.
     */
    public static void logout() {
        SessionManager.instance().edit().remove("token").apply();
    }

    /**
     * The rate SettingSurchargeFragment stores as a string; 0.0 when none is stored.
     */
    public static Double getSurchargeRate() {
        String rate = SessionManager.instance().getString("surcharge_rate", null);
        if (rate == null || rate.isEmpty()) {
            return 0.0;
        }
        return Double.valueOf(rate);
    }

    /**
     * "Reset Payment Amount": clear the payment remark after a payment. Defaults to true.
     */
    public static boolean isResetPaymentAmount() {
        return SessionManager.instance().getBoolean(KEY_RESET_PAYMENT_AMOUNT, true);
    }

    /**
     * "Auto print receipt": print a receipt as soon as a payment succeeds. Defaults to false.
     */
    public static boolean isAutoPrintReceipt() {
        return SessionManager.instance().getBoolean(KEY_AUTO_PRINT_RECEIPT, false);
    }
}
