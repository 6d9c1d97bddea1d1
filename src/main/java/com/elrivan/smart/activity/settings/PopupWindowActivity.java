/*
 * Shows the popup_window layout as a screen with no behavior of its own beyond what that layout
 * defines.
 */
package com.elrivan.smart.activity.settings;

import android.app.Activity;
import android.os.Bundle;

import com.elrivan.smart.util.ResourceUtil;

public class PopupWindowActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getResId(this, "layout", "popup_window"));
    }

}
