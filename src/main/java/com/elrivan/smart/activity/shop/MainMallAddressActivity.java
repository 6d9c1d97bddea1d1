package com.elrivan.smart.activity.shop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elrivan.smart.data.remote.MallAddressDao;

import java.util.List;

/**
 * The stored delivery addresses. Tapping one chooses it for the order, its edit icon opens
 * MainMallAddressEditActivity with it, and "新增地址" opens that screen empty.
 */
public class MainMallAddressActivity extends Activity {

    /** Read once here; the edit screen comes back with CLEAR_TOP, which reads it again. */
    List addresses = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addresses = new MallAddressDao().queryAddresses();

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);

        TextView title = new TextView(this);
        title.setText("收货地址");
        title.setTextSize(20);
        title.setPadding(20, 20, 20, 20);
        layout.addView(title);

        ListView list = new ListView(this);
        list.setAdapter(new AddressAdapter(this, this, addresses));
        list.setOnItemClickListener(new AddressItemClickListener(this));
        layout.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        Button addButton = new Button(this);
        addButton.setText("新增地址");
        addButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(MainMallAddressActivity.this, MainMallAddressEditActivity.class));
            }
        });
        layout.addView(addButton);

        setContentView(layout);
    }
}
