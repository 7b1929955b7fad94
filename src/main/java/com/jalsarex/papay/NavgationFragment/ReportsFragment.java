/*
 * Shows the weekly terminal summary from the merchant panel in a WebView, authenticated by the
 * session token in the query string. Each resume configures the WebView again and reloads the
 * page; the loading dialog opened at the start is closed when the page finishes loading. On
 * printable devices a SummaryPrinter is exposed to the page's JavaScript under the name summary.
 */
package com.jalsarex.papay.NavgationFragment;

import android.app.ProgressDialog;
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

import com.jalsarex.module.Adapter.SummaryPrinter;
import com.jalsarex.module.Client;
import com.jalsarex.module.Config;
import com.jalsarex.module.Debug;
import com.jalsarex.module.Util.Device;
import com.jalsarex.papay.R;

public class ReportsFragment extends NavigationFragment {

    private WebView         webview;
    private ProgressDialog progressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.webview, container, false);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        activity.loadingDialog.open();
        webview = (WebView) activity.findViewById(R.id.webview);

        // The argument false clears only the in-memory cache and keeps the files on disk.
        webview.clearCache(false);
        WebSettings webSettings = webview.getSettings();
        // Wide viewport together with overview mode fits the page to the screen width, and page
        // zoom is turned off.
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setJavaScriptEnabled(true);
        webview.setWebChromeClient(new WebChromeClient());
        // The summary bridge can only be called from the page because JavaScript is enabled above.
        if (Device.isPrintable()) {
            try {
                new SummaryPrinter(activity);
                webview.addJavascriptInterface(new SummaryPrinter(activity), "summary");
            } catch (RemoteException e) {
                activity.popupDialog.errorDialog("init printer fail");
            }
        }
        webview.setWebViewClient(new WebViewClient() {
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                activity.loadingDialog.close();
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest req) {
                // Returning false lets the WebView load every link itself instead of handing it to
                // another app.
                return false;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                activity.popupDialog.errorDialog("Error", "SSL error");
            }
        });
        // The initial scale is a percentage, so the page opens at 25% zoom.
        webview.setInitialScale(25);
        String url = Config.MERCHANT_PANEL_ENDPOINT + "/terminal-summary/weekly-get" + "?token=" + Client.getToken();
        // The token is kept out of the log
        Debug.log(Config.MERCHANT_PANEL_ENDPOINT + "/terminal-summary/weekly-get", "webview url");
        webview.loadUrl(url);
    }

    @Override
    public void onBackPressed(){
        // Steps back in the page history when there is one; the base onBackPressed does nothing.
        if(webview.canGoBack()){
            webview.goBack();
        }
        super.onBackPressed();
    }

    /**
     * Page identifier for this screen; the base class returns null.
     */
    public String pageName(){
        return "report.view";
    }
}
