/*
 * Opens SmallTicketAcitivity for a daybook row. It reads the log number that DaybookAdapter stored
 * as the clicked button's tag, puts it in the extras under the key "logoNo", and starts the
 * activity from the adapter's activity.
 */
package com.elrivan.smart.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.elrivan.smart.activity.SmallTicketAcitivity;

final class LogNoClickListener implements View.OnClickListener {

    final DaybookAdapter adapter;

    LogNoClickListener(final DaybookAdapter adapter) {
        super();
        this.adapter = adapter;
    }

    public final void onClick(final View v) {

        // A row whose LOGNO is null leaves a null tag, and toString then throws
        // NullPointerException.
        String logNo = v.getTag().toString();
        Intent i = new Intent();
        i.setClass(this.adapter.activity, SmallTicketAcitivity.class);

        Bundle bundle = new Bundle();
        bundle.putString("logoNo", logNo);
        i.putExtras(bundle);
        this.adapter.activity.startActivity(i);

    }
}
