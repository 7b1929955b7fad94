/*
 * Numeric payment status codes, plus getLabel, which turns a status and a transaction type into a
 * translated label.
 */
package com.jalsarex.module.Enum;

import com.jalsarex.module.Language.Language;

public class PaymentStatus {

    // Payment Status
    public static final int PENDING             = 0;
    public static final int SUCCESS             = 1;
    public static final int FAIL                = 2;
    public static final int AUTHORIZED          = 3;
    public static final int PROCESSING          = 4;
    public static final int OTHERS              = 9;

    public static String getLabel(int status) {
        // The type defaults to "Sale".
        return getLabel(status, "Sale");
    }

    public static String getLabel(int status, String type) {
        Language lang = Language.init();
        // The type is compared after lowercasing, so "SALE" and "sale" match the same branch; a
        // null type throws NullPointerException.
        if(type.toLowerCase().equals("sale")) {
            switch (status) {
                case SUCCESS:
                    return lang.text("Payment Received");
                case FAIL:
                    return lang.text("Payment Declined");
                // Every status other than SUCCESS and FAIL falls here, including PENDING,
                // AUTHORIZED, OTHERS and unknown values: status 3 gives "Payment Processing".
                default:
                    return lang.text("Payment Processing");
            }
        }
        else if(type.toLowerCase().equals("refund")) {
            switch (status) {
                case SUCCESS:
                    return lang.text("Refund Success");
                case FAIL:
                    return lang.text("Refund Declined");
                default:
                    return lang.text("Refund Processing");
            }
        }
        // A type that is neither sale nor refund gives an empty, untranslated string.
        return "";
    }
}
