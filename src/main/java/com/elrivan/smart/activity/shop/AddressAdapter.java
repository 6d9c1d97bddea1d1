/*
 * Shows a list of TransInfo addresses in a list view, inflating rows from the
 * item_main_mall_address layout and reusing them through an AddressViewHolder kept as each row's
 * tag. Each bound row gets a new EditClickListener holding its position, which reads this
 * adapter's activity and addresses fields to open the edit screen.
 */
package com.elrivan.smart.activity.shop;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrivan.smart.data.model.TransInfo;
import com.elrivan.smart.util.ResourceUtil;

import java.util.List;

final class AddressAdapter extends BaseAdapter {

    Context context = null;
    List addresses = null;
    final MainMallAddressActivity activity;

    public AddressAdapter(MainMallAddressActivity activity, Context context,
                          List addresses) {
        this.activity = activity;
        this.context = context;
        this.addresses = addresses;
    }

    /**
     * A null list gives 0 rows, so the list view never calls getView, which indexes addresses
     * without a null check.
     */
    public int getCount() {
        if (addresses != null)
            return addresses.size();
        return 0;
    }

    public Object getItem(int position) {
        Object item = null;
        if (addresses != null)
            item = addresses.get(position);
        return item;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View view, ViewGroup parent) {
        AddressViewHolder holder;
        View itemView;
        // A null view means there is no recycled row to reuse. The layout is inflated and the
        // three child views are looked up once, and the holder is stored in the tag.
        if (view == null) {
            holder = new AddressViewHolder(activity);
            itemView = LayoutInflater.from(context).inflate(ResourceUtil.getResourceId(context.getApplicationContext(), "layout", "item_main_mall_address"), null);
            holder.addressText = (TextView) itemView.findViewById(ResourceUtil.getResourceId(context.getApplicationContext(), "id", "detail_address_text"));
            holder.nameText = (TextView) itemView.findViewById(ResourceUtil.getResourceId(context.getApplicationContext(), "id", "user_name_text"));
            holder.editButton = (ImageView) itemView.findViewById(ResourceUtil.getResourceId(context.getApplicationContext(), "id", "mall_address_edit"));
            itemView.setTag(holder);
        } else {
            itemView = view;
            holder = (AddressViewHolder) itemView.getTag();
        }
        TransInfo address = (TransInfo) addresses.get(position);
       if (address != null) {
            // The view held as nameText shows the address, and addressText shows the name and
            // phone joined with " , ".
            holder.nameText.setText(address.getAddress());
            holder.addressText.setText(address.getName() + " , " + address.getPhone());
        }
        // This is set on every bind, not only at inflation, so a recycled row's button opens the
        // address now at this position and not the one the row first showed.
        holder.editButton.setOnClickListener(new EditClickListener(this, position));
        return itemView;
    }
}
