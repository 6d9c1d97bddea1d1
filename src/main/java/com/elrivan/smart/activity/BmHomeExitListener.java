package com.elrivan.smart.activity;

import android.content.DialogInterface;

final class BmHomeExitListener implements DialogInterface.OnClickListener {
    final BmHomeActivity activity;

    BmHomeExitListener(BmHomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // -1 equals Activity.RESULT_OK, reported to the caller before this screen finishes.
        this.activity.setResult(-1);
        this.activity.finish();
    }
}
