/*
 * Thin subclass of MaterialRefreshLayout whose only addition is a public getter for the inherited
 * isRefreshing field, so callers can ask whether a refresh is in progress.
 */
package com.jalsarex.module.View;

import android.content.Context;
import android.util.AttributeSet;

import com.cjj.MaterialRefreshLayout;

public class RefreshLayout extends MaterialRefreshLayout {

    public RefreshLayout(Context context) {
        super(context);
    }

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public boolean isRefreshing() {
        return isRefreshing;
    }
}
