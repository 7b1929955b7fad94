package com.jalsarex.module;

import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalsarex.module.Http.Http;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * Small shared helpers: time, formatting, query strings and web view setup.
 */
public class Common {

    /**
     * Unix time in seconds.
     */
    public static int getTimestamp() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    /**
     * Two decimals with a dot and no grouping, e.g. 1234.5 gives "1234.50".
     */
    public static String amountFormat(double amount) {
        return String.format(Locale.US, "%.2f", amount);
    }

    /**
     * Now, in the given SimpleDateFormat pattern and the device time zone.
     */
    public static String date(String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date());
    }

    /**
     * A Unix time in seconds, in the given pattern and the device time zone.
     */
    public static String date(String pattern, int seconds) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(seconds * 1000L));
    }

    /**
     * Now, as "yyyy-MM-dd HH:mm:ss".
     */
    public static String date() {
        return date("yyyy-MM-dd HH:mm:ss");
    }

    /**
     * Same as Http.httpBuildQuery. UTF-8 is always supported, so the checked exception cannot
     * happen here.
     */
    public static String http_build_query(Map<?, ?> params) {
        try {
            return Http.httpBuildQuery(params);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Turns on JavaScript and DOM storage and keeps every link inside the view.
     */
    public static WebView getWebViewSetting(Context context, WebView webview) {
        WebSettings settings = webview.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webview.setWebViewClient(new WebViewClient());
        return webview;
    }
}
