/*
 * Handles the cancel button of a dialog on the address edit screen. It only dismisses the dialog
 * and leaves the address unchanged.
 */
package com.elrivan.smart.activity.shop;

import android.content.DialogInterface;

final class CancelDialogListener implements DialogInterface.OnClickListener {

    final MainMallAddressEditActivity activity;

    CancelDialogListener(MainMallAddressEditActivity activity) {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
    }
}
