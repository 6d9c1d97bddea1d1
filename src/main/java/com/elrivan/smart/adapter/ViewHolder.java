package com.elrivan.smart.adapter;

import android.widget.ImageView;
import android.widget.TextView;

final class ViewHolder {
    TextView titleView;
    TextView subtitleView;
    ImageView leftIcon;
    ImageView rightIcon;

    private ViewHolder() {
    }

    /**
     * The byte argument is ignored and only leads to the private constructor.
     */
    ViewHolder(byte unused) {
        this();
    }
}
