/*
 * Opens MainMicroGoodDetailActivity for the tapped item, putting the element of activity.goods at
 * that position into a Bundle under "data" as a Serializable. Unlike the address listeners, it
 * sets no intent flags.
 */
package com.elrivan.smart.activity.shop;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import java.io.Serializable;

public final class GoodsItemClickListener implements
        android.widget.AdapterView.OnItemClickListener {

    final MainMicroShopActivity activity;

    public GoodsItemClickListener(MainMicroShopActivity activity) {
        this.activity = activity;
    }

    public final void onItemClick(AdapterView parent, View view, int position, long id) {

        Intent intent = new Intent(activity.getApplicationContext(), MainMicroGoodDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", (Serializable) activity.goods.get(position));
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }
}
