/*
 * Login screen that collects a business ID and password and sends a signed POST to the login
 * endpoint. On a successful and correct reply it stores the business ID and token in the session
 * preferences and opens NavigationActivity. Empty input is rejected before any request, and server
 * or parse errors appear in the popup dialog. Back presses are ignored, so the user cannot leave
 * this screen without signing in.
 */
package com.jalsarex.papay;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.jalsarex.module.ActivityHttpRequest;
import com.jalsarex.module.Client;
import com.jalsarex.module.Common;
import com.jalsarex.module.Config;
import com.jalsarex.module.Debug;
import com.jalsarex.module.Http.HttpException;
import com.jalsarex.module.Http.HttpRequest;
import com.jalsarex.module.Http.HttpRequestListener;
import com.jalsarex.module.Security.Hash;
import com.jalsarex.module.Util.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import nz.co.telsanix.Payment.ApiResponse.Login;
import nz.co.telsanix.Payment.Payment;
import nz.co.telsanix.Payment.Signature;

public class LoginActivity extends BaseActivity {

    private EditText inputUsername;
    private EditText inputPassword;
    private Button btnLogin;
    private CheckBox checkBoxAgreement;

    /**
     * self lets the anonymous click listener call this activity's private login method.
     */
    private LoginActivity self = this;

    public String username;

    public String password;

    public String terminalId;

    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        this.initView();
        this.debug();
    }

    public void initView() {

        this.inputUsername = ((EditText) findViewById(R.id.username));
        this.inputUsername.setHint("Business ID"); 

        this.inputPassword = ((EditText) findViewById(R.id.password));
        this.inputPassword.setHint(lang("Password"));

        this.btnLogin = ((Button) findViewById(R.id.btn_login));
        this.btnLogin.setText(lang("Login"));
        this.btnLogin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                self.login();
            }
        });

        SessionManager.instance();
        String biz_id = Client.getBizID();

        // A saved business ID is filled in, so a returning user only needs to enter the password.
        if (biz_id != null) {
            this.inputUsername.setText(biz_id);
        }
    }

    private void failInput(String error) {
        this.popupDialog.errorDialog("Fail", error);
    }

    private void login() {
        // Both fields are trimmed, so input made only of spaces counts as empty.
        this.username = this.inputUsername.getText().toString().trim();

        this.password = this.inputPassword.getText().toString().trim();

        if (this.username.isEmpty() || this.password.isEmpty()) {
            this.failInput(lang("Enter all login informations"));
            return;
        }

        HashMap params = new HashMap();

        params.put("login_username", this.username);

        // The password is sent only as its SHA-512 hash, never in plain text.
        params.put("login_password", Hash.SHA512(this.password));

        // A timestamp and a fresh nonce go into both the form and the signature.
        params.put("time", String.valueOf(Common.getTimestamp()));

        params.put("nonce", Payment.nonce());

        // The signature covers these four values in this fixed order: username, hashed password,
        // time, nonce; changing the order changes the sign value.
        List<String> order = new ArrayList<String>();
        order.add(params.get("login_username").toString());
        order.add(params.get("login_password").toString());
        order.add(params.get("time").toString());
        order.add(params.get("nonce").toString());

        params.put("sign", Signature.sign(order, ""));

        String url = Config.API_ENDPOINT + "/ppapp/login";

        // A HttpException raised while setting up the request goes to handleError instead of
        // propagating; loading() is called before execute so the loading state shows while the
        // request runs.
        ActivityHttpRequest request = new ActivityHttpRequest(url, this);

        try {
            request.setPostRequest(params);

            request.loading();

            request.setHttpRequestListener(this._callback());

            request.execute();
        } catch (HttpException e) {
            request.handleError(e);
        }
    }

    private void debug() {
        // When Config.DEBUG is set, the fields are filled with test values.
        if (Config.DEBUG) {
            this.inputUsername.setText("demo_business");

            this.inputPassword.setText("PLACEHOLDER_PASSWORD");
        }
    }

    private HttpRequestListener _callback() {

        return new HttpRequestListener() {

            @Override
            public void onResponse(HttpRequest request, String response) throws Exception {
                try {
                    Login res = new Login(response);
                    // There are two levels: result_code "SUCCESS" means the call itself worked,
                    // and correct then says whether the credentials matched; in both failure cases
                    // error holds the text shown.
                    if (res.result_code.equals("SUCCESS")) {
                        if (res.correct) {
                            SharedPreferences session = SessionManager.instance();

                            SharedPreferences.Editor editor = session.edit();

                            // apply updates the in-memory preferences at once and writes to disk
                            // in the background, so the next screen can already read the stored ID
                            // and token.
                            editor.putBoolean("check_permission", true);
                            editor.putString("biz_id", res.biz_id);
                            editor.putString("token", res.token);

                            editor.apply();

                            goPage(NavigationActivity.class);
                        } else {
                            popupDialog.errorDialog(res.error);
                        }
                    } else {
                        popupDialog.errorDialog("Error", res.error);
                    }

                } catch (Exception e) {
                    // Any failure while parsing or handling the reply is logged and shown as a
                    // "Fail" popup with the exception message.
                    Debug.log(e.toString(), "login exception");
                    popupDialog.errorDialog("Fail", e.getMessage());
                }
            }
        };
    }
}
