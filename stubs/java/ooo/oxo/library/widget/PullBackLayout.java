/*
 * Touch events pass through one ViewDragHelper, which captures any child under any pointer and
 * moves it only vertically, between the top and the layout's height; computeScroll keeps the
 * settle animation begun on release running by re-invalidating until continueSettling reports
 * false.
 */
package ooo.oxo.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

/**
 * Stand-in for the pull-down-to-dismiss library's layout, on androidx ViewDragHelper: the child
 * can be dragged down; released past a third of the height it reports onPullComplete, otherwise
 * onPullCancel, and it slides back.
 */
public class PullBackLayout extends FrameLayout {
    private final ViewDragHelper dragHelper;
    private Callback callback;

    public PullBackLayout(Context context) {
        this(context, null);
    }

    public PullBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        dragHelper = ViewDragHelper.create(this, new DragCallback());
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);
        return true;
    }

    @Override
    public void computeScroll() {
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    public interface Callback {
        void onPullStart();

        /** fraction: how far the child is pulled down, 0 to 1 of the layout's height */
        void onPull(float fraction);

        void onPullCancel();

        void onPullComplete();
    }

    private class DragCallback extends ViewDragHelper.Callback {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return true;
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            return Math.max(0, Math.min(top, getHeight()));
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            return getHeight();
        }

        @Override
        public void onViewCaptured(View capturedChild, int activePointerId) {
            if (callback != null) {
                callback.onPullStart();
            }
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            if (callback != null && getHeight() > 0) {
                callback.onPull((float) top / getHeight());
            }
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            boolean complete = releasedChild.getTop() > getHeight() / 3;
            if (callback != null) {
                if (complete) {
                    callback.onPullComplete();
                } else {
                    callback.onPullCancel();
                }
            }
            dragHelper.settleCapturedViewAt(0, 0);
            invalidate();
        }
    }
}
