/*
 * Edits the surcharge rate: onResume shows the current rate from Client in a text field, and wires
 * a tap on the background to hide the keyboard, Cancel to go back and Save to _save. _save parses
 * the field, rejects negative values, rounds to two decimals and stores the result as a string
 * under surcharge_rate in the session preferences. Back and Cancel both replace this screen with a
 * new SettingFragment.
 */
package com.jalsarex.papay.NavgationFragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsarex.module.Client;
import com.jalsarex.module.Util.SessionManager;
import com.jalsarex.papay.R;

public class SettingSurchargeFragment extends NavigationFragment {
    private Button btnCancel, btnSave;
    private EditText editSurcharge;

    @Override
    public void onBackPressed() {
        close();
    }

    /**
     * Builds a fresh SettingFragment rather than popping a back stack, so the settings screen
     * reads the rate again.
     */
    private void close() {
        activity.fragment = new SettingFragment();
        activity.fragment.display();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.setting_surcharge, container, false);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        setTtitle(lang("Setting"));
        activity.btnLeft.setVisibility(View.GONE);

        TextView labelSurcharge = activity.findViewById(R.id.label_surcharge_setting);
        labelSurcharge.setText(lang("Your surcharge rate"));

        editSurcharge = activity.findViewById(R.id.edit_surcharge);
        editSurcharge.setText(Client.getSurchargeRate().toString());

        LinearLayout layout = activity.findViewById(R.id.setting_surcharge);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard(editSurcharge);
            }
        });

        btnCancel = activity.findViewById(R.id.btn_cancel);
        btnCancel.setText(lang("Cancel"));
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel keeps the stored rate and goes back to the settings.
                hideSoftKeyboard(editSurcharge);
                close();
            }
        });

        btnSave = activity.findViewById(R.id.btn_save);
        btnSave.setText(lang("Save"));
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _save();
            }
        });
    }

    private void _save(){
        activity.loadingDialog.open();
        try {
            double surchargeRate;
            SharedPreferences.Editor editor = SessionManager.instance().edit();
            // An empty field counts as 0; text that is not a number throws a
            // NumberFormatException, which the catch reports.
            Double surcharge = Double.parseDouble(editSurcharge.length() > 0 ? editSurcharge.getText().toString() : "0.00");
            if (surcharge < 0) {
                // Returning here still runs the finally block, so the loading dialog is closed.
                activity.popupDialog.errorDialog("Surcharge rate can not be negative");
                return;
            }
            // Rounds to two decimals through whole hundredths, e.g. 1.256 becomes 125.6, is
            // rounded to 126 and is stored as 1.26.
            long cents = Math.round(surcharge * 100);
            surchargeRate = Double.valueOf(cents) / 100;
            editor.putString("surcharge_rate", Double.valueOf(surchargeRate).toString());
            // The write is applied in the background, and the screen stays open after a save.
            editor.apply();
            hideSoftKeyboard(editSurcharge);
        } catch (NumberFormatException e) {
            activity.popupDialog.errorDialog("Invalid input surcharge rate number");
        } finally {
            activity.loadingDialog.close();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
}
