/*
 * Sets up the card reader chosen by AppState.posType, starts a GetDeviceIdThread to fetch the
 * device id, and tears the reader down on back or destroy. Reader objects and listeners live in
 * shared AppState fields. Each listener wraps the same GetDeviceIdHandler, so reader events come
 * back to the main thread as messages. The handler changes layouts, calls detectDevice again on
 * plug events and finishes with a result. releaseDevice then frees the reader that matches
 * posType.
 */
package com.elrivan.smart.activity.devicecheck;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.bbpos.cswiper.CSwiperController;
import com.elrivan.smart.card.GetDeviceIdThread;
import com.elrivan.smart.config.AppState;
import com.elrivan.smart.device.BbposDeviceListener;
import com.elrivan.smart.device.CSwiperDeviceListener;
import com.elrivan.smart.device.XposListener;
import com.elrivan.smart.util.AudioEffectChecking;
import com.elrivan.smart.util.ErrorCodes;
import com.elrivan.smart.util.NetworkUtil;
import com.elrivan.smart.util.ResourceUtil;
import com.fncat.xswipe.controller.POSManage;
import com.fncat.xswipe.utils.L;

/**
 * Screen that runs a device-id lookup for the reader type held in AppState.posType and
 * returns a result to the screen named by the "from" extra.
 */
public class GetDeviceIdActivity extends Activity{
	/**
	 * Created only for Bpos, and stopped in the Bpos branch of releaseDevice.
	 */
	private AudioEffectChecking audioEffectChecking=null;
	/**
	 * Built with this activity before onCreate runs, and shared by every reader listener and the
	 * detector thread.
	 */
	private Handler handler = new GetDeviceIdHandler(this);
	private String cswiperConfig="";
	private GetDeviceIdThread deviceDetector = null;// 设备后台检测进程
	/**
	 * Set by detectDevice and cleared by the handler on absent or unplugged events, so the next
	 * plug starts a fresh thread.
	 */
	boolean detecting = false;
	/**
	 * Caller name from the "from" extra; the handler compares it to pick the class named in the
	 * result intent.
	 */
	String from="";
	
	
	/**
	 * Bound to the layout's back button. releaseDevice runs here and again from onDestroy after
	 * finish.
	 */
	public void back(View view){
		releaseDevice();
		finish();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getIdentifier(this, "layout", "detect_device"));
		
		from = this.getIntent().getStringExtra("from");
		
		startRotateAnimation();

		Log.i("GetDeviceIdActivity", "AppConfig.posType"	+ AppState.posType);
		// XPOS连接
		if (AppState.posType
				.equals("Xpos")) {
			// Xpos: the singleton manager gets an XposListener over the handler, error codes are
			// set up, and debug logging is turned on in both the manager and the library log.
			AppState.posManager = POSManage.getInstance();
			AppState.cardCallback = new XposListener(handler);
			ErrorCodes.init();
			AppState.posManager.setListener(this,
					AppState.cardCallback);
			AppState.posManager.setDebugMode(true);
			L.isOpenLog(true);
		}
		// BPOS连接
		else if (AppState.posType
				.equals("Bpos")) {
			// Bpos: the controller is built on the application context and told to watch for
			// device changes, with an audio check running alongside.
			AppState.readerListener = new CSwiperDeviceListener(handler);
			AppState.cswiperController = CSwiperController
					.createInstance(getApplicationContext(),
							AppState.readerListener);
			AppState.cswiperController.setDetectDeviceChange(true);

			// 检测刷卡头效果
			audioEffectChecking=new AudioEffectChecking(this);
			audioEffectChecking.start();
			
			// 获取刷卡头配置
			cswiperConfig = NetworkUtil.getConfig();
			// A null or empty config leaves the controller's config unchanged.
			if (cswiperConfig != null && !cswiperConfig.equals("")) {
				AppState.cswiperController
						.setCSwiperConfig(cswiperConfig);
			}
		}
		// BBPOS连接
		else if(AppState.posType.equals("BBposEmv")){
			 // The BBposEmv reader is built only while AppState.bbposController is unset;
			 // releaseDevice clears it so the next visit builds a new one.
			 if(AppState.bbposController == null){
				 AppState.emvListener = new BbposDeviceListener(handler);
				 AppState.bbposController = com.bbpos.a.b.a(
							this.getApplicationContext(),
							AppState.emvListener);
					AppState.bbposController.f();
					AppState.bbposController.h();
			 }
				
			// Runs on every BBposEmv visit, even when the controller already exists.
			NetworkUtil.init();
		}

		// 启动设备检测
		detectDevice();
	}
	
	 // 旋转动画开始 
	 final void startRotateAnimation(){ 
         // 从自身位置开始顺时针旋转360度 
		 Animation rotateAnimation = new RotateAnimation(0, 360f, 
	                    Animation.RELATIVE_TO_SELF, 0.5f,   
	                    Animation.RELATIVE_TO_SELF, 0.5f);  
         // 设置动画执行的时间 
		 rotateAnimation.setDuration(1000); 
         // 设置动画执行的次数 
		 rotateAnimation.setRepeatCount(Animation.INFINITE); 
         // 设置重播的模式，从头开始 
		 rotateAnimation.setRepeatMode(Animation.RESTART); 
         // 保留动画执行完毕后的状态，如果为 false 则在动画执行完毕后返回动画开始之前的状态 
		 rotateAnimation.setFillAfter(true);
		 
		 // Binds to the "img" view of the current layout, so a layout containing that id must be
		 // set first. onCreate and the plug branch both do this.
		 ImageView img = (ImageView)this.findViewById(ResourceUtil.getIdentifier(this, "id", "img"));
		 img.setAnimation(rotateAnimation);
		 rotateAnimation.startNow();
	}
	 
	 /**
	  * Starts a detector thread only while detecting is false, so repeated plug events during
	  * detection do nothing.
	  */
	 final void detectDevice() {

			Log.i("GetDeviceIdActivity", "dectectDevice isDectecting is "
					+ detecting);

				if (!detecting) {
					detecting = true;
					deviceDetector = new GetDeviceIdThread(this, handler);
					deviceDetector.start();
				}
		}

	private void releaseDevice() {
		Log.i("GetDeviceIdActivity", "destroyBack posType"
				+ AppState.posType);

		// Only the reader matching posType is released. The Spos, Bpos and BBposEmv references are
		// nulled afterwards so a later visit builds them again.
		if (AppState.posType.equals("Spos")
				&& AppState.cswiper != null) {
			AppState.cswiper.deleteCSwiper();
			AppState.cswiper = null;
		}
		if (AppState.posType.equals("Xpos")
				&& AppState.posManager != null) {
			AppState.posManager.Destroy();
		}
		if (AppState.posType.equals("Bpos")
				&& AppState.cswiperController != null) {
			AppState.cswiperController.deleteCSwiper();
			AppState.cswiperController = null;
			audioEffectChecking.stop();
		}
		if (AppState.posType.equals("BBposEmv")
				&& AppState.bbposController != null) {
			AppState.bbposController.e();
			AppState.bbposController.g();
			AppState.bbposController = null;
		}

	}
	 
	@Override
	protected void onDestroy() {
		Log.i("GetDeviceIdActivity", "onDestory");
		
		releaseDevice();
		
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
