/*
 * Shows the details of one transaction in a WebView loaded from the merchant panel.
 * onActivityCreated builds a query holding the client token, the transaction reference, a print
 * flag and the app version. It opens the loading dialog and loads the page, and the dialog closes
 * once the page finishes loading. On devices that can print, a HistoryPrinter is exposed to page
 * scripts. Pressing back replaces this screen with a new HistoryFragment.
 */
package com.jalsarex.papay.NavgationFragment;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalsarex.module.Adapter.HistoryPrinter;
import com.jalsarex.module.Client;
import com.jalsarex.module.Config;
import com.jalsarex.module.Debug;
import com.jalsarex.module.Http.Http;
import com.jalsarex.module.Util.Device;
import com.jalsarex.papay.R;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

public class TransactionDetailFragment extends NavigationFragment {

    /**
     * Set by newInstance, or read back from the arguments when the field is null.
     */
    private String reference;
    WebView webview;

    /**
     * The reference is also kept in the arguments Bundle, so a fragment the system recreates still
     * has it.
     */
    public static TransactionDetailFragment newInstance(String reference) {
        TransactionDetailFragment me = new TransactionDetailFragment();
        me.reference = reference;
        Bundle args = new Bundle();
        args.putString("reference", reference);
        me.setArguments(args);
        return me;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.webview, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A fragment the system recreated has a null field but keeps its arguments, so the
        // reference is restored from them here.
        if (reference == null && getArguments() != null) reference = getArguments().getString("reference");

        // Tells the page whether this device can print, as "1" or "0".
        String print = Device.isPrintable() ? "1" : "0";
        HashMap args = new HashMap<>();
        args.put("token", Client.getToken());
        args.put("request_reference", reference);
        args.put("print", print);
        args.put("version", Device.getAppVersion());
        String url;
        // logged without the query so the token stays out of the log
        String logUrl = Config.MERCHANT_PANEL_ENDPOINT + "/transaction-detail/";
        try {
            url = Config.MERCHANT_PANEL_ENDPOINT + "/transaction-detail/?" + Http.httpBuildQuery(args);
            Debug.log(logUrl, "transaction detail url");
        } catch (UnsupportedEncodingException e) {
            // If encoding fails, an error dialog is shown and nothing is loaded; the loading
            // dialog has not been opened yet.
            activity.popupDialog.errorDialog("Error", "invalid url");
            return;
        }
        activity.loadingDialog.open();
        webview = activity.findViewById(R.id.webview);
        // Passing false clears only the in-memory cache and leaves disk files in place.
        webview.clearCache(false);
        WebSettings settings = webview.getSettings();
        // Overview mode together with a wide viewport fits the page to the screen width.
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(true);
        // JavaScript is needed both for the "receipt" interface and for the script run in
        // onPageFinished.
        settings.setJavaScriptEnabled(true);
        final WebChromeClient client = new WebChromeClient();
        webview.setWebChromeClient(client);

        if (Device.isPrintable()) {
            try {
                HistoryPrinter printer = new HistoryPrinter(activity);
                // Page scripts reach the printer object under the name "receipt".
                webview.addJavascriptInterface(printer, "receipt");
            } catch (RemoteException e) {
                // If the printer cannot be set up, an error dialog is shown but the page still
                // loads, without the interface.
                activity.popupDialog.errorDialog("init printer fail");
            }
        }
        webview.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Closes the dialog opened before loadUrl once the page has loaded.
                activity.loadingDialog.close();
                // Runs a script that passes the page's HTML, wrapped in a head tag, to
                // window.HTMLOUT.showHTML.
                view.loadUrl("javascript:window.HTMLOUT.showHTML('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                activity.popupDialog.errorDialog("Error", "SSL error");
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Returning false lets this WebView load every link itself. The two overloads
                // cover the request-based and the URL-based callbacks.
                return false;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }

        });

        // Starts the page at a 25 percent scale.
        webview.setInitialScale(25);
        Debug.log(logUrl, "webview url");
        webview.loadUrl(url);

    }

    @Override
    public void onBackPressed() {
        // Back creates a fresh HistoryFragment and sets it as the activity's current fragment
        // before displaying it.
        HistoryFragment fragment = new HistoryFragment();
        activity.fragment = fragment;
        fragment.display();
    }
}
