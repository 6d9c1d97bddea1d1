package com.elrivan.smart.activity.shop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elrivan.smart.MyApplication;
import com.elrivan.smart.data.model.TransInfo;

/**
 * The order: the delivery address chosen for this session and the lines in the cart. Choosing an
 * address opens MainMallAddressActivity, which comes back here with CLEAR_TOP, so this screen is
 * created again and shows the new address.
 */
public class MainMallDealActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);

        TextView title = new TextView(this);
        title.setText("确认订单");
        title.setTextSize(20);
        title.setPadding(20, 20, 20, 20);
        layout.addView(title);

        TextView addressText = new TextView(this);
        addressText.setPadding(20, 10, 20, 10);
        TransInfo address = MyApplication.getSession();
        if (address.getName() == null) {
            addressText.setText("请选择收货地址");
        } else {
            addressText.setText(address.getName() + " , " + address.getNote() + "\n" + address.getNumber());
        }
        layout.addView(addressText);

        Button addressButton = new Button(this);
        addressButton.setText("选择收货地址");
        addressButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(MainMallDealActivity.this, MainMallAddressActivity.class));
            }
        });
        layout.addView(addressButton);

        ListView list = new ListView(this);
        list.setAdapter(new DealAdapter(this, this, MyApplication.getCachedItems()));
        layout.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        setContentView(layout);
    }
}
