/*
 * Dismisses the Dialog captured at construction when a View is clicked, since a View click passes
 * no DialogInterface to close.
 */
package com.elrivan.smart.activity;

import android.app.Dialog;
import android.view.View;

final class RepayDismissListener implements View.OnClickListener {
    final RepayCreditCardActivity activity;
    private final Dialog dialog;

    RepayDismissListener(RepayCreditCardActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        this.dialog.dismiss();
    }
}
