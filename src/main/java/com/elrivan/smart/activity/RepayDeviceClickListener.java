/*
 * Starts card-reader detection for a credit-card repayment. It copies the card number and phone
 * into static AppState fields and launches DectectDeviceActivity with the amount and origin, using
 * request code 100. Otherwise it only asks for the reader to be inserted.
 */
package com.elrivan.smart.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.elrivan.smart.activity.devicecheck.DectectDeviceActivity;
import com.elrivan.smart.config.AppState;

final class RepayDeviceClickListener implements DialogInterface.OnClickListener {
    final RepayCreditCardActivity activity;

    RepayDeviceClickListener(RepayCreditCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Goes ahead unless posType equals "Spos" while cardReaderAttached is false;
        // posType must be non-null.
        if (!AppState.posType.equals("Spos") || this.activity.cardReaderAttached) {
            // swipeFrom and the repay fields are written before the launch, so they hold this
            // flow's values once DectectDeviceActivity starts.
            AppState.swipeFrom = "RepayCreditCardActivity";
            AppState.repayCardNo = this.activity.cardNo;
            AppState.repayPhone = this.activity.phoneNumber;
            Intent intent = new Intent(this.activity, DectectDeviceActivity.class);
            // cashAmount is passed as it is; unlike the phone recharge flow, nothing is stripped
            // from it.
            intent.putExtra("amount", this.activity.cashAmount);
            intent.putExtra("from", "RepayCreditCardActivity");
            this.activity.startActivityForResult(intent, 100);
            return;
        }
        // This is the only path when the check fails: AppState is left unchanged and no activity
        // starts.
        new AlertDialog.Builder(this.activity).setTitle("提示").setMessage("请插入刷卡器").setPositiveButton("确定", null).show();
    }
}
