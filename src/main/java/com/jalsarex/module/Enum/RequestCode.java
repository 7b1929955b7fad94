package com.jalsarex.module.Enum;

public class RequestCode {
/**
 * Request codes for starting activities for a result.
 */
    public static final int TERMINAL_PAYMENT_RESPONSE = 10001;
    public static final int ORDER_SCAN = 10002;
    public static final int TERMINAL_ACTIVITY = 10003;
}
