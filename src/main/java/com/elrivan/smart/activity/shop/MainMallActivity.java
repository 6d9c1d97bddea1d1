package com.elrivan.smart.activity.shop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elrivan.smart.MyApplication;
import com.elrivan.smart.data.model.ReceiptInfo;
import com.elrivan.smart.data.model.TransactionData;
import com.elrivan.smart.data.remote.ProductDao;
import com.elrivan.smart.util.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The mall: lists the shop's products. Tapping one puts one more of it in the cart (the
 * application's cached items, one ReceiptInfo per product) while a "+1" flies to the order button;
 * when it lands the count beside the button goes up. The order button opens MainMallDealActivity.
 */
public class MainMallActivity extends Activity implements AdapterView.OnItemClickListener {

    /** Items put in the cart on this screen. */
    int orderCount = 0;
    /** Shows orderCount; hidden until the first item lands. */
    TextView orderAmountText = null;

    private List goods = null;
    private View rootLayout = null;
    private View orderButton = null;
    private View flyingView = null;

    public void orderClick(View view) {
        startActivity(new Intent(this, MainMallDealActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every visit to the mall starts with an empty cart.
        MyApplication.setCachedItems(new ArrayList());
        goods = new ProductDao().queryProducts();

        setContentView(ResourceUtil.getResourceId(this, "layout", "main_mall_layout"));
        rootLayout = findViewById(ResourceUtil.getResourceId(this, "id", "mall_root"));
        orderButton = findViewById(ResourceUtil.getResourceId(this, "id", "mall_order_button"));
        orderAmountText = (TextView) findViewById(ResourceUtil.getResourceId(this, "id", "mall_order_amount"));
        flyingView = findViewById(ResourceUtil.getResourceId(this, "id", "mall_flying"));

        List<String> names = new ArrayList<String>();
        for (Object item : goods) {
            TransactionData product = (TransactionData) item;
            names.add(product.getName() + "    ￥" + product.getPrice() + "元");
        }
        ListView list = (ListView) findViewById(ResourceUtil.getResourceId(this, "id", "mall_goods_list"));
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        TransactionData product = (TransactionData) goods.get(position);
        List cart = MyApplication.getCachedItems();
        ReceiptInfo line = null;
        for (Object item : cart) {
            if (product.getName().equals(((ReceiptInfo) item).getName())) {
                line = (ReceiptInfo) item;
            }
        }
        if (line == null) {
            line = new ReceiptInfo();
            line.setName(product.getName());
            line.setPrice(product.getPrice());
            cart.add(line);
        }
        line.setAmount(line.getAmount() + 1);

        // From the tapped row to the order button, in rootLayout's coordinates.
        int[] root = new int[2];
        int[] from = new int[2];
        int[] to = new int[2];
        rootLayout.getLocationInWindow(root);
        view.getLocationInWindow(from);
        orderButton.getLocationInWindow(to);
        TranslateAnimation animation = new TranslateAnimation(from[0] - root[0], to[0] - root[0],
                from[1] - root[1], to[1] - root[1]);
        animation.setDuration(600);
        animation.setAnimationListener(new CounterAnimationListener(this, flyingView));
        // A view that is GONE is not drawn, so its animation would never run.
        flyingView.setVisibility(View.VISIBLE);
        flyingView.startAnimation(animation);
    }
}
