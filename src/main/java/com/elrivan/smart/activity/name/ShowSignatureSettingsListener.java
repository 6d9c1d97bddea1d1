/*
 * Button handler for ShowSignatureActivity's no-network dialog: it dismisses the dialog and starts
 * the system wireless settings; the button index is ignored and the signature screen stays
 * underneath.
 */
package com.elrivan.smart.activity.name;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

final class ShowSignatureSettingsListener implements DialogInterface.OnClickListener {
	
	final ShowSignatureActivity activity;

	ShowSignatureSettingsListener(ShowSignatureActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    final public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
        this.activity.startActivity(intent);
    }
}
