/*
 * Builds the settings screen in onActivityCreated: it sets the title, hides the activity's left
 * button, then fills the payment section and the device section. The payment buttons show the
 * stored surcharge rate and open the surcharge and change-password screens by storing the new
 * fragment in activity.fragment and displaying it. The device button gathers device details into
 * an HTML string shown in a dialog. The developer area is set up only when Config.DEBUG is on and
 * is hidden otherwise.
 */
package com.jalsarex.papay.NavgationFragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalsarex.module.Client;
import com.jalsarex.module.Config;
import com.jalsarex.module.Sunmi.Printer;
import com.jalsarex.module.Util.Device;
import com.jalsarex.papay.R;

import java.util.HashMap;

public class SettingFragment extends NavigationFragment {
    Spinner sprLanguage;
    Button btnChangePassword, btnAccountInfo, btnSurcharge, btnDevice;
    Button btnTest;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.setting_telsanix, container, false);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTtitle(lang("Setting"));
        activity.btnLeft.setVisibility(View.GONE);

        TextView labelSetting = activity.findViewById(R.id.label_setting);
        labelSetting.setText(lang("Setting"));

        sectionPayment();
        sectionDevice();

        if (Config.DEBUG) {
            debug();
        } else {
            View devArea = activity.findViewById(R.id.dev_area);
            devArea.setVisibility(View.GONE);
        }
    }

    private void sectionPayment(){
        View area = activity.findViewById(R.id.payment_area);
        area.setVisibility(View.VISIBLE);
        TextView label = activity.findViewById(R.id.label_payment_setting);
        label.setText(lang("Payment Setting"));

        btnSurcharge = activity.findViewById(R.id.btn_subcharge);
        // The label shows the current rate, e.g. "Surcharge: 1.5%" for a rate of 1.5; it is read
        // once when the screen is built, so a saved rate shows up only after the screen is built
        // again.
        btnSurcharge.setText(lang("Surcharge") + ": " + Client.getSurchargeRate()+"%");
        btnSurcharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replaces this screen in the container; SettingSurchargeFragment comes back by
                // creating a fresh SettingFragment, which reads the rate again.
                activity.fragment = new SettingSurchargeFragment();
                activity.fragment.display();
            }
        });
        btnChangePassword = activity.findViewById(R.id.btn_change_password);
        btnChangePassword.setText(lang("Change password"));
        btnChangePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.fragment = new ChangePasswordFragment();
                activity.fragment.display();
            }
        });
    }
    private void sectionDevice(){
        TextView label = activity.findViewById(R.id.label_device);
        label.setText(lang("Device"));

        btnDevice = activity.findViewById(R.id.btn_device_information);
        btnDevice.setText(lang("Device Information"));
        btnDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds an HTML fragment with one paragraph per device detail and passes it as
                // the dialog message.
                String message="";
                message+= "<p>Brand: "+ Device.getDeviceBrand()+"</p>";
                message+= "<p>Model: "+ Device.getDeviceModel()+"</p>";
                message+= "<p>SN: "+ Device.getSertalNumber()+"</p>";
                message+= "<p>Device Version: "+ Device.getDeviceVersion()+"</p>";
                message+= "<p>OS Version: "+ Device.getOSVersion()+"</p>";
                message+= "<p>APP Version: "+ Device.getAppVersion()+"</p>";
                message+= "<p>Language: "+ Device.getLanguage()+"</p>";


                activity.popupDialog.normalDialog(lang("Device"), message);
            }
        });
    }


    /**
     * Runs only when Config.DEBUG is on; if printer initialisation throws a RemoteException, the
     * stack trace is printed and the test button gets no listener.
     */
    private void debug(){

        btnTest = activity.findViewById(R.id.btn_test);
        btnTest.setText(lang("Test"));
        try {

            Printer.init(activity);
            btnTest.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });

        }catch (RemoteException ex){
            ex.printStackTrace();
        }

    }

    /**
     * Fills the language spinner with three display names, and the map pairs each name with a
     * locale code; sprLanguage must already be bound before this runs.
     */
    private void setLanguageList(){
        HashMap<String ,String> languages = new HashMap<>();
        languages.put("English", "EN");
        languages.put("繁體中文", "zh_HK");
        languages.put("简体中文", "zh_CN");
        String[] strLanguage = new String[] { "English", "繁體中文", "简体中文"};
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(activity, R.layout.spinner_language, strLanguage) {
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View mView = super.getDropDownView(position, convertView, parent);
                TextView mTextView = (TextView) mView;

                // Alternate the row background colour
                if (position % 2 == 1) {
                    mTextView.setBackgroundColor(Color.parseColor("#FFF9A600"));
                } else {
                    mTextView.setBackgroundColor(Color.parseColor("#FFE49200"));
                }
                return mView;
            }
        };
        sprLanguage.setPrompt(lang("Please select language"));
        spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_language);
        sprLanguage.setAdapter(spinnerArrayAdapter);
    }

    /**
     * Page identifier for this screen.
     */
    public String pageName(){
        return "settings.view";
    }
}
