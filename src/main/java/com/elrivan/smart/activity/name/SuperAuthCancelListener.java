/*
 * Button handler for SuperAuthActivity2's failure dialog: it dismisses the dialog, sets
 * RESULT_CANCELED with an intent naming SuperAuthActivity1 and finishes, so the agreement page
 * stays open.
 */
package com.elrivan.smart.activity.name;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

final class SuperAuthCancelListener implements DialogInterface.OnClickListener {
	
	final SuperAuthActivity2 activity;

	SuperAuthCancelListener(SuperAuthActivity2 activity) {
        super();
        this.activity = activity;
    }

    @Override
    final public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        Intent in = new Intent(this.activity, SuperAuthActivity1.class);
        this.activity.setResult(Activity.RESULT_CANCELED, in);
        this.activity.finish();
    }
}
