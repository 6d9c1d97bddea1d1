package com.elrivan.smart.activity.shop;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Caches the three views of an address row.
 */
final class AddressViewHolder {

    public TextView addressText;
    public TextView nameText;
    public ImageView editButton;
    final MainMallAddressActivity activity;

    AddressViewHolder(MainMallAddressActivity activity) {
        this.activity = activity;
    }
}
