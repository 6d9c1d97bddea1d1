/*
 * Handles the same reader messages for GetCardNoActivity, which only needs the card number.
 * Instead of opening the PIN screen, each swipe branch puts the number in a "cardNo" extra, sets
 * RESULT_OK and finishes, so the caller gets it through its activity result. Plug events reset or
 * restart detection, and error strings close the screen with a toast.
 */
package com.elrivan.smart.activity.devicecheck;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.elrivan.smart.config.AppState;
import com.elrivan.smart.util.ResourceUtil;

import java.util.Map;

final class GetCardNoHandler extends Handler {
		
		final GetCardNoActivity activity;
		
		GetCardNoHandler(GetCardNoActivity activity){
			super();
			this.activity = activity;
		}
		
		public final void handleMessage(Message msg) {

			Log.i("GetCardNoActivity", "handler back " + msg.obj);
			
			// what 9 is handled before the empty-obj guard and does not return, so the same
			// message still runs through the string checks below.
			if(msg.what == 9){
				Toast.makeText(activity,msg.obj.toString(), Toast.LENGTH_SHORT).show();	
				activity.finish();
			}
			
			if(msg.obj==null || "".equals(msg.obj.toString()))return;

			// Absent or unplugged readers clear detection state and show the connect layout.
			// OnDevicePlug brings back the detect layout and restarts detection.
			if ("OnDeviceUnPresent".equals(msg.obj.toString())) {
				activity.resetDetecting();
				activity.setContentView(ResourceUtil.getIdentifier(activity, "layout", "connect_phone"));
			} 
			else if ("OnDeviceUnPlug".equals(msg.obj.toString())) {
				activity.resetDetecting();
				activity.setContentView(ResourceUtil.getIdentifier(activity, "layout", "connect_phone"));
			} 
			else if ("OnDevicePlug".equals(msg.obj.toString())) {
				activity.setContentView(ResourceUtil.getIdentifier(activity, "layout", "detect_device"));
				activity.startRotateAnimation();
				activity.startDetect();
			}
			else if("OnWaitingOper".equals(msg.obj.toString())){
				activity.startAlphaAnimation();
			}
			else if ("dealing".equals(msg.obj.toString())) {
				// Spos keeps its current screen; other readers switch to the dealing layout.
				if(!AppState.posType.equals("Spos")){
					activity.setContentView(ResourceUtil.getIdentifier(activity, "layout", "dealing"));
					activity.startAlphaAnimation();
				}
			}
			else if ("xswipecard".equals(msg.obj.toString())) {
				// For Xpos, Bpos and BBposEmv the card number is read from AppState.cardNo.
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("cardNo", AppState.cardNo);
				intent.putExtras(bundle);
				// setResult comes before finish so the intent reaches the caller.
				activity.setResult(Activity.RESULT_OK, intent);
				activity.finish();
			} 
			else if ("Bswipecard".equals(msg.obj.toString())) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("cardNo", AppState.cardNo);
				Log.i("GetCardNoActivity","cardNo read");
				intent.putExtras(bundle);
				activity.setResult(Activity.RESULT_OK, intent);
				activity.finish();
			} 
			else if (msg.what == 2 && "Spos".equals(AppState.posType)) {
				activity.swipeData = (Map) msg.obj;
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("cardNo",(String) activity.swipeData.get("maskedPAN"));
				intent.putExtras(bundle);
				activity.setResult(Activity.RESULT_OK, intent);
				activity.finish();
				
			}
			else if ("BBswipecard".equals(msg.obj.toString())) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("cardNo", AppState.cardNo);
				intent.putExtras(bundle);
				activity.setResult(Activity.RESULT_OK, intent);
				activity.finish();
			}
			else if ("操作超时".equals(msg.obj.toString())) {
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
			}
		}
	}
