/*
 * Reads a card number instead of taking a payment. onCreate spins the wait image and builds the
 * SDK objects for AppState.posType in static AppState fields, with listeners bound to a
 * GetCardNoHandler. startDetect then either runs a TaskFactory connect task with amount "0" or
 * starts a read thread. For Spos it starts SposGetCardNoThread and skips the KSN request. There is
 * no amount extra and no onActivityResult. releaseDevice frees the shared reader on back and
 * destroy.
 */
package com.elrivan.smart.activity.devicecheck;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.bbpos.cswiper.CSwiperController;
import com.elrivan.smart.base.BaseActivityTask;
import com.elrivan.smart.base.TaskFactory;
import com.elrivan.smart.card.SposGetCardNoThread;
import com.elrivan.smart.card.StartBSwiperThread;
import com.elrivan.smart.card.StartBBSwiperThread;
import com.elrivan.smart.card.RequestSwipeCardThread;
import com.elrivan.smart.config.AppState;
import com.elrivan.smart.device.BbposDeviceListener;
import com.elrivan.smart.device.CSwiperDeviceListener;
import com.elrivan.smart.device.SposListener;
import com.elrivan.smart.device.XposListener;
import com.elrivan.smart.util.AudioEffectChecking;
import com.elrivan.smart.util.ErrorCodes;
import com.elrivan.smart.util.NetworkUtil;
import com.elrivan.smart.util.ResourceUtil;
import com.fncat.xswipe.controller.POSManage;
import com.fncat.xswipe.utils.L;
import com.itron.cswiper4.CSwiper;

import java.util.Map;

/**
 * Reads a card number from the reader named in AppState.posType with a fixed amount of "0".
 * Its reader setup and release follow DectectDeviceActivity.
 */
public class GetCardNoActivity extends Activity {

	/**
	 * Set to this in onCreate; showSwipingAnimation resolves its layouts through it, so that
	 * method must run after onCreate.
	 */
	Context activityContext = null;
	Map swipeData = null;
	private BaseActivityTask pendingTask =  null;
	/**
	 * Created only for Bpos and stopped in releaseDevice.
	 */
	private AudioEffectChecking audioChecker = null;
	/**
	 * Swiper config from NetworkUtil, applied only when non-null and non-empty.
	 */
	private String cswiperConfig = "";
	/**
	 * Guard that lets startDetect's body run once until resetDetecting clears it.
	 */
	boolean detecting = false;
	private Handler handler = new GetCardNoHandler(this);
	
	final void startRotateAnimation() {
		// Unlike in DectectDeviceActivity, this spin is held only locally; nothing here cancels
		// it, and a later setContentView replaces the view.
		Animation	rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation.setDuration(1000);
		rotateAnimation.setRepeatCount(RotateAnimation.INFINITE);
		rotateAnimation.setRepeatMode(RotateAnimation.RESTART);
		rotateAnimation.setFillAfter(true);
		ImageView img = (ImageView) findViewById(ResourceUtil.getResourceId(this, "id", "img"));
		img.setAnimation(rotateAnimation);
		rotateAnimation.startNow();
	}
	final void startDetect(){
		// With no formatting step, the amount is always the literal "0".
		if( detecting == false){
			detecting = true;
			if (AppState.posType.equals("Spos")) {
				AppState.cardListener = new SposListener(handler);
				// The Spos reader is created here and its receiver is registered, then the calling
				// thread blocks for 500 ms before the card-number thread starts.
				AppState.cswiper = CSwiper.GetInstance(this, AppState.cardListener);
				AppState.cswiper.registerServiceReceiver();
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				new SposGetCardNoThread(handler).start();

		    }else if (AppState.posType.equals("Xpos")) {
				
				// AppState.connected picks the path: without a connection the factory task runs
				// with "0", otherwise a swipe request starts.
				if (!AppState.connected)
					TaskFactory.createTask(this, handler, "0").execute();

				else
					new RequestSwipeCardThread(handler,this).start();

			} else if (AppState.posType.equals("Bpos")) {
				// If no Bpos reader is present, nothing starts and the handler gets what=1 with
				// "OnDeviceUnPresent".
				if (AppState.cswiperController.isDevicePresent()) {
					if (!AppState.connected) {
						TaskFactory.createTask(this, handler, "0").execute();

					} else {
						new StartBSwiperThread(handler).start();
					}

				}else{
					handler.sendMessage(handler.obtainMessage(1,"OnDeviceUnPresent"));
				} 
			}if (AppState.posType.equals("BBposEmv")) {
				
				// This check sits in a separate if, but posType holds one value, so at most
				// one branch runs.
				if (AppState.bbposController.d()) {
					if (!AppState.connected) {
						TaskFactory.createTask(this, handler, "0").execute();

					} else {
						new StartBBSwiperThread(handler,this).start();
					}

				}else{
					handler.sendMessage(handler.obtainMessage(1,"OnDeviceUnPresent"));
				} 
			}
			
			
		 }
	}

	/**
	 * Lets the next startDetect call begin a new read.
	 */
	final void resetDetecting() {
		detecting = false;
	}
	
