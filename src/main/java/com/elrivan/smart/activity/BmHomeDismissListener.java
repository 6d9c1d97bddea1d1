/*
 * Closes the dialog it is attached to when a button is pressed, leaving BmHomeActivity open and
 * its state untouched.
 */
package com.elrivan.smart.activity;

import android.content.DialogInterface;

final class BmHomeDismissListener implements DialogInterface.OnClickListener {
    final BmHomeActivity activity;

    BmHomeDismissListener(BmHomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
