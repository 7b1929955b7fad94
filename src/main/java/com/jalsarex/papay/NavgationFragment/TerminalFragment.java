/*
 * Amount-entry screen for starting a QR code payment. As the user types into the amount field, a
 * TextWatcher parses the text, adds a surcharge at the rate from Client, rounds both values to
 * cents and refreshes three labels through displayAmount. The Next button checks the surcharged
 * total against a floor of 0.01 and MAX_AMOUNT and makes sure camera permission is granted. It
 * then starts TerminalActivity with the amount, currency, symbol and remark. A separate group of
 * methods edits the amount string one key at a time, and a RESULT_OK payment response can clear
 * the remark and amount when Client asks for it.
 */
package com.jalsarex.papay.NavgationFragment;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.jalsarex.module.Client;
import com.jalsarex.module.Debug;
import com.jalsarex.module.Enum.RequestCode;
import com.jalsarex.module.Fragment.TerminalFragment.TerminalFragmentPagerAdapter;
import com.jalsarex.module.Payment.PaymentMethodSetector;
import com.jalsarex.module.TerminalPayment.TerminalPayment;
import com.jalsarex.module.Util.System.Permission;
import com.jalsarex.papay.PaymentActivity;
import com.jalsarex.papay.R;
import com.jalsarex.papay.TerminalActivity;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class TerminalFragment extends NavigationFragment {

    /**
     * Number of digits appendAmount allows after the decimal point.
     */
    private static final int DECIMAL = 2;
    /**
     * Upper limit for the surcharged total, checked when Next is pressed.
     */
    public static final int MAX_AMOUNT = 200000;
    /**
     * Equals 1,000,000, and appendAmount refuses any key that would make the amount string reach
     * it.
     */
    public static final int MAX_INPUT_AMOUNT = MAX_AMOUNT * 5;
    private ZXingScannerView mScannerView;
    private TerminalFragmentPagerAdapter terminalFragmentPagerAdapter;
    public TerminalPayment payment;
    public PaymentMethodSetector paymentMethodSetector;
    private Button btnAlipay;
    private Button btnPayPal;
    private TextView textRemark;
    private TextView txtTotalAmount;
    private TextView txtOriginAmount;
    private TextView txtSurcharge;
    private Button btnCharge;
    private ImageButton btnRemark;
    private LinearLayout terminalWrapper;
    /**
     * These values are kept as strings because displayAmount prints them straight after the
     * currency symbol: origin holds the typed value, and amount holds the total including the
     * surcharge.
     */
    public String origin = "0.00";
    public String amount = "0.00";
    public String subCharge = "0.00";
    /**
     * Holds a fraction, not a percentage, and stays 0 unless Client reports a positive rate.
     */
    public Double subChargeRate = 0.0;
    private TextView txtLabelTotalAmount;
    private TextView txtLabelSurcharge;
    public String currency = "NZD";
    public String currencySymbol = "$";
    public String remark = "";
    private EditText editAmount;
    /**
     * Last text that parsed as a number, written back into the field when new text fails to parse.
     */
    public String lastInput = "";
    private TextView labelCurrency;
    private boolean reading = false;

    @Override
    public String pageName() {
        return "keypad.view";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.terminal_telsanix, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        setTtitle("Telsanix");
        activity.btnLeft.setVisibility(View.GONE);
        // Views are looked up again on every resume, and displayAmount relies on these fields
        // being bound here first.
        txtTotalAmount = activity.findViewById(R.id.txt_total_amount);
        txtOriginAmount = activity.findViewById(R.id.txt_origin_amount);
        txtSurcharge = activity.findViewById(R.id.txt_subcharge);

        txtLabelSurcharge = activity.findViewById(R.id.txt_label_subcharge);
        txtLabelTotalAmount = activity.findViewById(R.id.txt_label_total_amount);
        txtLabelSurcharge.setText(lang("Surcharge") + " ");
        txtLabelTotalAmount.setText(lang("Total") + " ");
        TextView qrcodeLabel = activity.findViewById(R.id.label_qr_code_payment);
        qrcodeLabel.setText(lang("QR code payment"));

        // Converts the percentage to a fraction, so a rate of 2.5 becomes 0.025; a rate of zero or
        // less keeps the earlier value.
        double rate = Client.getSurchargeRate();
        if (rate > 0) {
            subChargeRate = rate / 100;
        }

        editAmount = activity.findViewById(R.id.edit_amount);

        editAmount.setHint(lang("Enter the amount"));
        editAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Only when the edit starts past the second character, this clamps the current
                // text to the range 0 to 100000 and moves the cursor to the end.
                if (start > 1) {
                    double max = 100000;
                    double current = Double.parseDouble(s.toString());
                    String value = s.toString();
                    if (current > max) {
                        value = String.valueOf(max);
                        editAmount.setText(value);
                    } else if (current < 0) {
                        value = String.valueOf(0.0);
                        editAmount.setText(value);
                    }
                    editAmount.setSelection(value.length());
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty input leaves total at 0, so clearing the field resets amount and subCharge
                // to "0.00".
                String input = editAmount.getText().toString();
                Double total = 0d;
                try {

                    if (input.length() >= 1) {
                        total = Double.valueOf(editAmount.getText().toString());
                    }
                } catch (NumberFormatException e) {
                    // Text that is not a number, such as "1.2.", is replaced with lastInput; that
                    // setText fires this listener again with the restored text.
                    editAmount.setText(lastInput);
                    return;
                }
                lastInput = input;
                origin = total.toString();

                // Zero or negative input produces no surcharge.
                if (total <= 0) {
                    amount = "0.00";
                    subCharge = "0.00";
                } else {
                    // surcharge and total are rounded to cents
                    Double charge = Math.round(total * 100 * subChargeRate) / 100d;

                    Debug.log(total * 100);
                    Debug.log(total * 100 * subChargeRate);
                    Debug.log(Math.round(total * 100 * subChargeRate) / 100d);
                    // For example, 20.00 at a rate of 0.03 gives round(2000 * 0.03) / 100 = 0.6
                    // and a total of round(20.6 * 100) / 100 = 20.6. Double.toString drops the
                    // trailing zero, so the labels show "20.6".
                    total = Math.round((total + charge) * 100) / 100d;

                    subCharge = charge.toString();
                    amount = total.toString();

                }

                displayAmount();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Makes the field focusable so requestFocus succeeds and the soft keyboard opens on it.
        editAmount.setFocusableInTouchMode(true);
        editAmount.setFocusable(true);
        editAmount.requestFocus();

        showSoftKeyboard(editAmount);

        terminalWrapper = activity.findViewById(R.id.terminal_wrapper);
        // A tap on the surrounding layout hides the keyboard.
        terminalWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard(editAmount);
            }
        });
        btnCharge = activity.findViewById(R.id.btn_charge);
        btnCharge.setText(lang("Next"));
        com.jalsarex.module.View.Button.setClickEffect(btnCharge);
        btnCharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both limits are checked on amount, the surcharged total, not on origin.
                if (Double.valueOf(amount) < 0.01) {
                    activity.popupDialog.errorDialog("Fail", String.format(lang("Please input %s"), lang("Payment Amount")));
                    return;
                }

                if (Double.valueOf(amount) > MAX_AMOUNT) {
                    activity.popupDialog.errorDialog("Fail", "Exceeded amount limit");
                    return;
                }

                // Without camera permission the click ends here, after either showing instructions
                // for turning the permission on or asking for it. The user must press Next again
                // once it is granted.
                if (!Permission.checkPermission(Manifest.permission.CAMERA)) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA)) {
                        Debug.log("alert camera permission");
                        activity.popupDialog.errorDialog(lang("Please enable Camera permission"), lang("Settings -> Apps -> TELSANIX -> Permissions -> (turn on Camera permission)"));
                    } else {
                        Debug.log("request camera permission");
                        Permission.requestPermission(activity, Manifest.permission.CAMERA);
                    }
                    return;
                }

                hideSoftKeyboard(editAmount);
                Intent intent = new Intent(activity, TerminalActivity.class);
                intent.putExtra("amount", amount);
                intent.putExtra("currency", currency);
                intent.putExtra("currencySymbol", currencySymbol);
                intent.putExtra("remark", remark);
                // CLEAR_TOP with SINGLE_TOP brings back an existing TerminalActivity from the
                // stack instead of adding a new copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivityForResult(intent, RequestCode.TERMINAL_ACTIVITY);

            }
        });
        // Draws the current values once, before any text change happens.
        displayAmount();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Each value is used as the format string, so text with no % sign is printed unchanged.
     */
    public void displayAmount() {
        txtTotalAmount.setText(currencySymbol + String.format(amount));
        txtOriginAmount.setText(currencySymbol + String.format(origin));
        txtSurcharge.setText(currencySymbol + String.format(subCharge));
    }

    /**
     * Builds amount as a string, one key at a time.
     */
    public void appendAmount(int value) {
        // The initial "0.00" counts as "0", so the first digit replaces it.
        if (amount.equals("0.00")) amount = "0";

        // With "12.3" the point is at index 2, and 2 + 2 is not less than 4, so a 4 is accepted to
        // give "12.34". The next digit is refused because 4 is less than 5.
        if (amount.indexOf(".") != -1) {
            if (amount.indexOf(".") + DECIMAL < amount.length()) { // already has 2 decimal places
                return;
            }
        }

        String append = amount + String.valueOf(value);
        // Refuses a second leading zero.
        if (append.equals("00")) {
            return;
        }

        // Drops a lone leading zero, so "0" followed by 7 gives "7" instead of "07".
        if (append.equals("0" + String.valueOf(value))) {
            append = String.valueOf(value);
        }

        // For example, "100000" followed by 0 would reach MAX_INPUT_AMOUNT, so that key is
        // ignored.
        if (Double.valueOf(append) >= MAX_INPUT_AMOUNT) {
            return;
        }

        amount = append;
        displayAmount();
    }

    public void validate() {
        if (amount.indexOf(".") != -1) {
            if (amount.indexOf(".") + DECIMAL < amount.length()) {

            }
        }
    }

    /**
     * The starting value "0.00" already contains a point, so a point can only be added after a
     * digit has replaced it; for example, "5" becomes "5.".
     */
    public void appendPoint() {
        if (amount.length() < 1) {
            return;
        }
        if (amount.indexOf(".") != -1) {
            return;
        }

        amount += ".";
        displayAmount();

    }

    /**
     * Drops the last character, so "12.3" becomes "12." and a single character such as "7" becomes
     * "0". An empty string stays empty.
     */
    public void subtractAmount() {
        if (amount.length() > 1) {
            amount = amount.substring(0, amount.length() - 1);
        } else if (amount.length() == 1) {
            amount = "0";
        }
        displayAmount();
    }

    /**
     * Sets amount to "0" rather than "0.00" and leaves origin and subCharge unchanged.
     */
    public void resetAmount() {
        amount = "0";
        displayAmount();
    }

    public void setRemark(String remark) {
        this.remark = remark;
        // The amount entry layout has no remark view, so textRemark may be unset.
        if (textRemark != null) textRemark.setText(this.remark);
    }

    /**
     * A trailing point parses without error, so "12." returns 12.0.
     */
    public Double getAmount() {
        return Double.valueOf(amount);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Debug.log("onActivityResult");
        switch (requestCode) {
            case RequestCode.TERMINAL_PAYMENT_RESPONSE:
                switch (resultCode) {
                    case PaymentActivity.RESULT_OK:
                        if (Client.isResetPaymentAmount()) {
                            setRemark("");
                            resetAmount();
                        }
                        break;
                }

                break;

            default:

        }
    }
}
