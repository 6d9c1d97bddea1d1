package com.elrivan.smart.activity.shop;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Caches the three views of an address row. The byte argument is ignored and only selects the
 * package-visible constructor.
 */
final class AddressViewHolder {

    public TextView addressText;
    public TextView nameText;
    public ImageView editButton;
    final MainMallAddressActivity activity;

    private AddressViewHolder(MainMallAddressActivity activity) {
        this.activity = activity;
    }

    AddressViewHolder(MainMallAddressActivity activity, byte marker) {
        this(activity);
    }
}
