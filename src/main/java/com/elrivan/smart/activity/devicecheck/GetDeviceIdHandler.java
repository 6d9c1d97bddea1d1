/*
 * Routes reader and detector messages for GetDeviceIdActivity on the main thread. Plug events
 * switch between the connect and detect layouts, and OnWaitingOper and dealing build their
 * animations inline. "getDeviceId" ends the screen with RESULT_OK and an intent naming
 * AuthInfoActivity1 or DeviceTypeListActivity, chosen by the activity's from field. Error strings
 * finish the screen with a toast.
 */
package com.elrivan.smart.activity.devicecheck;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.Toast;

import com.elrivan.smart.activity.name.AuthInfoActivity1;
import com.elrivan.smart.config.AppState;
import com.elrivan.smart.util.ResourceUtil;

final class GetDeviceIdHandler extends Handler {
	
	final GetDeviceIdActivity activity;
	
	GetDeviceIdHandler(GetDeviceIdActivity activity){
		super();
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
	
		Log.i("GetDeviceIdActivity", "handler back " + msg.obj);
		
		// what 9 is handled before the empty-obj guard and without returning, so the string checks
		// below still run on the same message.
		if(msg.what == 9){
			Toast.makeText(activity,msg.obj.toString(), Toast.LENGTH_SHORT).show();	
			activity.finish();
		}
		
		if(msg.obj==null || "".equals(msg.obj.toString()))return;

		if ("OnDeviceUnPresent".equals(msg.obj.toString())) {
			// Clearing detecting lets the next OnDevicePlug start a new detector thread through
			// detectDevice.
			activity.detecting = false;
			activity.setContentView(ResourceUtil.getIdentifier(activity, "layout", "connect_phone"));
		} 
		else if ("OnDeviceUnPlug".equals(msg.obj.toString())) {
			activity.detecting = false;
			activity.setContentView(ResourceUtil.getIdentifier(activity, "layout", "connect_phone"));
		} 
		else if ("OnDevicePlug".equals(msg.obj.toString())) {
			activity.setContentView(ResourceUtil.getIdentifier(activity, "layout", "detect_device"));
			activity.startRotateAnimation();
			activity.detectDevice();
		}
		else if("OnWaitingOper".equals(msg.obj.toString())){
			activity.setContentView(ResourceUtil.getIdentifier(activity, "layout", "swiping"));

			// Slides the card horizontally from 30% of the parent's width left of its place to 30%
			// right, with no vertical move. Each pass takes 1.5 s and restarts without end.
			TranslateAnimation animation = new TranslateAnimation(
	                TranslateAnimation.RELATIVE_TO_PARENT,-0.3f,
	                TranslateAnimation.RELATIVE_TO_PARENT,0.3f,
	                TranslateAnimation.RELATIVE_TO_PARENT,0.0f,
	                TranslateAnimation.RELATIVE_TO_PARENT,0.0f);
			
			animation.setDuration(1500);
	        // 设置动画执行的次数 
			animation.setRepeatCount(Animation.INFINITE); 
			animation.setRepeatMode(Animation.RESTART); 

	 		// findViewById searches the content view just set, so the swiping layout must come
	 		// before this lookup.
	 		ImageView img = (ImageView)activity.findViewById(ResourceUtil.getIdentifier(activity, "id", "card"));
			img.setAnimation(animation);
			animation.startNow();
        
		}
		else if ("dealing".equals(msg.obj.toString())) {
			if(!AppState.posType.equals("Spos")){
				activity.setContentView(ResourceUtil.getIdentifier(activity, "layout", "dealing"));
				// Fades the dealing image from transparent to opaque over one second, repeating
				// without end.
				AlphaAnimation resultAnima = new AlphaAnimation(0f, 1.0f);
				resultAnima.setDuration(1000);
		        // 设置动画执行的次数 
				resultAnima.setRepeatCount(Animation.INFINITE); 
				resultAnima.setRepeatMode(Animation.RESTART); 

		 		ImageView img = (ImageView)activity.findViewById(ResourceUtil.getIdentifier(activity, "id", "img"));
				img.setAnimation(resultAnima);
				resultAnima.startNow();
			}
		}
		else if(msg.obj.toString().equals("getDeviceId")){
			Log.i("GetDeviceIdActivity", "handler  getDeviceId" );
			// Any from value other than these two names leaves the screen open with no result.
			if(activity.from.equals("AuthInfoActivity1")){
				Intent intent = new Intent(activity,  AuthInfoActivity1.class);
				// The intent carries no extras; RESULT_OK itself tells the caller the id was
				// fetched.
				activity.setResult(Activity.RESULT_OK, intent);
				activity.finish();
			}
			else if(activity.from.equals("DeviceTypeListActivity")){
				Intent intent = new Intent(activity,  DeviceTypeListActivity.class);
				activity.setResult(Activity.RESULT_OK, intent);
				activity.finish();
			}
			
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
