/*
 * Handles a tap on an address row. It stores the TransInfo at the tapped position of
 * activity.addresses as the application session, then starts MainMallDealActivity with
 * FLAG_ACTIVITY_CLEAR_TOP, so if that screen is already in the task, the activities above it are
 * closed.
 */
package com.elrivan.smart.activity.shop;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.elrivan.smart.MyApplication;
import com.elrivan.smart.data.model.TransInfo;

final class AddressItemClickListener implements AdapterView.OnItemClickListener {

    final MainMallAddressActivity activity;


    AddressItemClickListener(MainMallAddressActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {

        MyApplication.setSession((TransInfo) activity.addresses.get(position) );
        Intent intent = new Intent();
        intent.setClass(activity.getApplicationContext(), MainMallDealActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }
}
