package com.elrivan.smart.activity.shop;

import android.widget.TextView;

/**
 * Caches the name, amount and price views of an order row. The byte argument only selects the
 * package-visible constructor.
 */
final class DealViewHolder {

    public TextView nameText;
    public TextView amountText;
    public TextView priceText;
    final MainMallDealActivity activity;

    private DealViewHolder(MainMallDealActivity activity) {
        this.activity = activity;
    }

    DealViewHolder(MainMallDealActivity activity, byte marker) {
        this(activity);
    }
}
