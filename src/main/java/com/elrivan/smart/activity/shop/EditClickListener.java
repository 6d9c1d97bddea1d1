/*
 * Opens MainMallAddressEditActivity for the address at the position captured when the row was
 * bound, passing it as the Serializable extra "data". The cast throws ClassCastException if that
 * element is not Serializable. CLEAR_TOP closes any activities above an existing instance of that
 * screen.
 */
package com.elrivan.smart.activity.shop;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import java.io.Serializable;

final class EditClickListener implements View.OnClickListener {

    final AddressAdapter adapter;
    private final int position;

    EditClickListener(AddressAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    public final void onClick(View view) {
        Intent intent = new Intent(adapter.activity.getApplicationContext(), MainMallAddressEditActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", (Serializable) adapter.addresses.get(position));
        intent.putExtras(bundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        adapter.activity.startActivity(intent);
    }
}
