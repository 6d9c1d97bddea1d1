/*
 * Shows the outcome of a deal from its intent extras: a success image, text and amount, or a
 * failure image with the "msg" extra. The button label set in onCreate decides what onClick does.
 * 完成 asks whether to send an electronic receipt, and 返回 just closes the screen.
 */
package com.elrivan.smart.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrivan.smart.config.AppState;
import com.elrivan.smart.util.ResourceUtil;

public class ResultOfDealActivity extends Activity
  implements View.OnClickListener
{
  private Button doneButton;
  /**
   * The deal log number from the LOGNO extra, stored only on the success path.
   */
  String logNo;

  public void back(View view){
	  finish();
  }
  public void onClick(View view)
  {
    Button button = (Button)view;
    // This branches on the label that onCreate set, not on a view id.
    if (button.getText().toString().equals("完成")) {
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setTitle("提示");
      builder.setMessage("是否需要发送电子小票?");
      builder.setPositiveButton("发送", new PhoneNumberDialogListener(this));
      builder.setNegativeButton("不发送", new ResultOfDealExitListener(this));
      builder.show();
    } else if (button.getText().toString().equals("返回")) {
      finish();
    }
  }

  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    setContentView(ResourceUtil.getResourceId(this, "layout", "result_of_deal"));
    this.doneButton = ((Button)findViewById(ResourceUtil.getResourceId(this, "id", "button")));
    this.doneButton.setOnClickListener(this);
    // A missing extra counts as failure.
    boolean result = getIntent().getBooleanExtra("result", false);
    Log.i("ResultOfDealActivity", "result msg******" + getIntent().getStringExtra("msg"));
    if (result) {
      // Success is drawn only when AppState.swipeFrom is SwipeCardActivity or SuperAuthActivity2.
      // With any other value and a true result, the layout is left as it was inflated.
      if ((AppState.swipeFrom.equals("SwipeCardActivity")) || (AppState.swipeFrom.equals("SuperAuthActivity2")))
      {
        this.logNo = getIntent().getStringExtra("LOGNO").toString();

        ((ImageView)findViewById(ResourceUtil.getResourceId(this, "id", "img"))).setImageResource(ResourceUtil.getResourceId(this, "drawable", "success"));

        ((TextView)findViewById(ResourceUtil.getResourceId(this, "id", "text"))).setText("交易成功!");

        ((TextView)findViewById(ResourceUtil.getResourceId(this, "id", "detail"))).setText("交易金额:" + getIntent().getStringExtra("cash") + "元");
        // The cash extra is shown exactly as passed; coming from SwipeCardActivity, it still
        // carries the ￥ prefix.
        this.doneButton.setText("完成");
      }
    } else {
      ((ImageView)findViewById(ResourceUtil.getResourceId(this, "id", "img"))).setImageResource(ResourceUtil.getResourceId(this, "drawable", "failed"));

      ((TextView)findViewById(ResourceUtil.getResourceId(this, "id", "text"))).setText("交易失败!");

      ((TextView)findViewById(ResourceUtil.getResourceId(this, "id", "detail"))).setText(getIntent().getStringExtra("msg"));

      this.doneButton.setText("返回");
    }
  }
}
