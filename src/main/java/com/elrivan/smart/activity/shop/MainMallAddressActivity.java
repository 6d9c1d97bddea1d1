package com.elrivan.smart.activity.shop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.elrivan.smart.data.remote.MallAddressDao;
import com.elrivan.smart.util.ResourceUtil;

import java.util.List;

/**
 * The stored delivery addresses. Tapping one chooses it for the order, its edit icon opens
 * MainMallAddressEditActivity with it, and "新增地址" opens that screen empty.
 */
public class MainMallAddressActivity extends Activity {

    /** Read once here; the edit screen comes back with CLEAR_TOP, which reads it again. */
    List addresses = null;

    public void addAddressClick(View view) {
        startActivity(new Intent(this, MainMallAddressEditActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addresses = new MallAddressDao().queryAddresses();

        setContentView(ResourceUtil.getResourceId(this, "layout", "main_mall_address_layout"));

        ListView list = (ListView) findViewById(ResourceUtil.getResourceId(this, "id", "address_list"));
        list.setAdapter(new AddressAdapter(this, this, addresses));
        list.setOnItemClickListener(new AddressItemClickListener(this));
    }
}
