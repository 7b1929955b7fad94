/*
 * Shows and hides an indeterminate, blocking progress dialog for one Context. Each open first
 * closes the dialog this object holds, so repeated opens replace the dialog on screen rather than
 * stacking new ones.
 */
package com.jalsarex.module.Dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

public class LoadingDialog {
    Context context;
    Dialog dialog = null;
    private String _message = "Loading ...";

    public LoadingDialog(Context context) {
        this.context = context;
        dialog = new ProgressDialog(context);
    }

    public void open(String message) {
        // Dismissing before the reference is overwritten matters: otherwise the old dialog would
        // stay visible with nothing left to close it.
        close();
        try {
            // Any failure while showing is swallowed and the caller is not told.
            dialog = ProgressDialog.show(context, "", message, true);
        } catch(Exception ex) {

        }
    }

    public void setMessage(String message){
        _message = message;
    }

    /**
     * Uses the stored message, which is "Loading ..." until setMessage changes it.
     */
    public void open() {
        open(_message);
    }

    public void close() {
        try {
            if (dialog == null)
                return;

            if (!dialog.isShowing())
                return;

            dialog.dismiss();
        } catch(Exception ex) {

        }
    }
}
