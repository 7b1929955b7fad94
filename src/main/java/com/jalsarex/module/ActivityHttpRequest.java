package com.jalsarex.module;

import com.jalsarex.module.Http.ErrorCode;
import com.jalsarex.module.Http.HttpException;
import com.jalsarex.module.Http.HttpRequest;
import com.jalsarex.papay.BaseActivity;

/**
 * A request bound to a BaseActivity. loading() shows the activity's loading dialog, and it is
 * closed once the listener has had the reply (null on failure), unless setAutoCloseLoading(false)
 * was called.
 */
public class ActivityHttpRequest extends HttpRequest {

    protected BaseActivity activity;
    private boolean autoCloseLoading = true;

    public ActivityHttpRequest(String url, BaseActivity activity) {
        super(url, activity);
        this.activity = activity;
    }

    public void loading() {
        activity.loadingDialog.open();
    }

    public void finishLoading() {
        activity.loadingDialog.close();
    }

    /**
     * With false, the listener closes the loading dialog itself (finishLoading).
     */
    public void setAutoCloseLoading(boolean autoCloseLoading) {
        this.autoCloseLoading = autoCloseLoading;
    }

    /**
     * For an exception thrown while setting the request up: closes the loading dialog and shows
     * an error dialog for the exception's code.
     */
    public void handleError(HttpException e) {
        finishLoading();
        activity.popupDialog.errorDialog("Error", errorMessage(e));
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        if (autoCloseLoading) {
            finishLoading();
        }
    }

    /**
     * A cancelled request never reaches onPostExecute, so the dialog is closed here.
     */
    @Override
    protected void onCancelled(String result) {
        if (autoCloseLoading) {
            finishLoading();
        }
    }

    private static String errorMessage(HttpException e) {
        switch (e.code) {
            case ErrorCode.INVALID_URL:
                return "Invalid URL";
            case ErrorCode.INIT_CONNECTION_FAIL:
            case ErrorCode.NETWORK_NOT_AVAILABLE:
                return "Please check your network connection";
            case ErrorCode.INVALID_POST_DATA:
                return "Invalid request data";
            case ErrorCode.INVALID_PROTOCOL:
                return "Invalid protocol";
            case ErrorCode.TIMEOUT:
                return "Connection timeout";
            default:
                String message = e.getMessage();
                return message == null || message.isEmpty() ? "Unknown Error" : message;
        }
    }
}
