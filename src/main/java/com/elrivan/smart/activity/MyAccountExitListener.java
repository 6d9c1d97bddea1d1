/*
 * Closes the dialog and then finishes MyAccountActivity; unlike the home screen's exit, it sets no
 * result code before finishing.
 */
package com.elrivan.smart.activity;

import android.content.DialogInterface;

final class MyAccountExitListener implements DialogInterface.OnClickListener {
    final MyAccountActivity activity;

    MyAccountExitListener(MyAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        this.activity.finish();
    }
}
