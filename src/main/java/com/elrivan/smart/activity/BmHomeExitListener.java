/*
 * Closes the dialog and ends BmHomeActivity, reporting success to whatever started it.
 */
package com.elrivan.smart.activity;

import android.app.Activity;
import android.content.DialogInterface;

final class BmHomeExitListener implements DialogInterface.OnClickListener {
    final BmHomeActivity activity;

    BmHomeExitListener(BmHomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // The result is set before finish so that it goes out with the finished activity.
        this.activity.setResult(Activity.RESULT_OK);
        this.activity.finish();
    }
}
