package com.elrivan.smart.activity.shop;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.elrivan.smart.data.model.TransInfo;
import com.elrivan.smart.data.remote.MallAddressDao;
import com.elrivan.smart.util.ResourceUtil;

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

        setContentView(ResourceUtil.getResourceId(this, "layout", "main_mall_address_edit_layout"));
        nameEdit = (EditText) findViewById(ResourceUtil.getResourceId(this, "id", "address_edit_name"));
        addressEdit = (EditText) findViewById(ResourceUtil.getResourceId(this, "id", "address_edit_detail"));
        phoneEdit = (EditText) findViewById(ResourceUtil.getResourceId(this, "id", "address_edit_phone"));

        TextView title = (TextView) findViewById(ResourceUtil.getResourceId(this, "id", "address_edit_title"));
        title.setText(editingAddress == null ? "新增地址" : "编辑地址");
        if (editingAddress != null) {
            nameEdit.setText(editingAddress.getName());
            addressEdit.setText(editingAddress.getAddress());
            phoneEdit.setText(editingAddress.getPhone());
            findViewById(ResourceUtil.getResourceId(this, "id", "address_edit_delete")).setVisibility(View.VISIBLE);
        }
    }

    public void deleteClick(View view) {
        new AlertDialog.Builder(this).setMessage("是否删除该地址？")
                .setPositiveButton("确定", new DeleteConfirmListener(this))
                .setNegativeButton("取消", new CancelDialogListener(this))
                .show();
    }

    public void saveClick(View view) {
        TransInfo address = new TransInfo();
        address.setName(nameEdit.getText().toString().trim());
        address.setAddress(addressEdit.getText().toString().trim());
        address.setPhone(phoneEdit.getText().toString().trim());
        if (address.getName().equals("") || address.getAddress().equals("") || address.getPhone().equals("")) {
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
