/*
 * View click handler that only dismisses the dialog it was built with; TransferActivity wires it
 * to the help dialog's button, and onClick touches only the dialog, not the stored activity.
 */
package com.elrivan.smart.activity;

import android.app.Dialog;
import android.view.View;

final class DialogDismissListener implements View.OnClickListener {
    
    final TransferActivity activity;
    private final Dialog dialog;
    
    DialogDismissListener(TransferActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    public final void onClick(View v) {
        dialog.dismiss();
    }
    
}
