package com.elrivan.smart.activity.shop;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elrivan.smart.data.model.TransInfo;
import com.elrivan.smart.data.remote.MallAddressDao;

/**
 * Adds a delivery address, or changes or deletes the one passed as the Serializable extra "data".
 * Both end by going back to the address list.
 */
public class MainMallAddressEditActivity extends Activity {

    MallAddressDao addressDao = null;
    /** The address being changed; null when a new one is added. */
    TransInfo editingAddress = null;

    private EditText nameEdit = null;
    private EditText addressEdit = null;
    private EditText phoneEdit = null;

    /**
     * Back to the address list. CLEAR_TOP closes this screen and creates the list again, so it
     * shows the change.
     */
    void openAddressList() {
        Intent intent = new Intent(getApplicationContext(), MainMallAddressActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addressDao = new MallAddressDao();
        editingAddress = (TransInfo) getIntent().getSerializableExtra("data");

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);

        TextView title = new TextView(this);
        title.setText(editingAddress == null ? "新增地址" : "编辑地址");
        title.setTextSize(20);
        title.setPadding(20, 20, 20, 20);
        layout.addView(title);

        nameEdit = new EditText(this);
        nameEdit.setHint("收货人");
        layout.addView(nameEdit);
        addressEdit = new EditText(this);
        addressEdit.setHint("详细地址");
        layout.addView(addressEdit);
        phoneEdit = new EditText(this);
        phoneEdit.setHint("手机号码");
        phoneEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        layout.addView(phoneEdit);
        if (editingAddress != null) {
            nameEdit.setText(editingAddress.getName());
            addressEdit.setText(editingAddress.getNumber());
            phoneEdit.setText(editingAddress.getNote());
        }

        Button saveButton = new Button(this);
        saveButton.setText("保存");
        saveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                save();
            }
        });
        layout.addView(saveButton);

        if (editingAddress != null) {
            Button deleteButton = new Button(this);
            deleteButton.setText("删除");
            deleteButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    new AlertDialog.Builder(MainMallAddressEditActivity.this).setMessage("是否删除该地址？")
                            .setPositiveButton("确定", new DeleteConfirmListener(MainMallAddressEditActivity.this))
                            .setNegativeButton("取消", new CancelDialogListener(MainMallAddressEditActivity.this))
                            .show();
                }
            });
            layout.addView(deleteButton);
        }

        setContentView(layout);
    }

    private void save() {
        TransInfo address = new TransInfo();
        address.setName(nameEdit.getText().toString().trim());
        address.setNumber(addressEdit.getText().toString().trim());
        address.setNote(phoneEdit.getText().toString().trim());
        if (address.getName().equals("") || address.getNumber().equals("") || address.getNote().equals("")) {
            Toast.makeText(this, "请将信息填写完整", Toast.LENGTH_SHORT).show();
            return;
        }
        // The DAO finds rows by all three values, so a changed address is stored as the old row
        // deleted and a new row inserted.
        if (editingAddress != null) {
            addressDao.deleteAddress(editingAddress);
        }
        if (addressDao.insertAddress(address, false)) {
            openAddressList();
        } else {
            Toast.makeText(this, "保存失败，请重试~", Toast.LENGTH_SHORT).show();
        }
    }
}
