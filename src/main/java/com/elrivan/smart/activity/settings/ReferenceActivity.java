/*
 * Opens the server page for trancode 199012 in a WebView, passing the phone number stored under
 * PHONENUMBER in the aishua preferences.
 */
package com.elrivan.smart.activity.settings;

import com.elrivan.smart.config.ServerConfig;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.webkit.WebView;

import com.elrivan.smart.util.ResourceUtil;

public class ReferenceActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getResId(this, "layout", "reference"));
        WebView webView = (WebView) findViewById(ResourceUtil.getResId(this, "id", "webview"));
        SharedPreferences sp = getSharedPreferences("aishua", Context.MODE_PRIVATE);
        // When no phone is stored the result is null, and string concatenation then appends the
        // text "null" to the URL.
        String phone = sp.getString("PHONENUMBER", null);
        webView.loadUrl(ServerConfig.url("http://203.0.113.20:8092/Vpm/") + "199012.tran?EPOSFLG=1&phoneNumber="+phone);
    }

}
