/*
 * Shows the merchant panel's promotion page in a WebView set up by Common.getWebViewSetting; back
 * finishes the activity rather than stepping through the WebView's history.
 */
package com.jalsarex.papay;

import android.webkit.WebView;

import com.jalsarex.module.Common;
import com.jalsarex.module.Config;

public class PromotionActivity extends AuthorizedActivity
{
    WebView webview;
    private String rootUrl = Config.MERCHANT_PANEL_ENDPOINT + "/papay/promotion/";

    @Override public void onBackPressed()
    {
        this.finish();
    }

    @Override
    protected void run()
    {
        this.setContentView(R.layout.webview);

        webview = (WebView)findViewById(R.id.webview);
        webview = Common.getWebViewSetting(this, webview);

        this.webview.loadUrl(rootUrl);
    }
}
