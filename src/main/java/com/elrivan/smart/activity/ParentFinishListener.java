package com.elrivan.smart.activity;

import android.content.DialogInterface;

/**
 * Finishes the activity held by its PhoneNumberDialogListener owner; the dialog is not dismissed
 * here.
 */
final class ParentFinishListener implements android.content.DialogInterface.OnClickListener {
    
    final PhoneNumberDialogListener owner;
    
    ParentFinishListener(PhoneNumberDialogListener owner) {
        this.owner = owner;
    }
    
    public final void onClick(DialogInterface dialog, int which) {
        owner.activity.finish();
    }
    
}
