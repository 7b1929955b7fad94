/*
 * Lets the user change their password: it reads the old, new and confirmation passwords, checks
 * them locally, then posts them with the client token to a change-password endpoint.
 * onActivityCreated binds the views and wires the save button to updatePassword, which builds and
 * runs the request. The response listener first runs the shared authorization handling, then shows
 * an error for any non-OK status. On success it shows a dialog whose button closes the popup and
 * calls activity.noticeLogin. Back navigation replaces this fragment with SettingWebViewFragment.
 */
package com.jalsarex.papay.NavgationFragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jalsarex.module.API.ApiResponse;
import com.jalsarex.module.ActivityHttpRequest;
import com.jalsarex.module.Client;
import com.jalsarex.module.Config;
import com.jalsarex.module.Enum.ApiStatus;
import com.jalsarex.module.Http.HttpException;
import com.jalsarex.module.Http.HttpRequest;
import com.jalsarex.module.Http.HttpRequestListener;
import com.jalsarex.papay.AuthorizedActivity;
import com.jalsarex.papay.R;

import java.util.HashMap;

public class ChangePasswordFragment extends NavigationFragment {

    private EditText inputOldPassword, inputNewPassword, inputConfirmPassword;
    private String newPassword;
    private Button btnSave;

    @Override
    public void onBackPressed() {
        close();
    }

    private void close() {
        // activity.fragment is assigned before display is called, so the activity holds a
        // reference to whichever fragment is now shown.
        activity.fragment = new SettingWebViewFragment();
        activity.fragment.display();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.setting_change_password, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Views are looked up through activity.findViewById, not the inflated view, so this relies
        // on the layout from onCreateView already being reachable from the activity.
        super.onActivityCreated(savedInstanceState);
        ((TextView) activity.findViewById(R.id.title)).setText(lang("Change password"));
        inputOldPassword = (EditText) activity.findViewById(R.id.input_old_password);
        inputOldPassword.setHint(lang("Old Password"));
        inputNewPassword = (EditText) activity.findViewById(R.id.input_new_password);
        inputNewPassword.setHint(lang("New Password"));
        inputConfirmPassword = (EditText) activity.findViewById(R.id.input_confirm_password);
        inputConfirmPassword.setHint(lang("Re-enter Password"));
        btnSave = (Button) activity.findViewById(R.id.btn_save);
        btnSave.setText(activity.lang("Done"));
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updatePassword();
            }
        });
    }

    private void updatePassword() {
        // All three inputs are trimmed, so a field of only spaces counts as empty, and leading or
        // trailing spaces are never sent.
        String oldPassword = inputOldPassword.getText().toString().trim();
        newPassword = inputNewPassword.getText().toString().trim();
        String confirmPassword = inputConfirmPassword.getText().toString().trim();

        // Checks run in this order: any empty field falls through to the final "Please input all
        // information" dialog, then the length check, then the match check. For example,
        // "abc12345" has 8 characters and passes, while "abc1234" has 7 and fails.
        if (!oldPassword.isEmpty() && !newPassword.isEmpty() && !confirmPassword.isEmpty()) {
            if (newPassword.length() < 8) {
                activity.popupDialog.errorDialog("Fail", "Password Strength too weak, suggested at least 8 characters.");
                return;
            } else
                if(!newPassword.equals(confirmPassword)) {
                    activity.popupDialog.errorDialog("Fail", "Passwords do not match. Please re-enter the same password.");
                    return;
            }
            HashMap<String, Object> data = new HashMap<>();
            data.put("token", Client.getToken());
            data.put("password", oldPassword);
            data.put("new_password", newPassword);
            data.put("re_password", confirmPassword);
            String API_URL="/papay/change-password";
            String url = Config.API_ENDPOINT + API_URL;
            // The listener must be set before execute so the response reaches _callback; an
            // HttpException raised while setting up the request is passed to handleError instead.
            ActivityHttpRequest httpRequest = new ActivityHttpRequest(url, activity);
            try {
                httpRequest.setPostRequest(data);
                httpRequest.setHttpRequestListener(_callback());
                httpRequest.loading();
                httpRequest.execute();
            }
            catch (HttpException e)
            {
                httpRequest.handleError(e);
            }

            // Returns so the empty-field dialog below only appears when a field was left blank.
            return;
        }
        activity.popupDialog.errorDialog("Fail", "Please input all information");
    }


    private HttpRequestListener _callback() {
        return new HttpRequestListener() {
            @Override
            public void onResponse(HttpRequest httpRequest, String result) throws Exception {
                try {
                    ApiResponse response = new ApiResponse(result);
                    // When the shared handler returns false, this listener does nothing further
                    // with the response.
                    if (!AuthorizedActivity.baseHttpResponseHandle(response)){
                        return;
                    }
                    if (response.responseCode != ApiStatus.OK) {
                        activity.popupDialog.errorDialog("Fail", response.responseMessage);
                        return;
                    }
                    // The click handler is registered before the success dialog is shown, so
                    // pressing it closes the popup and then calls noticeLogin.
                    activity.popupDialog.setOnClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            activity.popupDialog.close();
                            activity.noticeLogin();
                        }
                    });
                    activity.popupDialog.successDialog(activity.lang("Success"), "");

                } catch (Exception e) {
                    // A failure while parsing or handling the response shows the exception message
                    // in an error dialog.
                    activity.popupDialog.errorDialog("Fail", e.getMessage());
                }
            }
        };
    }

}
