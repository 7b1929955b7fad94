/*
 * Shows the merchant home screen: today's balance, the merchant and terminal IDs, and buttons for
 * a QR code popup and the promotions page. onResume binds the views, wires the buttons and
 * pull-to-refresh, may ask for location permission, then fetches the merchant info, and each
 * refresh runs the same fetch. The fetch posts the session token, and the _callback listener fills
 * the merchant ID and the formatted balance from the response payload. HomeHttpRequest stops the
 * refresh spinner when loading ends. QR codes are rendered on a worker thread and handed back
 * through handler, which shows them in a dialog.
 */
package com.jalsarex.papay.NavgationFragment;

import android.Manifest;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.jalsarex.module.API.ApiResponse;
import com.jalsarex.module.ActivityHttpRequest;
import com.jalsarex.module.Client;
import com.jalsarex.module.Common;
import com.jalsarex.module.Config;
import com.jalsarex.module.Debug;
import com.jalsarex.module.Http.HttpException;
import com.jalsarex.module.Http.HttpRequest;
import com.jalsarex.module.Http.HttpRequestListener;
import com.jalsarex.module.Util.Image;
import com.jalsarex.module.Util.SessionManager;
import com.jalsarex.module.Util.System.Permission;
import com.jalsarex.module.View.RefreshLayout;
import com.jalsarex.papay.AuthorizedActivity;
import com.jalsarex.papay.BaseActivity;
import com.jalsarex.papay.PromotionActivity;
import com.jalsarex.papay.R;

import java.util.HashMap;

import org.json.JSONObject;

