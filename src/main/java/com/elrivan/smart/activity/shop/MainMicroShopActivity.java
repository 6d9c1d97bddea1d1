package com.elrivan.smart.activity.shop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrivan.smart.adapter.MicroShopAdapter;
import com.elrivan.smart.data.remote.ProductDao;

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
    private Button editButton = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isEditing = false;
        // Read once here. Adding a product comes back with CLEAR_TOP, which creates this screen
        // again and so reads the new list.
        goods = new ProductDao().queryProducts();

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);

        TextView title = new TextView(this);
        title.setText("我的微店");
        title.setTextSize(20);
        title.setPadding(20, 20, 20, 20);
        layout.addView(title);

        LinearLayout buttons = new LinearLayout(this);
        editButton = new Button(this);
        editButton.setText("编辑");
        editButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isEditing = !isEditing;
                editButton.setText(isEditing ? "完成" : "编辑");
                adapter.notifyDataSetChanged();
            }
        });
        buttons.addView(editButton);
        Button addButton = new Button(this);
        addButton.setText("添加商品");
        addButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(MainMicroShopActivity.this, MainMicroShopAddGoodsActivity.class));
            }
        });
        buttons.addView(addButton);
        layout.addView(buttons);

        GridView grid = new GridView(this);
        grid.setNumColumns(2);
        adapter = new MicroShopAdapter(this, goods);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new GoodsItemClickListener(this));
        layout.addView(grid, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        setContentView(layout);
    }
}
