/*
 * Dismisses the dialog and finishes PhoneRechargeAcitivity, the same as
 * PhoneRechargeCloseListener, with no result code set.
 */
package com.elrivan.smart.activity;

import android.content.DialogInterface;

final class PhoneRechargeExitListener implements DialogInterface.OnClickListener {
    final PhoneRechargeAcitivity activity;

    PhoneRechargeExitListener(PhoneRechargeAcitivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        this.activity.finish();
    }
}
