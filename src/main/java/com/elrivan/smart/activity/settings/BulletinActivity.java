/*
 * Loads the bulletin page from the server into a WebView and covers each page load with a
 * half-transparent, non-cancelable progress dialog. onPageStarted creates and shows a dialog in
 * the shared progressDialog field and onPageFinished dismisses it, so the field refers to the
 * dialog of the latest load.
 */
package com.elrivan.smart.activity.settings;

import com.elrivan.smart.config.ServerConfig;
import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elrivan.smart.util.ResourceUtil;

public class BulletinActivity extends Activity {

	ProgressDialog progressDialog;
	
    public void back(View view) {
    	finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getResId(this, "layout", "bulletin"));
        WebView webView = (WebView) findViewById(ResourceUtil.getResId(this, "id", "webview"));
        // The page is trancode 199023 on the base returned by ServerConfig.url, with EPOSFLG=1 as
        // its query.
        webView.loadUrl(ServerConfig.url("http://203.0.113.20:8092/Vpm/") + "199023.tran?EPOSFLG=1");
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                // Closes the dialog that the matching onPageStarted showed.
                progressDialog.dismiss();
                super.onPageFinished(view, url);
            }
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // A redirect starts the page again: the earlier dialog goes before the new one.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                progressDialog = new ProgressDialog(BulletinActivity.this);
                progressDialog.setMessage("请稍候...");
                progressDialog.setCancelable(false);
                Window window = progressDialog.getWindow();
                WindowManager.LayoutParams lp = window.getAttributes();
                // An alpha of 0.5 makes the whole dialog window half transparent, so the page
                // stays partly visible behind it.
                lp.alpha = 0.5f;
                window.setAttributes(lp);
                progressDialog.show();
                super.onPageStarted(view, url, favicon);
            }
        });
    }

}
