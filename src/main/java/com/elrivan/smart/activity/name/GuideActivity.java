/*
 * Shows a three-page introduction in a ViewFlipper that the user pages through by swiping;
 * currentPage tracks the position so swipes stop at the first and last page. toLogin records in
 * the "aishua" preferences that the guide has been seen, opens LoginActivity and closes the guide.
 */
package com.elrivan.smart.activity.name;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ViewFlipper;

import com.elrivan.smart.util.ResourceUtil;

public class GuideActivity extends Activity implements View.OnTouchListener
{
  private Button goButton;
  private ViewFlipper viewFlipper;
  private float touchDownX = 0.0F;
  /**
   * Index 0 to 2 of the page on screen, kept separately from the flipper's own state.
   */
  private int currentPage = 0;

  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(ResourceUtil.getResId(this, "layout", "guide"));
    this.goButton = ((Button)findViewById(ResourceUtil.getResId(this, "id", "goBtn")));
    DisplayMetrics displayMetrics = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
    this.viewFlipper = ((ViewFlipper)findViewById(ResourceUtil.getResId(this, "id", "flipper")));
    this.viewFlipper.setOnTouchListener(this);
  }

  // Horizontal swipes of more than 80px flip between the three guide pages.
  public boolean onTouch(View view, MotionEvent motionEvent)
  {
    boolean handled = false;
    switch (motionEvent.getAction())
    {
    case MotionEvent.ACTION_DOWN:
      this.touchDownX = motionEvent.getX();
      // Returning true for the down event is what keeps the rest of the gesture, including
      // ACTION_UP, coming to this listener.
      handled = true;
      break;
    case MotionEvent.ACTION_UP:
      float upX = motionEvent.getX();
      // A leftward swipe, e.g. down at 300 and up at 150 (difference -150), advances unless the
      // guide is already on page 2.
      if ((upX - this.touchDownX < -80.0F) && (this.currentPage < 2))
      {
        this.currentPage += 1;
        this.viewFlipper.setInAnimation(AnimationUtils.loadAnimation(this, ResourceUtil.getResId(this, "anim", "push_left_in")));
        this.viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, ResourceUtil.getResId(this, "anim", "push_left_out")));
        this.viewFlipper.showNext();
      }
      // A rightward swipe of more than 80 goes back unless on page 0. A movement of 80 or less in
      // either direction does nothing.
      if ((upX - this.touchDownX > 80.0F) && (this.currentPage > 0))
      {
        this.currentPage -= 1;
        this.viewFlipper.setInAnimation(AnimationUtils.loadAnimation(this, ResourceUtil.getResId(this, "anim", "push_right_in")));
        this.viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, ResourceUtil.getResId(this, "anim", "push_right_out")));
        this.viewFlipper.showPrevious();
      }
      break;
    }
    return handled;
  }

  public void toLogin(View view)
  {
    // commit writes the flag synchronously, before the activity finishes.
    getSharedPreferences("aishua", MODE_PRIVATE).edit().putBoolean("first", false).commit();
    startActivity(new Intent(this, LoginActivity.class));
    finish();
  }
}
