/*
 * Takes the product from the launching intent, lays out the detail screen, then fills its three
 * views; the picture is decoded from the product's payload with BitmapUtil.
 */
package com.elrivan.smart.activity.shop;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrivan.smart.data.model.TransactionData;
import com.elrivan.smart.util.BitmapUtil;
import com.elrivan.smart.util.ResourceUtil;

/**
 * Shows one product of the micro shop, passed as the Serializable extra "data": its picture, name
 * and price.
 */
public class MainMicroGoodDetailActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires the "data" extra; without it product is null and the getPayload call below
        // throws.
        TransactionData product = (TransactionData) getIntent().getSerializableExtra("data");

        // Must come before the findViewById calls, which look up views in this layout.
        setContentView(ResourceUtil.getResourceId(this, "layout", "main_micro_good_detail_layout"));

        Bitmap bitmap = BitmapUtil.decodeBitmap(product.getPayload());
        // When the payload gives no bitmap, the image view keeps what the layout gives it; a price
        // of 12 reads as ￥12元.
        if (bitmap != null) {
            ((ImageView) findViewById(ResourceUtil.getResourceId(this, "id", "good_detail_image"))).setImageBitmap(bitmap);
        }
        ((TextView) findViewById(ResourceUtil.getResourceId(this, "id", "good_detail_name"))).setText(product.getName());
        ((TextView) findViewById(ResourceUtil.getResourceId(this, "id", "good_detail_price"))).setText("￥" + product.getPrice() + "元");
    }
}
