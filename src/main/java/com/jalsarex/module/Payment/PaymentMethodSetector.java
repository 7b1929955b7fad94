/*
 * Shows a bottom popup of payment method buttons over the terminal activity and dims the activity
 * window while the popup is visible. A button press turns into a payment object, which is stored
 * on the activity and then opened. open() inflates and shows the popup and routes the four method
 * buttons to onClick. Dismissal by a method button or by the cancel text restores full window
 * opacity through the dismiss listener. Card-reader methods are hidden on devices without a
 * reader.
 */
package com.jalsarex.module.Payment;

import android.Manifest;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalsarex.module.Debug;
import com.jalsarex.module.TerminalPayment.CreditCard;
import com.jalsarex.module.TerminalPayment.Octopus;
import com.jalsarex.module.TerminalPayment.Paypal;
import com.jalsarex.module.TerminalPayment.Scan;
import com.jalsarex.module.Util.Device;
import com.jalsarex.module.Util.System.Permission;
import com.jalsarex.papay.TerminalActivity;

import nz.co.telsanix.R;

public class PaymentMethodSetector implements View.OnClickListener {
    private static PaymentMethodSetector _instance;
    /**
     * Built anew on each open(); it stays null until the first open, which isOpen() relies on.
     */
    private PopupWindow popupWindow;
    private View popupWindowView;
    private TerminalActivity activity;
    Button   btnAlipay;
    Button   btnPaypal;
    Button   btnCreditCard;
    Button   btnOctopus;

    public PaymentMethodSetector(TerminalActivity activity) {
        this.activity = activity;
    }

    public void open() {
        // Prevents stacking a second popup while one is showing; a dismissed popup is simply
        // replaced by a new one.
        if(isOpen()){
            Debug.log("payment method selector can not open again");
            return;
        }
        popupWindowView = activity.getLayoutInflater().inflate(R.layout.payment_method, null);
        // The popup takes focus, spans the full width and is as tall as its content.
        popupWindow = new PopupWindow(popupWindowView, WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setAnimationStyle(R.style.popupAnimation);
        // Anchored to the charge button's window and placed at bottom centre with no offset.
        popupWindow.showAtLocation((View) activity.findViewById(R.id.btn_charge),
            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

        btnAlipay = (Button)popupWindowView.findViewById(R.id.btn_alipay);
        btnAlipay.setOnClickListener(this);
        btnPaypal = (Button)popupWindowView.findViewById(R.id.btn_paypal);
        btnPaypal.setOnClickListener(this);
        btnCreditCard = (Button)popupWindowView.findViewById(R.id.btn_creditcard);
        btnCreditCard.setOnClickListener(this);
        btnOctopus = (Button)popupWindowView.findViewById(R.id.btn_octopus);
        btnOctopus.setOnClickListener(this);

        // Credit card and Octopus need a card reader, so their buttons are hidden when the device
        // has none; Alipay and PayPal always stay visible.
        if(!Device.isSupportCardReader()){
            btnCreditCard.setVisibility(View.GONE);
            btnOctopus.setVisibility(View.GONE);
        }

        // Dims the window to half opacity; the dismiss listener set next restores it.
        backgroundAlpha(0.5f);
        popupWindow.setOnDismissListener(new popupDismissListener());
        popupWindowView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves touches to the popup's normal handling.
                return false;
            }
        });
        TextView cancleBtn = (TextView) popupWindowView.findViewById(R.id.cancleButton);
        //设置点击事件
        cancleBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Dismissed before the switch so that every path restores the background, including the
        // permission return and the error dialog.
        popupWindow.dismiss();
        switch (v.getId()) {
            case R.id.btn_alipay:
                // Alipay scanning needs the camera. Without the permission, it is requested and
                // nothing opens, so the user presses the button again after granting it.
                if(!Permission.checkPermission(Manifest.permission.CAMERA)) {
                    Permission.requestPermission(activity,
                        Manifest.permission.CAMERA);
                    return;
                }
                activity.payment = new Scan(this.activity, activity.getAmount(), "");
                break;
            case R.id.btn_paypal:
                activity.payment = new Paypal(activity, activity.getAmount());
                break;
            case R.id.btn_creditcard:
                activity.payment = new CreditCard(activity, activity.getAmount());
                break;
            case R.id.btn_octopus:
                activity.payment = new Octopus(activity, activity.getAmount());
                break;
            default:
                // Reached only for a view id other than the four wired buttons.
                activity.popupDialog.errorDialog("Error", "Payment method not supported");
                return;
        }
        // Each branch that breaks has just replaced activity.payment, so the newly chosen method
        // is the one opened.
        activity.payment.open();
    }

    /**
     * Returns false before the first open() as well as after dismissal.
     */
    public boolean isOpen() {
        if (popupWindow == null) {
            return false;
        }
        return popupWindow.isShowing();
    }

    // 设置屏幕透明度
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        activity.getWindow().setAttributes(lp);
    }

    class popupDismissListener implements PopupWindow.OnDismissListener {
        @Override
        public void onDismiss() {
            //隐藏菜单时，让背景不透明
            backgroundAlpha(1f);
        }
    }
}
