/*
 * Dismisses the dialog and then finishes RepayCreditCardActivity. No result code is set, so the
 * caller gets the default cancelled result.
 */
package com.elrivan.smart.activity;

import android.content.DialogInterface;

final class RepayCloseListener implements DialogInterface.OnClickListener {
    final RepayCreditCardActivity activity;

    RepayCloseListener(RepayCreditCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        this.activity.finish();
    }
}
