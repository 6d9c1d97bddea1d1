package com.elrivan.smart.activity;

import android.content.DialogInterface;

/**
 * Finishes the activity held by its ParentListener owner; the dialog is not dismissed here.
 */
final class ParentFinishListener implements android.content.DialogInterface.OnClickListener {
    
    final ParentListener owner;
    
    ParentFinishListener(ParentListener owner) {
        this.owner = owner;
    }
    
    public final void onClick(DialogInterface dialog, int which) {
        owner.activity.finish();
    }
    
}
