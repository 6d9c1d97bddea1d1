/*
 * Dismisses the Dialog captured at construction when a View is clicked. The dialog reference is
 * needed because a View click passes no DialogInterface.
 */
package com.elrivan.smart.activity;

import android.app.Dialog;
import android.view.View;

final class PhoneRechargeDismissListener implements View.OnClickListener {
    final PhoneRechargeAcitivity activity;
    private final Dialog dialog;

    PhoneRechargeDismissListener(PhoneRechargeAcitivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        this.dialog.dismiss();
    }
}
