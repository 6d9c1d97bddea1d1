/*
 * Starts card-reader detection for a phone recharge. It copies the phone number into static
 * AppState fields, takes the amount from cashSum and launches DectectDeviceActivity for a result
 * with request code 100. If the reader check fails, it only asks for the reader to be inserted.
 */
package com.elrivan.smart.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.elrivan.smart.activity.devicecheck.DectectDeviceActivity;
import com.elrivan.smart.config.AppState;

final class PhoneRechargeDeviceClickListener implements DialogInterface.OnClickListener {
    final PhoneRechargeAcitivity activity;

    PhoneRechargeDeviceClickListener(PhoneRechargeAcitivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Goes ahead unless posType equals "Spos" while cardReaderAttached is false;
        // posType must be non-null.
        if (!AppState.posType.equals("Spos") || this.activity.cardReaderAttached) {
            AppState.swipeFrom = "PhoneRechargeAcitivity";
            AppState.rechargePhone = this.activity.phoneNumber;
            Intent intent = new Intent(this.activity, DectectDeviceActivity.class);
            // cashSum must contain "元". For "50元" the index is 2 and the amount is "50"; a string
            // without it gives -1, and substring throws.
            int yuan = this.activity.cashSum.indexOf("元");
            intent.putExtra("amount", this.activity.cashSum.substring(0, yuan));
            intent.putExtra("from", "PhoneRechargeAcitivity");
            this.activity.startActivityForResult(intent, 100);
            return;
        }
        // A null listener on the button just dismisses the alert.
        new AlertDialog.Builder(this.activity).setTitle("提示").setMessage("请插入刷卡器").setPositiveButton("确定", null).show();
    }
}
