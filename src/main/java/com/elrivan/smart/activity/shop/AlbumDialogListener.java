package com.elrivan.smart.activity.shop;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;

/**
 * Album choice of the picture-source dialog. Lets the user pick a picture with request code 0;
 * onActivityResult then crops the returned URI.
 */
final class AlbumDialogListener implements DialogInterface.OnClickListener {

    final MainMicroShopAddGoodsActivity activity;

    AlbumDialogListener(MainMicroShopAddGoodsActivity activity) {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, 0);
    }
}
