/*
 * Drives one card read for a payment amount. onCreate reads the amount extra and starts the
 * spinning wait image. It then builds the SDK objects for AppState.posType in static AppState
 * fields, with a listener bound to this activity's handler. startDetect either runs a connect task
 * from TaskFactory or starts a swipe thread. When an activity started under request codes 101 to
 * 104 returns OK, onActivityResult switches to the dealing layout and runs the swipe-card task for
 * that reader type. releaseDevice frees the shared reader on back, back press and destroy.
 */
package com.elrivan.smart.activity.devicecheck;

import android.app.Activity;
import android.content.Intent;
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
import com.elrivan.smart.card.RequestSwipeCardThread;
import com.elrivan.smart.card.StartBBSwiperThread;
import com.elrivan.smart.card.StartBSwiperThread;
import com.elrivan.smart.card.StartCSwiperThread;
import com.elrivan.smart.config.AppState;
import com.elrivan.smart.device.BbposDeviceListener;
import com.elrivan.smart.device.CSwiperDeviceListener;
import com.elrivan.smart.device.SposListener;
import com.elrivan.smart.device.XposListener;
import com.elrivan.smart.swipe.task.BPosSwipeCardTask;
import com.elrivan.smart.swipe.task.BBPosEmvSwipeCardTask;
import com.elrivan.smart.swipe.task.SPosSwipeCardTask;
import com.elrivan.smart.swipe.task.XPosSwipeCardTask;
import com.elrivan.smart.util.AudioEffectChecking;
import com.elrivan.smart.util.ErrorCodes;
import com.elrivan.smart.util.NetworkUtil;
import com.elrivan.smart.util.ResourceUtil;
import com.fncat.xswipe.controller.POSManage;
import com.fncat.xswipe.utils.L;
import com.itron.cswiper4.CSwiper;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Map;

/**
 * Checks the reader chosen in AppState.posType ("Spos", "Xpos", "Bpos" or "BBposEmv"), starts
 * a read for the amount passed in, then hands the entered PIN to the matching swipe task.
 */
public class DectectDeviceActivity extends Activity {

	private BaseActivityTask pendingTask =  null;
	/**
	 * Starts as the raw "amount" extra; startDetect rewrites it as a two-decimal string that the
	 * result tasks reuse.
	 */
	private String amount="";

	/**
	 * Read by the Spos result branch under the keys ksn, randomNumber and encTracks.
	 */
	Map swipeData = null;
	/**
	 * Created only for Bpos in onCreate and stopped in releaseDevice.
	 */
	private AudioEffectChecking audioChecker = null;

	/**
	 * onActivityResult matches these codes against requestCode to pick the swipe task. Code 100 is
	 * checked first and returns early, so these must stay distinct from it.
	 */
	int requestSpos = 101;
	int requestXpos = 102;
	int requestBpos = 103;
	int requestBBpos = 104;
	
	/**
	 * Guard that lets startDetect's body run once until resetDetecting clears it.
	 */
	boolean detecting = false;
	/**
	 * Kept so that the chip branch of showSwipingAnimation can cancel the spin started in
	 * onCreate.
	 */
	Animation rotateAnimation = null;
	
	/**
	 * Receives messages from the device listeners and read threads, as well as the what=1
	 * "OnDeviceUnPresent" message posted by startDetect.
	 */
	private Handler handler = new DectectDeviceHandler(this);

