/*
 * Base for screens that need a signed-in client. onCreate runs the BaseActivity setup, then checks
 * that both the stored business ID and the token are non-empty. If either is missing it logs out
 * and jumps to LoginActivity; otherwise it calls the subclass's run(). Touches reset the optional
 * idle checker, which restarts on resume and stops on stop once the app has left the foreground.
 */
package com.jalsarex.papay;

import android.os.Bundle;
import android.view.MotionEvent;

import com.jalsarex.module.API.ApiResponse;
import com.jalsarex.module.App;
import com.jalsarex.module.Client;
import com.jalsarex.module.Util.IdleChecker;

abstract public class AuthorizedActivity extends BaseActivity {

    protected abstract void run();

    /**
     * Casts the shared BaseActivity, so this throws ClassCastException if the screen created most
     * recently is not an AuthorizedActivity.
     */
    public static AuthorizedActivity instance() {
        return (AuthorizedActivity) BaseActivity.instance();
    }

    public IdleChecker idleChecker;

    public boolean checkLogin() {
        String biz_id = Client.getBizID();

        if (biz_id == null || biz_id.isEmpty()) {
            noticeLogin();
            return false;
        }

        String token = Client.getToken();

        if (token == null || token.isEmpty()) {
            noticeLogin();
            return false;
        }

        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!checkLogin()) {
            return;
        }

        run();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (idleChecker != null) {
            idleChecker.reset();
        }

        return super.onTouchEvent(ev);
    }

    public void noticeLogin() {
        Client.logout();

        goPage(LoginActivity.class);
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (idleChecker != null && !App.instance().isAppInForeground()) {
            idleChecker.stop();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (idleChecker != null) {
            idleChecker.run();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (idleChecker != null) {
            idleChecker.reset();
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * The two listed server messages are treated as an ended session: it logs out, sends the
     * current screen to login and returns false; any other message returns true. responseMessage
     * must not be null.
     */
    public static boolean baseHttpResponseHandle(ApiResponse response) {
        if (response.responseMessage.equals("Terminal Not Found") || response.responseMessage.equals("Login Timeout")) {
            Client.logout();

            instance().noticeLogin();
            return false;
        }

        return true;
    }

}
