/*
 * Handles the confirm button for deleting the address being edited. After dismissing the dialog,
 * it asks addressDao to delete activity.editingAddress. If that returns true it goes back to the
 * address list; otherwise it shows a toast asking the user to retry.
 */
package com.elrivan.smart.activity.shop;

import android.content.DialogInterface;
import android.widget.Toast;

final class DeleteConfirmListener implements
        android.content.DialogInterface.OnClickListener {

    final MainMallAddressEditActivity activity;

    DeleteConfirmListener(MainMallAddressEditActivity activity) {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
       if(activity.addressDao.deleteAddress(activity.editingAddress)){
            activity.openAddressList();
        } else {
            Toast.makeText(activity.getApplicationContext(), "删除失败，请重试~", Toast.LENGTH_SHORT).show();
        }
    }
}
