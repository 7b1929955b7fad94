package com.jalsarex.module;

/**
 * App settings. Not final: TestActivity changes some of them, and a run can point the three
 * endpoints at a local server. Endpoints have no trailing slash; callers append "/path".
 */
public class Config {

    /**
     * The app API (/ppapp/..., /papay/..., /stripe/request, /paypal/payment).
     */
    public static String API_ENDPOINT = "https://api.example";

    /**
     * The merchant panel's web pages (/papay/promotion/, /terminal-summary/..., /transaction-detail/).
     */
    public static String MERCHANT_PANEL_ENDPOINT = "https://merchant.example";

    /**
     * The payment gateway (/v3/...).
     */
    public static String GATEWAY_ENDPOINT = "https://api.gateway.example";

    public static boolean DEBUG = false;

    /**
     * Seconds without a touch before IdleChecker reports idle.
     */
    public static int IDLE_TIME = 180;

    /**
     * Seconds between two IdleChecker checks.
     */
    public static int IDLE_CHECK_TIME_INTERVAL = 5;

    public static String language = "En";

    public static String getDBName() {
        return "app.db";
    }

    /**
     * Raising this drops and recreates the tables (see SQLiteHelper.onUpgrade).
     */
    public static int getDBVersion() {
        return 1;
    }
}
