/*
 * Launch screen: onCreate starts the location client, reads the app name and the isCheckVersion
 * string resource. If that is "true" and a network is up, CheckVersionTask runs with the current
 * version and an UpdateManager. Otherwise a runnable posted to WelcomeHandler after 1 second sends
 * message 1, which opens the guide on first run or the login screen and finishes this one.
 * onResume refreshes the static networkAvailable flag, and onPause and onResume forward to
 * JPushInterface.
 */
package com.elrivan.smart.activity.name;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.baidu.location.e;
import com.baidu.location.k;
import com.elrivan.smart.async.CheckVersionTask;
import com.elrivan.smart.config.AppState;
import com.elrivan.smart.device.BaiduLocationListener;
import com.elrivan.smart.util.NetworkUtil;
import com.elrivan.smart.util.ResourceUtil;
import com.elrivan.smart.util.UpdateManager;

public class WelcomeActivity extends Activity {
	
	/**
	 * Created on the main thread with the activity, so posted runnables and message 1 run there.
	 */
	Handler handler = new WelcomeHandler(this);
	/**
	 * Static and refreshed on every onResume, so other classes can read it without an instance.
	 */
	public static boolean networkAvailable;


    public final void openFirstScreen() {
    	SharedPreferences sp = this.getSharedPreferences("aishua", MODE_PRIVATE);
        // The "first" flag in the aishua preferences defaults to true, so a fresh install goes to
        // GuideActivity; this method only reads it.
        boolean isFirst = sp.getBoolean("first", true);
        if(isFirst) {
            this.startActivity(new Intent(WelcomeActivity.this, GuideActivity.class));

        } else {
            this.startActivity(new Intent(WelcomeActivity.this, LoginActivity.class));
        }
        // Finishing removes the welcome screen, so Back from the next screen doesn't return here.
        this.finish();
    }

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		AppState.locationHelper = new BaiduLocationListener();
		AppState.locationClient = new e(this.getApplicationContext());
		k option = new k();
		option.a();
		option.b();
		option.c();
		// Both coordinates start as the text "0.0" on each launch, before the client is configured
		// and started.
		AppState.longitude = "0.0";
		AppState.latitude = "0.0";
		AppState.locationClient.a(option);
		AppState.locationClient.b(AppState.locationHelper);
		AppState.locationClient.b();
		
		
		this.setContentView(ResourceUtil.getResId(this, "layout", "welcome"));
        AppState.appName = this.getString(
        		ResourceUtil.getResId(this.getApplication(), "string", "app_name"));
        
        String isCheckVer =  this.getString(
        		ResourceUtil.getResId(this.getApplication(), "string", "isCheckVersion"));
        Log.i("WelcomeActivity", "isCheckVer = "+isCheckVer);
        final  boolean isEffective;
        // Any value other than exactly "true", e.g. "TRUE" or "false", skips the version check.
        if(isCheckVer.equals("true")) {
            isEffective = true;
        } else {
            isEffective = false;
        }
        if(isEffective) {
        	UpdateManager updateManager = new UpdateManager(this, "welcomeActivity");
        	String curVersion = updateManager.getCurrentVersion();
            boolean isNetworkAvailable =  NetworkUtil.isNetworkAvailable(this);
            if(isNetworkAvailable) {
                // String.valueOf returns the version string as is, or "null" if getCurrentVersion
                // gave null.
                new CheckVersionTask(this, String.valueOf(curVersion), updateManager).execute();

            }else {
                // With no network the check is skipped and the next screen opens after 1 second,
                // as when checking is off.
                this.handler.postDelayed(new WelcomeRetryRunnable(this), 1000);

            }

        } else {
            this.handler.postDelayed(new WelcomeDelayRunnable(this), 1000);
        }
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		networkAvailable = NetworkUtil.isNetworkAvailable(this);
		JPushInterface.onResume(this);
		
	}

}
