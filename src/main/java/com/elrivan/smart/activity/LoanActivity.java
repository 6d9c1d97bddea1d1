/*
 * Four-page loan guide shown in a ViewFlipper. onCreate sets a background drawable on each page.
 * onTouch turns horizontal swipes longer than 80 pixels into page flips with slide animations.
 * currentPage is kept between 0 and 3, so the flipper never wraps past either end.
 */
package com.elrivan.smart.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import com.elrivan.smart.util.ResourceUtil;

public class LoanActivity extends Activity implements OnTouchListener { 

	private RelativeLayout guideLayout1;
	private RelativeLayout guideLayout2;
	private RelativeLayout guideLayout3;
	private RelativeLayout guideLayout4;
	private ViewFlipper flipper;
	/**
	 * X position of the last ACTION_DOWN, compared with the X of ACTION_UP.
	 */
	private float touchDownX = 0;
	/**
	 * Flipper page index, 0 to 3, kept in step with showNext and showPrevious.
	 */
	private int currentPage = 0;
	
	public void back(View view){
		finish();
	}
	protected void onCreate(Bundle bundle){
		super.onCreate(bundle);
		
		setContentView(ResourceUtil.getResourceId(this, "layout", "layout_loan_activity"));
		
		guideLayout1 = (RelativeLayout)findViewById(ResourceUtil.getResourceId(this, "id", "layout1"));
		guideLayout2 = (RelativeLayout)findViewById(ResourceUtil.getResourceId(this, "id", "layout2"));
		guideLayout3 = (RelativeLayout)findViewById(ResourceUtil.getResourceId(this, "id", "layout3"));
		guideLayout4 = (RelativeLayout)findViewById(ResourceUtil.getResourceId(this, "id", "layout4"));
		
		guideLayout1.setBackgroundResource(ResourceUtil.getResourceId(this, "drawable", "loan_guide1"));
		guideLayout2.setBackgroundResource(ResourceUtil.getResourceId(this, "drawable", "loan_guide2"));
		guideLayout3.setBackgroundResource(ResourceUtil.getResourceId(this, "drawable", "loan_guide3"));
		guideLayout4.setBackgroundResource(ResourceUtil.getResourceId(this, "drawable", "loan_guide4"));
		
		flipper = (ViewFlipper)findViewById(ResourceUtil.getResourceId(this, "id", "flipper"));
		flipper.setOnTouchListener(this);
	}
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch(event.getAction()){
		case MotionEvent.ACTION_DOWN:
			touchDownX = event.getX();
			// Returning true on ACTION_DOWN keeps the later ACTION_UP coming to this listener.
			return true;
		case MotionEvent.ACTION_UP:
			float upX = event.getX();
			
			// A leftward swipe moves forward. Down at 300 and up at 200 gives -100, so page 0
			// becomes page 1. On page 3 the swipe is ignored.
			if (upX - touchDownX < -80 && currentPage < 3) {
				currentPage = currentPage + 1;
				flipper.setInAnimation(AnimationUtils.loadAnimation(this, ResourceUtil.getResourceId(this, "anim", "push_left_in")));
				flipper.setOutAnimation(AnimationUtils.loadAnimation(this, ResourceUtil.getResourceId(this, "anim", "push_left_out")));
				flipper.showNext();
			}
			// A rightward swipe of more than 80 pixels moves back, unless the guide is already on
			// page 0.
			if (upX - touchDownX > 80 && currentPage > 0) {
				currentPage = currentPage - 1;
				flipper.setInAnimation(AnimationUtils.loadAnimation(this, ResourceUtil.getResourceId(this, "anim", "push_right_in")));
				flipper.setOutAnimation(AnimationUtils.loadAnimation(this, ResourceUtil.getResourceId(this, "anim", "push_right_out")));
				flipper.showPrevious();
			}
		}
		return false;
	}
}
