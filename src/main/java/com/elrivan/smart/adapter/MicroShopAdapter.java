/*
 * Shows products as grid cells with an image, a name, a price, and a delete icon visible only
 * while MainMicroShopActivity.isEditing is true. Items are TransactionData objects whose payload
 * BitmapUtil decodes into the image. The context, list and ProductDao are package-visible, so the
 * delete listeners can remove a product from storage and then from the list. Views are cached in a
 * ViewHolder tag, and a null list counts as empty.
 */
package com.elrivan.smart.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrivan.smart.activity.shop.MainMicroShopActivity;
import com.elrivan.smart.data.model.TransactionData;
import com.elrivan.smart.data.remote.ProductDao;
import com.elrivan.smart.util.BitmapUtil;
import com.elrivan.smart.util.ResourceUtil;

import java.util.List;

/**
 * 微店管理适配器
 */
public final class MicroShopAdapter extends BaseAdapter {
    Context context = null;// 上下文
    LayoutInflater inflater = null;// 视图容器

    List items = null;// 存储图片+文字两个参数
    /**
     * Used by DeleteConfirmListener. The list is the caller's own reference, so removals there
     * change the caller's list as well.
     */
    ProductDao productService = new ProductDao();

    public MicroShopAdapter(Context context, List items) {
        this.context = context;
        this.items = items;

    }

    @Override
    public int getCount() {
        // A null list counts as zero items, and getItem then returns null.
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items != null ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View v = convertView;
        // Lookups run only when a cell is first inflated. The holder is stored as the view's tag
        // and read back for recycled cells, so every cell view must carry a ViewHolder tag.
        if (v == null) {
            holder = new ViewHolder();
            // convertView为空的时候初始化convertView。
            v = LayoutInflater.from(context).inflate(ResourceUtil.getResourceId(context.getApplicationContext(), "layout", "main_micro_shop_grid_item"), null);

            holder.titleView = (TextView) v
                    .findViewById(ResourceUtil.getResourceId(context.getApplicationContext(), "id", "product_name"));
            holder.subtitleView = (TextView) v
                    .findViewById(ResourceUtil.getResourceId(context.getApplicationContext(), "id", "product_price"));
            holder.leftIcon = (ImageView) v
                    .findViewById(ResourceUtil.getResourceId(context.getApplicationContext(), "id", "product_image"));
            holder.rightIcon = (ImageView) v
                    .findViewById(ResourceUtil.getResourceId(context.getApplicationContext(), "id", "grid_delete_button"));

            // 下面这个地方很容易忽略，但是却又是实现速度和节约资源一种可行的办法
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }
        TransactionData obj = (TransactionData) items.get(position);
        // For a null item nothing is bound, so a recycled cell keeps what it showed before.
        if (obj == null) {
        } else {

            Bitmap bmp = BitmapUtil.decodeBitmap(obj.getPayload());// 载入本地图片
            // If decoding yields null, the image view keeps its current bitmap.
            if (bmp != null) {
                holder.leftIcon.setImageBitmap(bmp);// 载入本地图片
            }

            holder.titleView.setText(obj.getName());
            String price = obj.getPrice();
            // A missing or empty price displays as ￥100元.
            if (price == null || price.equals("")) {
                price = "100";// 默认价格
            }
            holder.subtitleView.setText("￥" + price + "元");

            // Visibility is recomputed on every bind, so notifyDataSetChanged after toggling
            // isEditing shows or hides every delete icon.
            if (MainMicroShopActivity.isEditing) {
                holder.rightIcon.setVisibility(View.VISIBLE);
            } else {
                holder.rightIcon.setVisibility(View.GONE);
            }

            // A new listener captures the position on each bind, so a recycled cell deletes the
            // item it currently shows.
            holder.rightIcon.setOnClickListener(new DeleteClickListener(this, position));
        }
        return v;
    }

}
