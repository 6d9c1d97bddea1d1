package com.elrivan.smart.activity.shop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;

import com.elrivan.smart.adapter.MicroShopAdapter;
import com.elrivan.smart.data.remote.ProductDao;
import com.elrivan.smart.util.ResourceUtil;

import java.util.List;

/**
 * The micro shop: a grid of the stored products. "编辑" switches on the delete icons, "添加商品"
 * opens MainMicroShopAddGoodsActivity, and tapping a product opens its detail screen.
 */
public class MainMicroShopActivity extends Activity {

    /**
     * Shows the delete icon on every product. Each new screen starts with it off.
     */
    public static boolean isEditing = false;

    List goods = null;
    private MicroShopAdapter adapter = null;

    public void editClick(View view) {
        isEditing = !isEditing;
        ((Button) view).setText(isEditing ? "完成" : "编辑");
        adapter.notifyDataSetChanged();
    }

    public void addGoodsClick(View view) {
        startActivity(new Intent(this, MainMicroShopAddGoodsActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isEditing = false;
        // Read once here. Adding a product comes back with CLEAR_TOP, which creates this screen
        // again and so reads the new list.
        goods = new ProductDao().queryProducts();

        setContentView(ResourceUtil.getResourceId(this, "layout", "main_micro_shop_layout"));

        GridView grid = (GridView) findViewById(ResourceUtil.getResourceId(this, "id", "micro_shop_grid"));
        adapter = new MicroShopAdapter(this, goods);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new GoodsItemClickListener(this));
    }
}
