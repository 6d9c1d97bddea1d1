/*
 * Dialog button handler for SwipeCardActivity: it dismisses the dialog, then starts the system
 * wireless settings screen through its action string, leaving the activity open.
 */
package com.elrivan.smart.activity;

import android.content.DialogInterface;
import android.content.Intent;

final class WirelessSettingsListener implements
        android.content.DialogInterface.OnClickListener {

    final SwipeCardActivity activity;

    WirelessSettingsListener(SwipeCardActivity activity) {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.startActivity(new Intent(
                "android.settings.WIRELESS_SETTINGS"));
    }
}