public class HomeFragment extends NavigationFragment {
    private Button btnQrCodeAlipay, btnPromotion, btnQrCodeWechatPay;
    private TextView txtBalanceAmount, txtMerchantId, txtTerminalId, txtCompannyName, labelBalance;
    RefreshLayout materialRefreshLayout;
    /**
     * Message code that handler checks; any other code goes only to the base handleMessage.
     */
    static final int SHOW_QR_CODE = 1;
    /**
     * Holds the latest merchant-info request so onViewClose can cancel it; each fetch replaces it,
     * so only the most recent request is cancelled.
     */
    ActivityHttpRequest request = null;
    /**
     * Created with no looper argument, so it is bound to the looper of the thread that constructs
     * the fragment; showQrcode's worker thread posts here so the dialog is built on that thread.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Debug.log(Common.getTimestamp(), "qr_code_time2.5");
            Display display = activity.getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            // The QR image is sized to 80% of the screen width, e.g. a display 1080 px wide gives
            // 864 px, used for both the width and the height of the square view.
            double x = size.x;
            int QrImageWidth = (int) (x * 0.8);
            if (msg.what == SHOW_QR_CODE) {
                Bitmap bitmap = (Bitmap) msg.obj;
                Dialog dialog = new Dialog(activity);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCancelable(true);
                dialog.setContentView(R.layout.qrcode_popup);
                ImageView qrImage = dialog.findViewById(R.id.qr_code);
                qrImage.setImageBitmap(bitmap);
                qrImage.getLayoutParams().width = QrImageWidth;
                qrImage.getLayoutParams().height = QrImageWidth;
                dialog.show();
                Debug.log(Common.getTimestamp(), "qr_code_time4");
                // Closes the loading dialog that showQrcode opened before it started its thread.
                activity.loadingDialog.close();
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.home, container, false);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The lookups go through the activity, so they find the home layout's views only once the
        // fragment's view is attached; doing this in onResume binds them again each time the
        // fragment comes back.
        txtBalanceAmount = activity.findViewById(R.id.balance_amount);
        labelBalance = activity.findViewById(R.id.label_balance);
        labelBalance.setText(lang("Today's Transcation"));

        txtCompannyName = activity.findViewById(R.id.company_name);
        txtTerminalId = activity.findViewById(R.id.termainal_id);
        txtMerchantId = activity.findViewById(R.id.merchant_id);

        btnQrCodeAlipay = activity.findViewById(R.id.btn_qr_code_alipay);
        btnQrCodeAlipay.setText(lang("QR Code"));
        btnQrCodeWechatPay = activity.findViewById(R.id.btn_qr_code_wechat_pay);
        btnQrCodeWechatPay.setText(lang("WeChat Pay"));
        btnPromotion = activity.findViewById(R.id.btn_promotion);
        btnPromotion.setText(lang("View Promotions"));

        // The company name label shows the stored biz_id and keeps its layout text when none is
        // stored.
        String bizID = SessionManager.instance().getString("biz_id", null);

        if (bizID != null) {
            txtCompannyName.setText(bizID);
        }
        btnQrCodeWechatPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showQrcode("test");
            }
        });
        checkPermission();
        btnPromotion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.goPage(PromotionActivity.class, false);
            }
        });

        materialRefreshLayout = activity.findViewById(R.id.refresh);
        // A pull-down refresh and a load-more both run the same fetch.
        materialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(final MaterialRefreshLayout materialRefreshLayout) {
                _loadMerchantInfo();
            }

            @Override
            public void onRefreshLoadMore(final MaterialRefreshLayout materialRefreshLayout) {
                _loadMerchantInfo();
            }
        });
        _loadMerchantInfo();
    }

    /**
     * Opens the loading dialog, then builds the bitmap off the main thread; the handler closes the
     * dialog on success and the catch block closes it on failure.
     */
    private void showQrcode(final String _qrcode) {
        activity.loadingDialog.open();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Debug.log(Common.getTimestamp(), "qr_code_time1");
                try {
                    // The code is rendered at 150 by 150 pixels; the handler enlarges the image
                    // view, not the bitmap.
                    Bitmap bitmap = Image.generateQRBitmap(_qrcode, 150, 150);
                    Debug.log(Common.getTimestamp(), "qr_code_time2");
                    Message message = handler.obtainMessage();
                    message.what = SHOW_QR_CODE;
                    message.obj = bitmap;
                    handler.sendMessage(message);
                } catch (Exception ex) {
                    activity.popupDialog.errorDialog("Error", "get QRcode image fail");
                    activity.loadingDialog.close();
                }
            }

        }).start();
    }

    /**
     * Nothing happens unless check_permission is stored as true (the default is false) and fine
     * location is not yet granted; otherwise the request is made and the flag is cleared, so later
     * resumes skip it.
     */
    private void checkPermission() {
        Boolean shouldCheckPermission = SessionManager.instance().getBoolean("check_permission", false);
        if (!shouldCheckPermission) {
            return;
        }
        String permission = Manifest.permission.ACCESS_FINE_LOCATION;
        if (Permission.checkPermission(permission)) {
            return;
        }
        Permission.requestPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION);
        SharedPreferences.Editor editor = SessionManager.instance().edit();
        editor.putBoolean("check_permission", false);
        editor.apply();
    }

    private void _loadMerchantInfo() {
        // The terminal ID label is set from Client before the request goes out; the merchant ID
        // and the balance wait for the response.
        txtTerminalId.setText(Client.getBizID());
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("token", Client.getToken());
        String url = Config.API_ENDPOINT + "/papay/information";
        // A new request object is made on each call; a setup failure in the try block goes to the
        // request's own handleError.
        request = new HomeHttpRequest(url, activity);
        try {
            request.setPostRequest(params);
            request.setHttpRequestListener(_callback());
            request.execute();
        } catch (HttpException e) {
            request.handleError(e);
        }
    }

    @Override
    public void onViewClose() {
        if (request != null) {
            request.cancel(true);
        }
    }

    /**
     * Request subclass tied to this fragment, so that the end of loading also stops the
     * pull-to-refresh animation.
     */
    class HomeHttpRequest extends ActivityHttpRequest {
        public HomeHttpRequest(String url, BaseActivity activity) {
            super(url, activity);
        }

        public void loading() {
            super.loading();
        }

        public void finishLoading() {
            // Ends both the refresh and the load-more state, since either gesture starts the same
            // fetch, and does so only while the layout reports that it is refreshing.
            if (materialRefreshLayout != null && materialRefreshLayout.isRefreshing()) {
                materialRefreshLayout.finishRefreshing();
                materialRefreshLayout.finishRefreshLoadMore();
            }
            super.finishLoading();
        }
    }

    private HttpRequestListener _callback() {
        return new HttpRequestListener() {
            @Override
            public void onResponse(HttpRequest httpRequest, String responseBody) throws Exception {
                Debug.log(responseBody);
                // Parse or handling errors are logged and shown here, so they never reach the
                // listener's caller. If baseHttpResponseHandle returns false, handling stops.
                try {
                    ApiResponse objResp = new ApiResponse(responseBody);
                    if (!AuthorizedActivity.baseHttpResponseHandle(objResp)) {
                        return;
                    }
                    // Expects a payload object with merchant_id and a numeric balance; a missing
                    // key throws a JSONException, which the catch below logs and shows.
                    JSONObject payload = objResp.json.getJSONObject("payload");
                    txtMerchantId.setText(payload.getString("merchant_id"));
                    txtBalanceAmount.setText(Common.amountFormat(payload.getDouble("balance")));

                } catch (Exception ex) {
                    Debug.log(ex.toString(), "Nav Home response exception");
                    activity.popupDialog.errorDialog("Error", ex.getMessage());
                }
            }
        };
    }

}
