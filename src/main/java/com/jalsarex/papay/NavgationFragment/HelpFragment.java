/*
 * Shows a help screen with two hotline rows. It sets translated labels and fixed display numbers,
 * and makes a tap on each row start a phone call to the matching number. A call only starts when
 * Permission.checkPermission reports CALL_PHONE as granted; otherwise the tap does nothing here.
 * Back navigation returns to SettingFragment.
 */
package com.jalsarex.papay.NavgationFragment;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalsarex.module.Util.System.Permission;
import com.jalsarex.papay.R;

public class HelpFragment extends NavigationFragment {

    private RelativeLayout btnAlipayHotline, btnPaPayHotline;
    private Button btnSave;

    @Override
    public void onBackPressed() {
        close();
    }

    private void close() {
        // Sets activity.fragment before display, the same hand-off the other navigation fragments
        // use.
        activity.fragment = new SettingFragment();
        activity.fragment.display();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.setting_help, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((TextView) activity.findViewById(R.id.label_hotline_alipay)).setText(activity.lang("Alipay hotline"));
        ((TextView) activity.findViewById(R.id.label_hotline_alipay2)).setText("+852 5555 0101");
        ((TextView) activity.findViewById(R.id.label_hotline_papay)).setText(activity.lang("PA Pay App technical hotline"));
        ((TextView) activity.findViewById(R.id.label_hotline_papay2)).setText("+852 5555 0102");

        btnAlipayHotline = (RelativeLayout) activity.findViewById(R.id.btn_alipay_hotline);
        btnAlipayHotline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_CALL places the call directly, with no dialer confirmation, which is why
                // it is guarded by the CALL_PHONE permission check.
                if(Permission.checkPermission(Manifest.permission.CALL_PHONE)) {
                    // This tel: number must stay in step with the text shown in
                    // label_hotline_alipay2.
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:+852 5555 0101"));
                    activity.startActivity(intent);
                }
            }
        });

        btnPaPayHotline = (RelativeLayout) activity.findViewById(R.id.btn_papay_hotline);
        btnPaPayHotline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(Permission.checkPermission(Manifest.permission.CALL_PHONE)) {
                    // This tel: number must stay in step with the text shown in
                    // label_hotline_papay2.
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:+852 5555 0102"));
                    activity.startActivity(intent);
                }
            }
        });

    }
}
