/*
 * Closes the dialog and opens the system wireless settings screen.
 */
package com.elrivan.smart.activity;

import android.content.DialogInterface;
import android.content.Intent;

final class TransferWirelessSettingsListener implements DialogInterface.OnClickListener {
    final TransferActivity activity;

    TransferWirelessSettingsListener(TransferActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // The activity is not finished, so it stays underneath and is shown again when the user
        // leaves settings.
        this.activity.startActivity(new Intent("android.settings.WIRELESS_SETTINGS"));
    }
}
