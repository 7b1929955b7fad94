/*
 * Shows a URL in a WebView configured by Common.getWebViewSetting: newInstance sets the URL and
 * onActivityCreated loads it. Back returns to a new SettingFragment, and the WebView is destroyed
 * when onDestroy calls onViewClose.
 */
package com.jalsarex.papay.NavgationFragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.jalsarex.module.Common;
import com.jalsarex.papay.R;

public class SettingWebViewFragment extends NavigationFragment {
    WebView webview;
    private String _url;

    /**
     * The URL is also kept in the fragment arguments, so a fragment the system recreates still
     * has it.
     */
    public static SettingWebViewFragment newInstance(String _url) {
        SettingWebViewFragment frg = new SettingWebViewFragment();
        frg._url = _url;
        Bundle args = new Bundle();
        args.putString("url", _url);
        frg.setArguments(args);

        return frg;
    }

    public void onBackPressed() {
        activity.fragment = new SettingFragment();
        activity.fragment.display();
    }

    @Override
    public void onViewClose() {
        super.onViewClose();
        // Releases the WebView when the fragment is destroyed.
        webview.destroy();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.webview, container, false);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        webview = (WebView) activity.findViewById(R.id.webview);
        webview = Common.getWebViewSetting(activity, webview);
        // When the system recreates the fragment through its empty constructor, the field is null,
        // so the URL is read back from the arguments.
        if (_url == null && getArguments() != null) _url = getArguments().getString("url");
        webview.loadUrl(_url);
    }
}
