/*
 * Dismisses the dialog on a button press; MyAccountActivity stays open and none of its state
 * changes.
 */
package com.elrivan.smart.activity;

import android.content.DialogInterface;

final class MyAccountDismissListener implements DialogInterface.OnClickListener {
    final MyAccountActivity activity;

    MyAccountDismissListener(MyAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
