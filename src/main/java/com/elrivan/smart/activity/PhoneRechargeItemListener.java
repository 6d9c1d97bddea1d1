/*
 * Copies the chosen list entry into cashSumText and closes the list dialog.
 */
package com.elrivan.smart.activity;

import android.content.DialogInterface;

final class PhoneRechargeItemListener implements DialogInterface.OnClickListener {
    final PhoneRechargeAcitivity activity;
    private final CharSequence[] items;

    PhoneRechargeItemListener(PhoneRechargeAcitivity activity, CharSequence[] items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public final void onClick(DialogInterface dialog, int item) {
        // item is the clicked position, so items must be the same array, in the same order, that
        // the dialog lists. Picking index 2 of {"30元","50元","100元"} shows "100元".
        this.activity.cashSumText.setText(this.items[item].toString());
        dialog.dismiss();
    }
}