	final void startDetect(){
		
		 // The US symbols force a dot separator whatever the device locale, so "12.5" becomes
		 // "12.50" and "3" becomes "3.00". Double.valueOf throws on a missing or non-numeric
		 // amount. The rewrite happens on every call, even when detecting is already true.
		 DecimalFormat dFormat =new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
		 amount = dFormat.format(Double.valueOf(amount));
		 
		// Any posType other than the four handled leaves detecting true with no read started.
		if( detecting == false){
			detecting = true;
			if (AppState.posType.equals("Spos")) {
				// For Spos the listener and reader are created here rather than in onCreate. The
				// receiver registered here is unregistered in releaseDevice.
				AppState.cardListener = new SposListener(handler);//设置监听函数
				AppState.cswiper = CSwiper.GetInstance(this, AppState.cardListener);//设置读卡器
				AppState.cswiper.registerServiceReceiver();//注册服务接收器
				AppState.cswiper.getKSN();
				try {
					// Blocks the calling thread for 500 ms before the read thread starts; from
					// onCreate that is the UI thread.
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				new StartCSwiperThread(handler).start();

			}else if (AppState.posType.equals("Xpos")) {
				// AppState.connected picks the path: without a connection the factory task runs
				// with the formatted amount, otherwise a swipe request starts at once.
				if (!AppState.connected)
					TaskFactory.createTask(this, handler, amount).execute();

				else
					new RequestSwipeCardThread(handler,this).start();

			} else if (AppState.posType.equals("Bpos")) {
				// If no Bpos reader is present, nothing starts and the handler gets what=1 with
				// "OnDeviceUnPresent".
				if (AppState.cswiperController.isDevicePresent()) {
					if (!AppState.connected) {
						TaskFactory.createTask(this, handler, amount).execute();

					} else {
						new StartBSwiperThread(handler).start();
					}

				}else{
					handler.sendMessage(handler.obtainMessage(1,"OnDeviceUnPresent"));
				} 
			}else if (AppState.posType.equals("BBposEmv")) {
				if (AppState.bbposController.d()) {
					if (!AppState.connected) {
						TaskFactory.createTask(this, handler, amount).execute();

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
	 * 设置旋转动画
	 */
	final void startRotateAnimation() {
		// Spins the "img" view one full turn per second about its own center, repeating until
		// cancelled.
		Log.i("DectectDeviceActivity", "startAnimation");
		rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation.setDuration(1000);
		rotateAnimation.setRepeatCount(RotateAnimation.INFINITE);
		rotateAnimation.setRepeatMode(RotateAnimation.RESTART);
		rotateAnimation.setFillAfter(true);
		ImageView img = (ImageView) findViewById(ResourceUtil.getResourceId(this, "id", "img"));
		img.setAnimation(rotateAnimation);
		rotateAnimation.startNow();
	}

	final void startAlphaAnimation() {
		Log.i("DectectDeviceActivity", "startAnimation3");

		// Fades "img" from transparent to opaque every 2 s. It is called after the layout switches
		// to dealing, so the view is looked up in that layout.
		AlphaAnimation anima = new AlphaAnimation(0,1);
		anima.setDuration(2000);// 动画时长
		anima.setRepeatCount(RotateAnimation.INFINITE);
		anima.setRepeatMode(RotateAnimation.RESTART);
		ImageView img = (ImageView) findViewById(ResourceUtil.getResourceId(this, "id", "img"));
		img.setAnimation(anima);
		anima.startNow();

	}

	
	
	/**
	 * Frees whichever reader AppState.posType names; only one branch can match. Clearing the
	 * shared AppState fields lets the next screen create fresh instances. It also makes a second
	 * call, such as onDestroy after back(), skip the Spos, Bpos and BBposEmv branches.
	 */
	private void releaseDevice(){
		Log.i("DectectDeviceActivity", "destroyBack posType"+AppState.posType);
		if (AppState.posType.equals("Spos")){
			if(AppState.cswiper!=null){
				// Unregisters the receiver that startDetect registered before deleting the reader.
				AppState.cswiper.unregisterServiceReceiver();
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
		// Bpos, and Spos with a device model other than "SKTPOS2.0", get the plain swipe layout.
		// Xpos, BBposEmv and Spos with "SKTPOS2.0" get the chip layout. Because of
		// short-circuiting, deviceModel is read only when posType is "Spos".
		if (!AppState.posType.equals("Xpos")
				&& (!AppState.posType.equals("Spos") || !AppState.deviceModel.equals("SKTPOS2.0"))
				&& !AppState.posType.equals("BBposEmv")) {
			setContentView(ResourceUtil.getResourceId(this, "layout", "swiping"));
			// Slides the card from 30% left to 30% right of the parent's width every 1.5 s, with
			// no vertical motion.
			TranslateAnimation cardAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -0.3f, Animation.RELATIVE_TO_PARENT, 0.3f, Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f);
			cardAnimation.setDuration(1500);
			cardAnimation.setRepeatCount(Animation.INFINITE);
			cardAnimation.setRepeatMode(Animation.RESTART);
			ImageView card = (ImageView) findViewById(ResourceUtil.getResourceId(this, "id", "card"));
			card.setAnimation(cardAnimation);
			cardAnimation.startNow();
		} else {
			// Stops the spin from startRotateAnimation before the layout is replaced;
			// rotateAnimation is set in onCreate.
			rotateAnimation.cancel();
			Log.i("DectectDeviceActivity", "startAnimation2 PosType = " + AppState.posType);
			setContentView(ResourceUtil.getResourceId(this, "layout", "ic_swiping"));
			ImageView ic = (ImageView) findViewById(ResourceUtil.getResourceId(this, "id", "ic"));
			ImageView card = (ImageView) findViewById(ResourceUtil.getResourceId(this, "id", "card"));
			TranslateAnimation cardAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -0.3f, Animation.RELATIVE_TO_PARENT, 0.3f, Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f);
			cardAnimation.setDuration(2000);
			cardAnimation.setRepeatCount(Animation.INFINITE);
			cardAnimation.setRepeatMode(Animation.RESTART);
			card.setAnimation(cardAnimation);
			// Moves the chip image up by 40% of the parent's height every 2 s, alongside the 2 s
			// card slide.
			TranslateAnimation icAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, -0.4f);
			icAnimation.setDuration(2000);
			icAnimation.setRepeatCount(Animation.INFINITE);
			icAnimation.setRepeatMode(Animation.RESTART);
			ic.setAnimation(icAnimation);
			cardAnimation.startNow();
			icAnimation.startNow();
		}
	}
	
	public void back(View v) {
		// onDestroy will call releaseDevice again after finish; the cleared AppState fields make
		// that second pass skip most branches.
		releaseDevice();	
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// An OK result for code 100 passes the returned Intent up as this activity's result and
		// closes the screen.
		if (requestCode == 100 && resultCode == RESULT_OK) {
			setResult(RESULT_OK,data);
			finish();
			return;
		}
		// With no return here, a cancelled result falls through, but the RESULT_OK check below
		// cannot match it.
		if (resultCode == RESULT_CANCELED) {
			finish();
			
		}
		
		if (resultCode == RESULT_OK) {
			if( requestCode == requestSpos ){
				Log.i("DectectDeviceActivity", "detectActivity **********SPos*******");
				setContentView(ResourceUtil.getResourceId(this, "layout", "dealing"));
				startAlphaAnimation();
				// Every branch reads the PIN from the "pwd" extra, so data must be non-null with
				// extras.
				String pin =	data.getExtras().getString( "pwd");	
				String ksn = (String)swipeData.get("ksn");
				String randomNumber = (String)swipeData.get("randomNumber");
				String encTracks = (String)swipeData.get("encTracks");
				new SPosSwipeCardTask(DectectDeviceActivity.this, handler, ksn,randomNumber, amount, pin,encTracks).execute();
			} else if( requestCode == requestXpos ){
				Log.i("DectectDeviceActivity", "detectActivity *********XPos********");
				setContentView(ResourceUtil.getResourceId(this, "layout", "dealing"));
				startAlphaAnimation();
				String pin =	data.getExtras().getString( "pwd");	
				// Passes the amount twice: once without the dot ("12.50" becomes "1250") and once
				// as formatted. This relies on startDetect having already run the formatting.
				new XPosSwipeCardTask(this, "199053",handler, amount.replace(".", ""),amount, pin).execute();
		
			} else if( requestCode == requestBpos ){
				Log.i("DectectDeviceActivity", "detectActivity *********BPos********");
				setContentView(ResourceUtil.getResourceId(this, "layout", "dealing"));
				startAlphaAnimation();
				String pin =	data.getExtras().getString( "pwd");	
				new BPosSwipeCardTask(this, "199053",handler, amount.replace(".", ""),amount, pin).execute();
		
			} else if( requestCode == requestBBpos ){
				Log.i("DectectDeviceActivity", "detectActivity *********BBPos********");
				setContentView(ResourceUtil.getResourceId(this, "layout", "dealing"));
				startAlphaAnimation();
				String pin =	data.getExtras().getString( "pwd");	
				new BBPosEmvSwipeCardTask(this, "199053",handler, amount.replace(".", ""),amount, pin).execute();
		
			}
		
			
		}
		
	}



	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Frees the reader in this path too; onDestroy repeats releaseDevice afterwards.
		releaseDevice();	
		finish();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getResourceId(this, "layout", "detect_device"));
		
		if(getIntent()!=null){
			// Also copied to AppState.swipeAmount; this raw value is what startDetect later
			// formats.
			amount = getIntent().getStringExtra("amount");
			AppState.swipeAmount=amount;
		}
		Log.i("DectectDeviceActivity", "amount = "+amount );
		startRotateAnimation();
		Log.i("DectectDeviceActivity", "AppConfig.posType = "+AppState.posType );

		if(AppState.posType.equals("Xpos")){
			Log.i("DectectDeviceActivity", "XPOSManage getInstance");
			// Xpos uses the POSManage singleton, with its listener bound to this activity and
			// debug logging on.
			AppState.posManager = POSManage
					.getInstance();
			AppState.cardCallback = new XposListener(handler);
			ErrorCodes.init();
			AppState.posManager.setListener(this,
					AppState.cardCallback);
			AppState.posManager.setDebugMode( true );
			L.isOpenLog(true);
		}else if (AppState.posType.equals("Bpos")) {
		 
			AppState.readerListener = new CSwiperDeviceListener(handler);
			// Built with the application context; device change detection is enabled, and the
			// swiper config is applied only when non-empty.
			AppState.cswiperController = CSwiperController.createInstance(getApplicationContext(), AppState.readerListener);//设置读卡器
			AppState.cswiperController.setDetectDeviceChange(true);
			audioChecker = new AudioEffectChecking(this);
			audioChecker.start();
			String config = NetworkUtil.getSwiperConfig();
			if (config == null || config.equals("")){
			}
			else
				AppState.cswiperController.setCSwiperConfig(config);
			
		}if (AppState.posType.equals("BBposEmv")) {
			// An existing controller is reused and startDetect runs at once, so the later call at
			// the end of onCreate does nothing because detecting is already true.
			// NetworkUtil.refresh runs in both cases.
			if (AppState.bbposController==null){
				AppState.emvListener = new BbposDeviceListener(
						handler);
				AppState.bbposController = com.bbpos.a.b.a(getApplicationContext(), AppState.emvListener);
				AppState.bbposController.f();
				AppState.bbposController.h();
			}else{
				startDetect();
			}
				
			NetworkUtil.refresh(); 
		}
	
		startDetect();
		
	
	}

	@Override
	protected void onDestroy() {
		Log.i("DectectDeviceActivity", "onDestory");
		// Frees the reader before the superclass tears the activity down.
		releaseDevice();
		super.onDestroy();
	}
}
