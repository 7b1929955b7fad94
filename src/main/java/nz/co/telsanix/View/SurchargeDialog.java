/*
 * Dialog that lets the user add a tip of 0–20 percent to the terminal amount before charging. Each
 * tip button writes the chosen fraction into the activity's shared gratuity field and then calls
 * displayAmount. displayAmount recomputes the total and stores it in amount. The Charge button
 * validates that stored total and, if it is in range, closes the dialog and passes the total to
 * the activity's scanner. Because gratuity lives on the activity, a value chosen earlier is still
 * in effect the next time the dialog opens.
 */
package nz.co.telsanix.View;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.jalsarex.module.Common;
import com.jalsarex.papay.TerminalActivity;

import nz.co.telsanix.R;

public class SurchargeDialog extends Dialog {

    TerminalActivity activity;
    TextView txtAmountOrigin;
    TextView txtGratuity;
    TextView txtAmount;
    TextView txtCurrency;
    Button btnAdd0;
    Button btnAdd5;
    Button btnAdd10;
    Button btnAdd15;
    Button btnAdd20;
    Button btnCharge;

    /**
     * Holds the total including tip, not the base amount; after onCreate it always reflects the
     * last displayAmount call.
     */
    Double amount = 0.00;

    public SurchargeDialog(TerminalActivity activity) {
        super(activity);
        this.activity = activity;
        // This base amount is replaced by displayAmount at the end of onCreate, so it only matters
        // if Charge could fire before that.
        this.amount = activity.getAmount();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.surcharge);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        txtAmountOrigin = (TextView) findViewById(R.id.txt_amount_origin);
        txtGratuity = (TextView) findViewById(R.id.txt_gratuity);
        txtAmount = (TextView) findViewById(R.id.txt_amount);
        txtCurrency = (TextView) findViewById(R.id.txt_currency);

        String currency = "NZD";
        txtCurrency.setText(currency);

        txtAmountOrigin.setText(Common.amountFormat(activity.getAmount()));

        btnAdd0 = (Button) findViewById(R.id.btn_add_0);
        btnAdd0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.gratuity = 0.00;
                displayAmount();
            }
        });
        btnAdd5 = (Button) findViewById(R.id.btn_add_5);
        btnAdd5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.gratuity = 0.05;
                displayAmount();
            }
        });
        btnAdd10 = (Button) findViewById(R.id.btn_add_10);
        btnAdd10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.gratuity = 0.10;
                displayAmount();
            }
        });
        btnAdd15 = (Button) findViewById(R.id.btn_add_15);
        btnAdd15.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.gratuity = 0.15;
                displayAmount();
            }
        });
        btnAdd20 = (Button) findViewById(R.id.btn_add_20);
        btnAdd20.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.gratuity = 0.20;
                displayAmount();
            }
        });
        btnCharge = (Button) findViewById(R.id.btn_charge);
        btnCharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The charge is rejected below one cent and above TerminalActivity.MAX_AMOUNT;
                // only a total between them dismisses the dialog and opens the scanner.
                if (amount<0.01){
                    activity.popupDialog.errorDialog("Fail", String.format(activity.lang("Please input %s"), activity.lang("Payment Amount")));
                }else if (amount > TerminalActivity.MAX_AMOUNT){
                    activity.popupDialog.errorDialog("Fail", "Exceeded amount limit");
                }else {
                    dismiss();
                    activity.openScanner(amount);
                }
            }
        });
        displayAmount();
    }

    /**
     * The gratuity label shows the fraction passed through amountFormat, not a currency value.
     * Example: a base of 20.00 with 0.15 chosen gives 20.00 × 1.15 = 23.00, which is stored in
     * amount and shown as the total.
     */
    public void displayAmount(){
        txtGratuity.setText(Common.amountFormat(activity.gratuity));
        // Gratuity is a fraction of the original amount
        amount = activity.getAmount() * ( activity.gratuity +  1.00);
        txtAmount.setText(Common.amountFormat(amount));
    }
}
