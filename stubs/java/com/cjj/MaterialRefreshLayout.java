package com.cjj;

import android.content.Context;
import android.util.AttributeSet;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Stand-in for the pull-to-refresh library's layout, on androidx SwipeRefreshLayout: pulling the
 * content down calls the listener's onRefresh and shows the spinner until finishRefreshing().
 * There is no load-more gesture, so onRefreshLoadMore is never called.
 */
public class MaterialRefreshLayout extends SwipeRefreshLayout {
    /** true from a pull until finishRefreshing() */
    protected boolean isRefreshing;
    private MaterialRefreshListener listener;

    public MaterialRefreshLayout(Context context) {
        this(context, null);
    }

    public MaterialRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                isRefreshing = true;
                if (listener != null) {
                    listener.onRefresh(MaterialRefreshLayout.this);
                }
            }
        });
    }

    public MaterialRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs);
    }

    public void setMaterialRefreshListener(MaterialRefreshListener listener) {
        this.listener = listener;
    }

    public void finishRefreshing() {
        isRefreshing = false;
        setRefreshing(false);
    }

    /**
     * Nothing to finish: there is no load-more gesture.
     */
    public void finishRefreshLoadMore() {
    }

    /**
     * The spinner always overlays the content here, so this has no effect.
     */
    public void setIsOverLay(boolean isOverLay) {
    }
}
