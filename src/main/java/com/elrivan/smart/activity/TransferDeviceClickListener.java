/*
 * Starts card-reader detection for a transfer. It copies the transfer's card, phone, payee and
 * payer names and identity details into static AppState fields, then launches
 * DectectDeviceActivity with the amount and origin for a result with request code 100. When the
 * reader check fails it only shows an alert.
 */
package com.elrivan.smart.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.elrivan.smart.activity.devicecheck.DectectDeviceActivity;
import com.elrivan.smart.config.AppState;

final class TransferDeviceClickListener implements DialogInterface.OnClickListener {
    final TransferActivity activity;

    TransferDeviceClickListener(TransferActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Goes on to device detection unless posType equals "Spos" while cardReaderAttached is
        // false; then only an alert shows. posType must be non-null, as equals is called on
        // it.
        if (!AppState.posType.equals("Spos") || this.activity.cardReaderAttached) {
            // All seven transfer fields are written before the launch, so they hold this
            // transfer's values once DectectDeviceActivity starts; any field left over from an
            // earlier flow is overwritten.
            AppState.swipeFrom = "TransferActivity";
            AppState.transferCardNo = this.activity.cardNo;
            AppState.transferPhone = this.activity.phoneNumber;
            AppState.transferInName = this.activity.inUserName;
            AppState.transferOutName = this.activity.outUserName;
            AppState.transferIdNumber = this.activity.idNumber;
            AppState.transferIdTypeName = this.activity.idTypeName;
            // The id type's code goes into transferIdType, while its display name goes into
            // transferIdTypeName.
            AppState.transferIdType = this.activity.idTypeCode;
            Intent intent = new Intent(this.activity, DectectDeviceActivity.class);
            // cashSum is passed whole, with no unit stripped as in the phone recharge flow.
            intent.putExtra("amount", this.activity.cashSum);
            intent.putExtra("from", "TransferActivity");
            this.activity.startActivityForResult(intent, 100);
            return;
        }
        // On this path AppState is left unchanged, no activity starts, and a null button listener
        // simply dismisses the alert.
        new AlertDialog.Builder(this.activity).setTitle("提示").setMessage("请插入刷卡器").setPositiveButton("确定", null).show();
    }
}
