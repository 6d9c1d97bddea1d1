/*
 * Handles the confirm button of the phone-number prompt that PhoneNumberDialogListener builds. It
 * reads the typed number and checks it with PhoneValidator. For a valid number it starts
 * SendTicketToPhoneTask with the owner activity's logNo. The owner reference gives access to the
 * ResultOfDealActivity that the toasts and the task need.
 */
package com.elrivan.smart.activity;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import com.elrivan.smart.async.SendTicketToPhoneTask;
import com.elrivan.smart.util.PhoneValidator;

final class PhoneNumberConfirmListener implements DialogInterface.OnClickListener {
    final PhoneNumberDialogListener owner;
    private final EditText phoneInput;

    PhoneNumberConfirmListener(PhoneNumberDialogListener dialogListener, EditText editText) {
        this.owner = dialogListener;
        this.phoneInput = editText;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The text is read when the button is pressed, not when the dialog was built, so it holds
        // the final input.
        String phoneNumber = this.phoneInput.getText().toString();
        // Empty input and an invalid number each get their own short toast;
        // only a valid number goes on.
        if (phoneNumber.equals("")) {
            Toast.makeText(this.owner.activity, "请输入手机号", Toast.LENGTH_SHORT).show();
        } else if (!PhoneValidator.isValid(phoneNumber)) {
            Toast.makeText(this.owner.activity, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
        } else {
            new SendTicketToPhoneTask(this.owner.activity, this.owner.activity.logNo, phoneNumber).execute(new Void[0]);
        }
    }
}
