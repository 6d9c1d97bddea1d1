package com.elrivan.smart.activity;

import android.content.DialogInterface;

final class SwipeCardOptionListener implements
        android.content.DialogInterface.OnClickListener {

    final SwipeCardActivity activity;
    private final String[] options;

    SwipeCardOptionListener(SwipeCardActivity activity, String[] options) {
        this.activity = activity;
        this.options = options;
    }

    /**
     * which is the tapped item index and must be within options. The chosen string is passed to
     * startDeal.
     */
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.startDeal(options[which]);
    }
}
