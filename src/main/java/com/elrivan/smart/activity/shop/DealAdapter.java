/*
 * Shows ReceiptInfo order lines in a list view, inflating item_main_mall_order rows and reusing
 * them through a DealViewHolder kept in each row's tag. Each row shows the product name, the
 * quantity and a line total computed from quantity and unit price.
 */
package com.elrivan.smart.activity.shop;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elrivan.smart.data.model.ReceiptInfo;
import com.elrivan.smart.util.ResourceUtil;

import java.util.List;

final class DealAdapter extends BaseAdapter {

    Context context = null;
    List orders = null;
    final MainMallDealActivity activity;

    public DealAdapter(MainMallDealActivity activity, Context context,
                       List orders) {
        this.activity = activity;
        this.context = context;
        this.orders = orders;
    }

    public int getCount() {
        if (orders != null)
            return orders.size();
        else
            return 0;
    }

    public Object getItem(int position) {
        Object item = null;
        if (orders != null)
            item = orders.get(position);
        return item;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View inputView, ViewGroup parent) {
        DealViewHolder holder = null;
        View outputView = null;
        // The row is inflated and its three text views are looked up only for a new row. A
        // recycled row brings its holder in the tag.
        if (inputView == null) {
            holder = new DealViewHolder(activity);
            outputView = LayoutInflater.from(context).inflate(ResourceUtil.getResourceId(
                    context.getApplicationContext(), "layout", "item_main_mall_order"), null);
            holder.nameText = (TextView)outputView.findViewById(
                    ResourceUtil.getResourceId(context.getApplicationContext(), "id", "product_name"));
            holder.amountText = (TextView)outputView.findViewById(
                    ResourceUtil.getResourceId(context.getApplicationContext(), "id", "product_amount"));
            holder.priceText = (TextView)outputView.findViewById(
                    ResourceUtil.getResourceId(context.getApplicationContext(), "id", "product_price"));
            outputView.setTag(holder);
        } else {
            outputView = inputView;
            holder = (DealViewHolder)outputView.getTag();
        }
        ReceiptInfo order = (ReceiptInfo)orders.get(position);
        // For a null entry, a recycled row keeps the previous order's texts.
        if (order != null) {
            holder.nameText.setText(order.getName());
            int amount = order.getAmount();
            holder.amountText.setText(String.valueOf(amount));
            // The line total is the quantity times the price string parsed as an integer, e.g.
            // amount 3 and price "25" give "75". A price that is null or not a whole number, such
            // as "2.5", makes Integer.valueOf throw NumberFormatException.
            String price = String.valueOf(amount * Integer.valueOf(order.getPrice()));
            holder.priceText.setText(price);
        }
        return outputView;
    }
}
