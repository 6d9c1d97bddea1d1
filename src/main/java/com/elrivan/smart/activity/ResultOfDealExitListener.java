/*
 * Dialog button handler that finishes ResultOfDealActivity whichever button is pressed, without
 * calling dismiss on the dialog itself.
 */
package com.elrivan.smart.activity;

import android.content.DialogInterface;

final class ResultOfDealExitListener implements android.content.DialogInterface.OnClickListener {

    final ResultOfDealActivity activity;
    
    ResultOfDealExitListener(ResultOfDealActivity activity) {
        this.activity = activity;
    }
    
    public final void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
    
}
