/*
 * Home screen. onCreate chooses a layout by AppState.appName and starts MyAccountQueryTask and
 * VendorInfoTask. It also builds a three-image banner with one dot per page. Tile taps are routed
 * by each view's numeric tag, and setAccountBalance and setShopName are public setters for the two
 * header texts. The banner state, bannerDots and bannerIndex, is shared with
 * BannerPageChangeListener, BmHomeHandler and a background thread running BmHomeTickRunnable. A
 * back press asks for confirmation before anything else happens.
 */
package com.elrivan.smart.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elrivan.smart.MyApplication;
import com.elrivan.smart.activity.shop.MainMallActivity;
import com.elrivan.smart.activity.shop.MainMicroShopActivity;
import com.elrivan.smart.config.AppState;
import com.elrivan.smart.account.task.VendorInfoTask;
import com.elrivan.smart.async.MyAccountQueryTask;
import com.elrivan.smart.util.NetworkUtil;
import com.elrivan.smart.util.ResourceUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class BmHomeActivity extends Activity implements OnTouchListener{
	/**
	 * One dot per banner page, created in onCreate. Its length is the wrap bound in advanceBanner,
	 * so it must exist before that method runs.
	 */
	ImageView[] bannerDots = null;
    private ImageView dotView = null;
	ViewPager bannerPager = null;
	/**
	 * Current banner page, held in an AtomicInteger so it can be stepped and read from more than
	 * one thread.
	 */
	AtomicInteger bannerIndex = new AtomicInteger(0);
	boolean autoScrolling = true;
	private TextView accountText = null;
	private TextView shopNameText = null;

    final Handler bannerHandler = new BmHomeHandler(this);
    
    // Moves to the next banner, wrapping around, then waits two seconds.
    static void advanceBanner(BmHomeActivity activity){
    	// With three dots, index 2 steps to 3, which is above 2, so 3 is subtracted and the index
    	// becomes 0. The two-second sleep blocks the calling thread, so this must not run on the
    	// UI thread.
    	activity.bannerIndex.incrementAndGet();
    	if(activity.bannerIndex.get() > activity.bannerDots.length - 1)
    		activity.bannerIndex.getAndAdd(-activity.bannerDots.length);
    	// An interrupt only ends the wait early; nothing else happens.
    	try {
    		Thread.sleep(2000L);
    	} catch (InterruptedException e) {
    	}
    }
    
    public final void setShopName(String shopName){
    	// A null or empty name gives the default label. Otherwise the suffix is appended, so a
    	// name X is shown as X的微店.
    	if(shopName == null || shopName.equals(""))
    		shopName = "微店";
    	else
    		shopName += "的微店";
    	
    	shopNameText.setText(shopName);
    }
    
    public final void setAccountBalance(String balance){
    	// Only the unit is added here; the caller supplies the number already formatted.
    	accountText.setText(balance + "元");
    }

	public void click(View view){

		// Each tile's tag must be an integer string. A non-numeric tag throws
		// NumberFormatException. Tags 5 and 8 only show an under-construction toast, and numbers
		// not listed do nothing.
		switch(Integer.parseInt(view.getTag().toString())){
		case 1:
			startActivity(new Intent(this, SwipeCardActivity.class));
			break;
		case 2:
			startActivity(new Intent(this, AccountBlanaceActivity.class));
			break;
		case 3:
			startActivity(new Intent(this, RepayCreditCardActivity.class));
			break;
		case 4:
			startActivity(new Intent(this, PhoneRechargeAcitivity.class));
			break;
		case 5:
			Toast.makeText(this, "该功能正在建设中", Toast.LENGTH_SHORT).show();
			break;
		case 6:
			startActivity(new Intent(this, TransferActivity.class));
			break;
		case 7:
			startActivity(new Intent(this, LoanActivity.class));
			break;
		case 8:
			Toast.makeText(this, "该功能正在建设中", Toast.LENGTH_SHORT).show();
			break;
		case 9:
			startActivity(new Intent(this, MainMallActivity.class));
			break;
		case 10:
			startActivity(new Intent(this, MainMicroShopActivity.class));
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle bundle){
		super.onCreate(bundle);
		
		// AppState.appName must not be null here. Only this exact value selects xd_tools;
		// anything else uses tools.
		if(AppState.appName.equals("信达支付"))
			setContentView(ResourceUtil.getResourceId(this, "layout", "xd_tools"));
		else
			setContentView(ResourceUtil.getResourceId(this, "layout", "tools"));

		// Both the xd_tools and tools layouts must define these ids, as well as viewPager and
		// viewGroup used below.
		accountText = (TextView)findViewById(ResourceUtil.getResourceId(this, "id", "main_accout_text"));
		shopNameText = (TextView)findViewById(ResourceUtil.getResourceId(this, "id", "home_user_name"));
		MyApplication.setCurrentActivityName("BmHomeActivity");
		new MyAccountQueryTask(this).execute();
		new VendorInfoTask(this, "BmHomeActivity").execute();
		
		bannerPager = (ViewPager)findViewById(ResourceUtil.getResourceId(this,"id", "viewPager"));
		ViewGroup viewGroup = (ViewGroup)findViewById(ResourceUtil.getResourceId(this,"id", "viewGroup"));
		bannerPager.setOnTouchListener(this);
    	
        List<ImageView> views = new ArrayList<ImageView>();
              
        ImageView ad1View = new ImageView(this);
        // RGB_565 stores each pixel in two bytes rather than four. The same Options object is
        // reused for all three decodes.
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        InputStream is1 = getResources().openRawResource(
        	ResourceUtil.getResourceId(this, "drawable", "ad1"));
        Bitmap bm1 = BitmapFactory.decodeStream(is1,null,opt);
        // Each stream is closed right after decoding; a failure to close is only printed.
        try {
			is1.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
        ad1View.setBackgroundDrawable(new BitmapDrawable(getResources(), bm1));
		views.add(ad1View);

        ImageView ad2View = new ImageView(this);
        InputStream is2 = getResources().openRawResource(
                	ResourceUtil.getResourceId(this, "drawable", "ad2"));
        Bitmap bm2 = BitmapFactory.decodeStream(is2, null, opt);
        try {
			is2.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
        ad2View.setBackgroundDrawable(new BitmapDrawable(getResources(), bm2));
        views.add(ad2View);
        
        ImageView ad3View = new ImageView(this);
        InputStream is3 = getResources().openRawResource(
                    ResourceUtil.getResourceId(this, "drawable", "ad3"));
        Bitmap bm3 = BitmapFactory.decodeStream(is3,null,opt);
        try {
			is3.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
        ad3View.setBackgroundDrawable(new BitmapDrawable(getResources(), bm3));
        views.add(ad3View);

        
        // Dots are 60dp square with padding. Only the first starts in the focus drawable, matching
        // page 0 shown at start.
        bannerDots = new ImageView[views.size()];
        for (int i=0;i < views.size(); i++) {
            dotView = new ImageView(this);
            dotView.setLayoutParams(new ViewGroup.LayoutParams(NetworkUtil.dpToPx(this, 60), NetworkUtil.dpToPx(this, 60)));
            dotView.setPadding(NetworkUtil.dpToPx(this, 40),NetworkUtil.dpToPx(this, 10), NetworkUtil.dpToPx(this, 40), NetworkUtil.dpToPx(this, 20));
            bannerDots[i] = dotView;
            
            if ( i==0){
            	bannerDots[i].setBackgroundResource(ResourceUtil.getResourceId(this, "drawable", "banner_dian_focus"));
            }else{
            	bannerDots[i].setBackgroundResource(ResourceUtil.getResourceId(this, "drawable", "banner_dian_blur"));
            }
            
            viewGroup.addView(bannerDots[i]);
        }
        
        BannerPagerAdapter pagerAdapter = new BannerPagerAdapter(this, views);
        
        bannerPager.setAdapter(pagerAdapter);
        bannerPager.setOnPageChangeListener(new BannerPageChangeListener(this));
    	
        // The tick thread starts last, once the pager, adapter and dots are all in place.
        new Thread(new BmHomeTickRunnable(this)).start();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first event of a held key opens the dialog. Returning true consumes the press,
		// so the screen stays open until a dialog listener acts.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			new AlertDialog.Builder(this)
			.setMessage("确认退出程序么？")
			.setPositiveButton("确定",new BmHomeExitListener(this))
			.setNegativeButton("取消", new BmHomeDismissListener(this))
			.show();
				
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false leaves every touch to the ViewPager's own swipe handling.
		return false;
	}
	
}
