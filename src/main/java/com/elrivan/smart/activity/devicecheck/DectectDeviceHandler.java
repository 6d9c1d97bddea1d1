/*
 * Turns messages sent to DectectDeviceActivity's main-thread handler into screen changes. Most
 * messages carry a status string in obj, while an Spos swipe arrives as what 2 with a Map. Plug
 * and unplug events swap layouts and restart or reset detection. Swipe events open
 * InputPwdActivity for a result, with a request code per reader type. The fixed error strings, or
 * what 9, show a toast and close the activity.
 */
package com.elrivan.smart.activity.devicecheck;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.elrivan.smart.card.Icc55DataThread;
import com.elrivan.smart.config.AppState;
import com.elrivan.smart.util.ResourceUtil;

import java.util.Map;

final class DectectDeviceHandler extends Handler {
		
		final DectectDeviceActivity activity;
		
		DectectDeviceHandler(DectectDeviceActivity activity){
			super();
			this.activity = activity;
		}
		
		public final void handleMessage(Message msg) {

			Log.i("DectectDeviceActivity", "handler  back = " + msg.obj);
			
			// Null or empty obj is dropped before any branch. Each later branch compares
			// obj.toString() with a fixed string, so the first match in this chain wins.
			if(msg.obj==null || "".equals(msg.obj.toString()))return;

			if ("OnDeviceUnPresent".equals(msg.obj.toString())) {
				activity.resetDetecting();
				activity.setContentView(ResourceUtil.getIdentifier(activity, "layout", "connect_phone"));
			} 
			else if ("OnDeviceUnPlug".equals(msg.obj.toString())) {
				activity.resetDetecting();
				activity.setContentView(ResourceUtil.getIdentifier(activity, "layout", "connect_phone"));
			} 
			else if ("OnDevicePlug".equals(msg.obj.toString())) {
				// The detect_device layout is set before detection restarts and the animations run
				// on it.
				activity.setContentView(ResourceUtil.getIdentifier(activity, "layout", "detect_device"));
				activity.startDetect();
				activity.startRotateAnimation();
			}
			else if("OnWaitingOper".equals(msg.obj.toString())){
				Log.i("DectectDeviceActivity", "OnWaitingOper--startAnimation2");
				activity.startAlphaAnimation();
			}
			else if ("dealing".equals(msg.obj.toString())) {
				// Spos keeps its current screen on dealing; every other reader switches to the
				// dealing layout.
				if(!AppState.posType.equals("Spos")){
					activity.setContentView(ResourceUtil.getIdentifier(activity, "layout", "dealing"));
					activity.startAlphaAnimation();
				}
			}
			else if ("xswipecard".equals(msg.obj.toString())) {
				Log.i("DectectDeviceActivity", "AppConfig.isICRequest" + AppState.icCardInserted);
				
				// When AppState.icCardInserted is set, Icc55DataThread runs alongside the PIN screen and
				// reports to this handler.
				if (AppState.icCardInserted) {
					new Icc55DataThread(this).start();
				}
				
				Intent intentPwd = new Intent();
				intentPwd.setClass(DectectDeviceHandler.this.activity, InputPwdActivity.class);
				
				Bundle bundlePwd = new Bundle();
				// For Xpos, Bpos and BBposEmv the card number shown on the PIN screen comes from
				// AppState.cardNo.
				bundlePwd.putString("cardNo", AppState.cardNo);
				intentPwd.putExtras(bundlePwd);
				
				// Xpos, Bpos and BBpos swipes open the same PIN screen with AppState.cardNo. They
				// differ only in the request code passed here and, for Xpos, the IC thread.
				activity.startActivityForResult(intentPwd, activity.requestXpos);
			} 
			else if ("Bswipecard".equals(msg.obj.toString())) {
				
				Intent intentPwd = new Intent();
				intentPwd.setClass(DectectDeviceHandler.this.activity, InputPwdActivity.class);
				
				Bundle bundlePwd = new Bundle();
				bundlePwd.putString("cardNo", AppState.cardNo);
				intentPwd.putExtras(bundlePwd);
				
				activity.startActivityForResult(intentPwd, activity.requestBpos);
			} 
			else if (msg.what == 2 && "Spos".equals(AppState.posType)) {
				activity.swipeData = (Map) msg.obj;
				
				Intent intentPwd = new Intent();
				Bundle bundlePwd = new Bundle();
				bundlePwd.putString("cardNo",(String) activity.swipeData.get("maskedPAN"));
				intentPwd.putExtras(bundlePwd);
				
				intentPwd.setClass(DectectDeviceHandler.this.activity, InputPwdActivity.class);
				activity.startActivityForResult(intentPwd, activity.requestSpos);
			}
			else if ("BBswipecard".equals(msg.obj.toString())) {
				
				
				Intent intentPwd = new Intent();
				
				Bundle bundlePwd = new Bundle();
				bundlePwd.putString("cardNo", AppState.cardNo);
				intentPwd.putExtras(bundlePwd);
				
				intentPwd.setClass(DectectDeviceHandler.this.activity , InputPwdActivity.class);
				activity.startActivityForResult(intentPwd, activity.requestBBpos);
			}
			else if ("操作超时".equals(msg.obj.toString())) {
				// The timeout string gets a suffix in its toast; the other error strings show as
				// sent. Each error branch finishes the activity.
				Toast.makeText(activity, msg.obj.toString()+ "或设备异常" , Toast.LENGTH_SHORT).show();
				activity.finish();
			}
			else if ("刷卡失败".equals(msg.obj.toString())) {
				Toast.makeText(activity, msg.obj.toString() , Toast.LENGTH_SHORT).show();
				activity.finish();
			}
			else if ("设备异常".equals(msg.obj.toString())) {
				Toast.makeText(activity, msg.obj.toString() , Toast.LENGTH_SHORT).show();
				activity.finish();
			}
			else if ("未能获取到终端号".equals(msg.obj.toString())) {
				Toast.makeText(activity, msg.obj.toString() , Toast.LENGTH_SHORT).show();
				activity.finish();
			}else if(msg.what==9){
				Toast.makeText(activity, msg.obj.toString() , Toast.LENGTH_SHORT).show();
				activity.finish();
			}
		}
	}
