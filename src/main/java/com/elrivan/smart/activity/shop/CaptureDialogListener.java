/*
 * Handles the camera choice of the image source dialog. It makes sure the image folder exists,
 * names a new JPEG after the current time, and asks a camera app to write the photo there with
 * request code 1.
 */
package com.elrivan.smart.activity.shop;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

final class CaptureDialogListener implements DialogInterface.OnClickListener {

    final MainMicroShopAddGoodsActivity activity;

    CaptureDialogListener(MainMicroShopAddGoodsActivity activity) {
        this.activity = activity;
    }



    public final void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
        activity.imageDir = new File(activity.imageDirPath);
        if (!activity.imageDir.exists())
            activity.imageDir.mkdirs();

        // The name has one-second resolution, so two captures within the same second get the same
        // name and the later one overwrites the file.
        String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        String fileName = timeStamp + ".jpg";
        activity.imageFile = new File(activity.imageDirPath, fileName);
        // This is plain concatenation, so it forms a valid path only because imageDirPath ends
        // with a slash.
        activity.imageFilePath = activity.imageDirPath + fileName;
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        intent.putExtra("output", Uri.fromFile(activity.imageFile));
        activity.startActivityForResult(intent, 1);


    }



}
