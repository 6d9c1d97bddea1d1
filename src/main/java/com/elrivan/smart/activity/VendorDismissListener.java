/*
 * Dismisses the dialog on a button press; VendorActivity stays open and none of its state changes.
 */
package com.elrivan.smart.activity;

import android.content.DialogInterface;

final class VendorDismissListener implements DialogInterface.OnClickListener {
    final VendorActivity activity;

    VendorDismissListener(VendorActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
