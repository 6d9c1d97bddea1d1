package com.elrivan.smart.activity.shop;

import android.widget.TextView;

/**
 * Caches the name, amount and price views of an order row.
 */
final class DealViewHolder {

    public TextView nameText;
    public TextView amountText;
    public TextView priceText;
    final MainMallDealActivity activity;

    DealViewHolder(MainMallDealActivity activity) {
        this.activity = activity;
    }
}
