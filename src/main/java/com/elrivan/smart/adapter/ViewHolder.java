/*
 * Groups a row's title, subtitle, left icon and right icon.
 */
package com.elrivan.smart.adapter;

import android.widget.ImageView;
import android.widget.TextView;

final class ViewHolder {
    TextView titleView;
    TextView subtitleView;
    ImageView leftIcon;
    ImageView rightIcon;
}
