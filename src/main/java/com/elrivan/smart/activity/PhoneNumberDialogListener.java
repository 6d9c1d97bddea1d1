/*
 * Opens a second dialog from a button of an earlier one. It inflates a layout holding an input
 * field and wires confirm to PhoneNumberConfirmListener and cancel to ParentFinishListener, with
 * this listener as owner of both.
 */
package com.elrivan.smart.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.elrivan.smart.util.ResourceUtil;

final class PhoneNumberDialogListener implements DialogInterface.OnClickListener {
    final ResultOfDealActivity activity;

    PhoneNumberDialogListener(ResultOfDealActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this.activity);
        // Resource ids are resolved from type and name strings through ResourceUtil rather than R
        // constants, and the layout is inflated with no parent.
        LinearLayout layout = (LinearLayout) ((LayoutInflater) this.activity.getSystemService("layout_inflater")).inflate(ResourceUtil.getResId(this.activity, "layout", "dailog_view"), null);
        dialog.setView(layout);
        // This same EditText instance goes to the confirm listener, which reads it when confirm is
        // clicked.
        EditText editText = (EditText) layout.findViewById(ResourceUtil.getResId(this.activity, "id", "dialogText"));
        dialog.setTitle("请输入手机号");
        dialog.setPositiveButton("确定", new PhoneNumberConfirmListener(this, editText));
        dialog.setNegativeButton("取消", new ParentFinishListener(this));
        dialog.show();
    }
}
