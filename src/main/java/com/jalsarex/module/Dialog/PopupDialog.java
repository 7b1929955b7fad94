/*
 * Reuses one message dialog built from the dialog_normal layout for error, success and normal
 * messages, each with its own title background colour. Every kind sets that colour and then calls
 * showDialog, which translates the title and the message through the activity, renders both as
 * HTML and attaches the button listener. close hides the dialog and calls reset, which inflates
 * the layout again and restores the defaults. So setOnClick, setBtnText and setDisableCancel must
 * be called again after each close, before the next show.
 */
package com.jalsarex.module.Dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.jalsarex.module.Language.Language;
import com.jalsarex.papay.BaseActivity;

import nz.co.telsanix.R;

public class PopupDialog {
    public Dialog dialog;
    private TextView textMessage,textTitle;
    private Button btnOK;
    private View.OnClickListener onClick;
    private  BaseActivity  activity;

    public PopupDialog(BaseActivity mActivity) {
        activity = mActivity;
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        reset();
    }
    public void reset(){
        dialog.setCancelable(true);
        // Setting the content view again replaces the old views, so the view fields must be
        // fetched again below; older references would point at views no longer shown.
        dialog.setContentView(R.layout.dialog_normal);

        textMessage = (TextView) dialog.findViewById(R.id.message);
        textTitle =  (TextView) dialog.findViewById(R.id.title);
        btnOK = (Button) dialog.findViewById(R.id.btn_dialog);
        Language lang = Language.init();
        setBtnText(lang.text("OK"));
        // With the listener cleared, the next show uses defaultOnClick unless setOnClick is called
        // again first.
        onClick = null;
    }

    public void setBtnText(String text) {
        this.btnOK.setText(text);
    }

    private void showDialog(String title, String message) {
        String translated_title = activity.lang(title);
        String translated_message = activity.lang(message);
        textMessage.setText(Html.fromHtml(translated_message));
        textTitle.setText(Html.fromHtml(translated_title));
        if (onClick != null) {
            btnOK.setOnClickListener(onClick);
        } else {
            btnOK.setOnClickListener(defaultOnClick);
        }
        // Nothing is shown while the activity is finishing, so no dialog window is attached to an
        // activity that is going away.
        if (!activity.isFinishing()) {
            dialog.show();
        }
    }

    public void setOnClick(View.OnClickListener onClick) {
        this.onClick = onClick;
    }

    public void errorDialog(String title, String message) {
        textTitle.setBackgroundColor(Color.parseColor("#c9302c"));
        showDialog(title, message);
    }

    public void errorDialog(String message) {
        // The single text becomes the title and the message is empty: errorDialog("Failed") shows
        // the title "Failed" and a blank body.
        errorDialog(message, "");
    }

    public void successDialog(String title, String message) {
        textTitle.setBackgroundColor(Color.parseColor("#39A331"));
        showDialog(title, message);
    }

    public void successDialog(String message) {
        successDialog(message, "");
    }

    public void normalDialog(String title, String message) {
        textTitle.setBackgroundColor(Color.parseColor("#286090"));
        showDialog(title, message);
    }

    public void normalDialog(String message) {
        normalDialog(message, "");
    }

    public void close() {
        // hide keeps the Dialog object for reuse, unlike dismiss; reset then returns it to its
        // default state.
        dialog.hide();
        reset();
    }

    public void setDisableCancel(){
        dialog.setCancelable(false);
    }

    /**
     * When no listener was set, the button closes the dialog, and that also resets it.
     */
    private final View.OnClickListener defaultOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            close();
        }
    };
}
