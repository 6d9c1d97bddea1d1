package com.elrivan.smart.activity.shop;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrivan.smart.data.model.TransactionData;
import com.elrivan.smart.util.BitmapUtil;

/**
 * Shows one product of the micro shop, passed as the Serializable extra "data": its picture, name
 * and price.
 */
public class MainMicroGoodDetailActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TransactionData product = (TransactionData) getIntent().getSerializableExtra("data");

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(20, 20, 20, 20);

        ImageView image = new ImageView(this);
        Bitmap bitmap = BitmapUtil.decodeBitmap(product.getPayload());
        if (bitmap != null) {
            image.setImageBitmap(bitmap);
        }
        layout.addView(image);

        TextView name = new TextView(this);
        name.setText(product.getSerialNo());
        name.setTextSize(20);
        layout.addView(name);

        TextView price = new TextView(this);
        price.setText("￥" + product.getRemark() + "元");
        layout.addView(price);

        setContentView(layout);
    }
}
