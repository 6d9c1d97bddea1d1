package com.elrivan.smart.activity.shop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elrivan.smart.MyApplication;
import com.elrivan.smart.data.model.ReceiptInfo;
import com.elrivan.smart.data.model.TransInfo;
import com.elrivan.smart.util.ResourceUtil;

import java.util.List;

/**
 * The order: the delivery address chosen for this session, the lines in the cart and their total.
 * Choosing an address opens MainMallAddressActivity, which comes back here with CLEAR_TOP, so this
 * screen is created again and shows the new address.
 */
public class MainMallDealActivity extends Activity {

    public void chooseAddressClick(View view) {
        startActivity(new Intent(this, MainMallAddressActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getResourceId(this, "layout", "main_mall_deal_layout"));

        TextView addressText = (TextView) findViewById(ResourceUtil.getResourceId(this, "id", "deal_address"));
        TransInfo address = MyApplication.getSession();
        if (address.getName() == null) {
            addressText.setText("请选择收货地址");
        } else {
            addressText.setText(address.getName() + " , " + address.getPhone() + "\n" + address.getAddress());
        }

        List orders = MyApplication.getCachedItems();
        ListView list = (ListView) findViewById(ResourceUtil.getResourceId(this, "id", "deal_list"));
        list.setAdapter(new DealAdapter(this, this, orders));

        // Each line costs as DealAdapter shows it: amount times the unit price.
        int total = 0;
        for (Object order : orders) {
            total += ((ReceiptInfo) order).getAmount() * Integer.valueOf(((ReceiptInfo) order).getPrice());
        }
        ((TextView) findViewById(ResourceUtil.getResourceId(this, "id", "deal_total"))).setText("合计：￥" + total + "元");
    }
}