	/**
	 * Frees whichever reader posType names and clears the AppState field for every type except
	 * Xpos. A repeat call therefore skips the Spos, Bpos and BBposEmv work.
	 */
	private void releaseDevice(){
		Log.i("GetCardNoActivity", "destroyBack posType"+AppState.posType);
		if (AppState.posType.equals("Spos")){
			if(AppState.cswiper!=null){
				AppState.cswiper.deleteCSwiper();
				AppState.cswiper = null;
			}
			
		}if (AppState.posType.equals("Xpos")) {
			if(AppState.posManager != null){
				AppState.posManager.Destroy();
			}		
		}if (AppState.posType.equals("Bpos")) {
			if(AppState.cswiperController != null){
				AppState.cswiperController.deleteCSwiper();
				AppState.cswiperController = null;
				// The audio checker is stopped only when a Bpos controller still existed.
				audioChecker.stop();
			}
			
		} if (AppState.posType.equals("BBposEmv")) {
			if(AppState.bbposController != null){
				AppState.bbposController.e();
				AppState.bbposController.g();
				AppState.bbposController = null;
				
			}
			
		}
	}

	/**
	 * 显示刷卡动画，芯片设备显示插卡与刷卡两种动画
	 */
	final void showSwipingAnimation() {
		// Uses the same rule as DectectDeviceActivity: the plain swipe layout for Bpos and for
		// Spos not on "SKTPOS2.0", otherwise the chip layout with both images.
		if (!AppState.posType.equals("Xpos")
				&& (!AppState.posType.equals("Spos") || !AppState.deviceModel.equals("SKTPOS2.0"))
				&& !AppState.posType.equals("BBposEmv")) {
			setContentView(ResourceUtil.getResourceId(activityContext, "layout", "swiping"));
			// Slides the card horizontally from 30% left to 30% right of the parent every 1.5 s.
			TranslateAnimation cardAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -0.3f, Animation.RELATIVE_TO_PARENT, 0.3f, Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f);
			cardAnimation.setDuration(1500);
			cardAnimation.setRepeatCount(Animation.INFINITE);
			cardAnimation.setRepeatMode(Animation.RESTART);
			ImageView card = (ImageView) findViewById(ResourceUtil.getResourceId(this, "id", "card"));
			card.setAnimation(cardAnimation);
			cardAnimation.startNow();
		} else {
			setContentView(ResourceUtil.getResourceId(activityContext, "layout", "ic_swiping"));
			ImageView ic = (ImageView) findViewById(ResourceUtil.getResourceId(this, "id", "ic"));
			ImageView card = (ImageView) findViewById(ResourceUtil.getResourceId(this, "id", "card"));
			TranslateAnimation cardAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -0.3f, Animation.RELATIVE_TO_PARENT, 0.3f, Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f);
			cardAnimation.setDuration(2000);
			cardAnimation.setRepeatCount(Animation.INFINITE);
			cardAnimation.setRepeatMode(Animation.RESTART);
			card.setAnimation(cardAnimation);
			// Moves the chip image up by 40% of the parent's height every 2 s.
			TranslateAnimation icAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, -0.4f);
			icAnimation.setDuration(2000);
			icAnimation.setRepeatCount(Animation.INFINITE);
			icAnimation.setRepeatMode(Animation.RESTART);
			ic.setAnimation(icAnimation);
			card.startAnimation(cardAnimation);
			ic.setAnimation(icAnimation);
		}
	}

	final void startAlphaAnimation() {
		// Fades "img" from transparent to opaque every second, half the period used in
		// DectectDeviceActivity.
		AlphaAnimation anima = new AlphaAnimation(0,1);
		anima.setDuration(1000);
		anima.setRepeatCount(Animation.INFINITE);
		anima.setRepeatMode(Animation.RESTART);
		ImageView img = (ImageView) findViewById(ResourceUtil.getResourceId(this, "id", "img"));
		img.setAnimation(anima);
		anima.startNow();
	}
	
	public void back(View v) {
		// onDestroy calls releaseDevice again after finish, and the cleared fields make most
		// branches skip.
		releaseDevice();	
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The layout must be set before startRotateAnimation looks up "img".
		setContentView(ResourceUtil.getResourceId(this, "layout", "detect_device"));
		activityContext = this;
		startRotateAnimation();
		Log.i("GetCardNoActivity", "AppConfig.posType" + AppState.posType);
		if(AppState.posType.equals("Xpos")){
			
			// Xpos uses the POSManage singleton, with its listener bound to this activity and
			// debug logging on.
			AppState.posManager = POSManage.getInstance();
			AppState.cardCallback = new XposListener(handler);
			ErrorCodes.init();
			AppState.posManager.setListener(this,AppState.cardCallback);
			AppState.posManager.setDebugMode( true );
			L.isOpenLog(true);
		}else if (AppState.posType.equals("Bpos")) {
			AppState.readerListener = new CSwiperDeviceListener(handler);
			// Built with the application context and device change detection on; the config is
			// applied only when non-empty.
			AppState.cswiperController = CSwiperController.createInstance(getApplicationContext(), AppState.readerListener);
			AppState.cswiperController.setDetectDeviceChange(true);
			audioChecker = new AudioEffectChecking(this);
			audioChecker.start();
			cswiperConfig = NetworkUtil.getSwiperConfig(); 
			if (cswiperConfig == null || cswiperConfig.equals(""))
			{
			}
			else
				AppState.cswiperController.setCSwiperConfig(cswiperConfig);
			
		}if (AppState.posType.equals("BBposEmv")) {
			
			// An existing controller is reused without starting detection early, so the single
			// startDetect call below covers every reader type.
			if(AppState.bbposController == null){
				AppState.emvListener = new BbposDeviceListener(
						handler);
				AppState.bbposController = com.bbpos.a.b.a(getApplicationContext(), AppState.emvListener);
				AppState.bbposController.f();
				AppState.bbposController.h();
			}
			NetworkUtil.refresh(); 
		}
		startDetect();
	}

	@Override
	protected void onDestroy() {
		Log.i("GetCardNoActivity", "onDestory");
		// Frees the reader before the superclass tears the activity down.
		releaseDevice();
		super.onDestroy();
	}
}
