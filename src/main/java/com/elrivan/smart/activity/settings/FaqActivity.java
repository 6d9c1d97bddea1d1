/*
 * Shows a server help page, chosen by the "Trancode" extra, in a WebView with JavaScript enabled.
 * The trancode decides both the title and the URL, and a progress dialog held in the shared
 * progressDialog field covers each page load, shown in onPageStarted and dismissed in
 * onPageFinished. Callers must pass the extra; ManageActivity passes "200132".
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
import android.widget.TextView;

import com.elrivan.smart.util.ResourceUtil;
import com.elrivan.smart.util.UserSession;

public class FaqActivity extends Activity {

    ProgressDialog progressDialog;
	private TextView titleText;
    
    public void back(View view) {
    	finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState); 
        Bundle bundle = getIntent().getExtras();
        // The extras bundle and the Trancode string are used without checks, so a launch without
        // them fails here.
        String tranCode = bundle.getString("Trancode");

        setContentView(ResourceUtil.getResId(this, "layout", "faq"));
        titleText = (TextView)findViewById(ResourceUtil.getResId(this, "id", "faq_title"));
        WebView webView = (WebView) findViewById(ResourceUtil.getResId(this, "id", "webview"));
		webView.getSettings().setJavaScriptEnabled(true);
        // "帮助" (Help) is the default title; only trancode 200132 replaces it.
        titleText.setText("帮助");
        
        // Trancode 300134 also sends the session phone number as PHONENUMBER. For example "200132"
        // gets the title "常见问题" (FAQ) and the URL base plus "200132.tran?EPOSFLG=1".
        if(tranCode.equals("300134")){
        	webView.loadUrl(ServerConfig.url("http://203.0.113.20:8092/Vpm/")+tranCode+".tran?EPOSFLG=1&&PHONENUMBER="+UserSession.getInstance().getPhoneNumber());
		}else{
			if(tranCode.equals("200132")){
				titleText.setText("常见问题");
			}
			webView.loadUrl(ServerConfig.url("http://203.0.113.20:8092/Vpm/")+tranCode+".tran?EPOSFLG=1");
		}
        webView.setWebViewClient(new WebViewClient(){	
            @Override
            public void onPageFinished(WebView view, String url) {
                // Closes the dialog shown by the matching onPageStarted.
                progressDialog.dismiss();
                super.onPageFinished(view, url);
            }
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // A redirect starts the page again: the earlier dialog goes before the new one.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                progressDialog = new ProgressDialog(FaqActivity.this);
                progressDialog.setMessage("请稍候...");
                progressDialog.setCancelable(false);
                Window window = progressDialog.getWindow();
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.alpha = 0.5f;
                window.setAttributes(lp);
                progressDialog.show();
                super.onPageStarted(view, url, favicon);
            }
        });
    }


}
