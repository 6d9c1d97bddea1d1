/*
 * Dialog button handler for AccountBlanaceActivity: any button first dismisses the dialog, then
 * finishes the activity, so the dialog does not outlive its window.
 */
package com.elrivan.smart.activity;

import android.content.DialogInterface;

final class AccountBalanceExitListener implements DialogInterface.OnClickListener {
    
    final AccountBlanaceActivity activity;
    
    AccountBalanceExitListener(AccountBlanaceActivity activity) {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.finish();
    }
    
}
