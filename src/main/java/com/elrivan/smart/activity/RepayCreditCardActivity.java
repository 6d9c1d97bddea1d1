/*
 * Collects a credit-card number, repayment amount and phone number, checks them, and asks the user
 * to confirm in a dialog whose confirm button is handled by RepayDeviceClickListener. The card
 * number can be typed or fetched by GetCardNoActivity under request 103, and onActivityResult
 * writes the returned number into the card field. Repayment outcomes come back under request 100;
 * a success also sends the dealsuccessful broadcast before a dialog reports the result. onCreate
 * copies posType into the shared AppState, registers a headset and audio receiver that onDestroy
 * unregisters, and shows a help dialog once.
 */
package com.elrivan.smart.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.elrivan.smart.activity.devicecheck.GetCardNoActivity;
import com.elrivan.smart.config.AppState;
import com.elrivan.smart.util.DropDownPopup;
import com.elrivan.smart.util.NetworkUtil;
import com.elrivan.smart.util.PhoneValidator;
import com.elrivan.smart.util.ResourceUtil;

public class RepayCreditCardActivity extends Activity
  implements View.OnClickListener
{
  private EditText cardNoEdit;
  private Button sureButton;
  private EditText cashEdit;
  private EditText phoneEdit;
  private Button getNoButton,upButton;
  /**
   * Built against upButton but shown under titleLayout; openlayout opens and closes it.
   */
  private DropDownPopup dropDownPopup;
  public RelativeLayout titleLayout;
   
  public void back(View view){
	  finish();
  }

  /**
   * These hold the values read from the three fields on the last submit click. They are set only
   * after the network check passes, and they are package-visible rather than private.
   */
  String cardNo;
  String cashAmount;
  String phoneNumber;
  boolean cardReaderAttached = false;
  /**
   * Listens for AUDIO_BECOMING_NOISY and HEADSET_PLUG once onCreate registers it, and receives
   * this activity in its constructor.
   */
  private BroadcastReceiver headsetReceiver = new RepayHeadsetReceiver(this);

  /**
   * Handles two launches: 100 for the repayment deal and 103 for the card-number lookup started in
   * onClick.
   */
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    Log.i("RepayCreditCardActivity", "requestCode****" + requestCode);
    Log.i("RepayCreditCardActivity", "resultCode****" + resultCode);
    if ((requestCode == 100) && (resultCode == RESULT_OK)) {
      // A missing "result" extra counts as success here, while SwipeCardActivity and
      // ResultOfDealActivity default the same key to false.
      boolean result = data.getBooleanExtra("result", true);
      if (result) {
        // Only a successful repayment sends the dealsuccessful broadcast, but the dialog is shown
        // either way; on failure its text comes from the "msg" extra.
        Intent broadcast = new Intent();
        broadcast.setAction("com.aichuang.aishua.dealsuccessful");
        sendBroadcast(broadcast);
      }
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setTitle("提示");
      builder.setMessage(result ? "还款成功" : data.getStringExtra("msg"));

      // The dialog is not cancelable, so it can only close through RepayExitListener on the
      // positive button.
      builder.setCancelable(false);
      builder.setPositiveButton("确定", new RepayExitListener(this));
      builder.show();
    }
    else if ((requestCode == 100) && (resultCode == 101)) {
        // For result code 101 the message is a string under the "result" key, not the boolean that
        // the same key holds for RESULT_OK.
        String msg = data.getStringExtra("result");
          AlertDialog.Builder builder = new AlertDialog.Builder(this);
          builder.setTitle("提示");
          builder.setMessage(msg);
          builder.setCancelable(false);
          builder.setPositiveButton("确定",new RepayCloseListener(this));
     
          builder.show();
    }
    else if ((requestCode == 103) && (resultCode == RESULT_OK))
    {
      // Overwrites whatever the user typed with the card number returned by GetCardNoActivity.
      this.cardNoEdit.setText(data.getStringExtra("cardNo"));
    }
  }

  public void onClick(View view)
  {
    // Listeners are set only on sureBtn and getNoBtn, so any click that is not getNoBtn is handled
    // as a submit.
    if (view.getId() == ResourceUtil.getResourceId(this, "id", "getNoBtn")) {
      Intent intent = new Intent();
      // Later screens branch on AppState.swipeFrom, so it is set before the launch.
      AppState.swipeFrom = "RepayCreditCardActivity";
      intent.setClass(this, GetCardNoActivity.class);
      startActivityForResult(intent, 103);
    }else if(NetworkUtil.isNetworkAvailable(this)){
    	cardNo = cardNoEdit.getText().toString();
        cashAmount = cashEdit.getText().toString();
        phoneNumber = phoneEdit.getText().toString();
        // All three fields must be non-empty; no trim is done, so a field holding only spaces
        // counts as filled.
        if ((cardNo != null) && (!cardNo.equals("")) && (cashAmount != null) && 
          (!cashAmount.equals("")) && (phoneNumber != null) && (!phoneNumber.equals("")))
        {
          // The checks run in order: phone format first, then real-name status values 6, 3 and 5,
          // each with its own toast. Only a status other than these reaches the confirmation
          // dialog.
          if (!PhoneValidator.isValidPhone(phoneNumber)){
        	  
            Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
          }else if (AppState.realNameStatus.equals("6")) {
            Toast.makeText(this, "请先实名认证", Toast.LENGTH_SHORT).show();
          }
          else if (AppState.realNameStatus.equals("3"))
          {
            Toast.makeText(this, "实名认证未通过，请重新实名认证", Toast.LENGTH_SHORT).show();
          }
          else if (AppState.realNameStatus.equals("5"))
          {
            Toast.makeText(this, "实名认证正在审核中", Toast.LENGTH_SHORT).show();
          } else {
            // The confirmation shows the card number and amount. 取消 only closes the dialog, and 确定
            // goes to RepayDeviceClickListener.
            new AlertDialog.Builder(this).setTitle("提示").setMessage("信用卡卡号         " + cardNo + "\n" + "还款金额              " + cashAmount + "元").setPositiveButton("确定", new RepayDeviceClickListener(this)).setNegativeButton("取消", null).show();
          }
        } else
          Toast.makeText(this, "请将信息填写完整", Toast.LENGTH_SHORT).show();
    }
    else
    {
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setMessage("请检查网络设置");
      builder.setCancelable(false);
      // The dialog is not cancelable, so the only way out is RepayWirelessSettingsListener.
      builder.setPositiveButton("确定", new RepayWirelessSettingsListener(this));

      builder.show();
    }
  }

  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    setContentView(ResourceUtil.getResourceId(this, "layout", "repay_creditcard"));
    upButton = (Button)findViewById(ResourceUtil.getResourceId(this,"id","upBtn"));
    titleLayout = (RelativeLayout)findViewById(ResourceUtil.getResourceId(this,"id","titleLayout"));
    this.dropDownPopup = new DropDownPopup(this, upButton);
    // "posType" is copied into AppState.posType, and SwipeCardActivity.startDeal compares
    // that field with "Spos".
    SharedPreferences setting = getSharedPreferences("aishua", MODE_PRIVATE);
    AppState.posType = setting.getString("posType", null);
    try
    {
      IntentFilter intentFilter = new IntentFilter();
      intentFilter.addAction("android.media.AUDIO_BECOMING_NOISY");
      intentFilter.addAction("android.intent.action.HEADSET_PLUG");
      // A failed registration is swallowed by the empty catch, so the screen still opens.
      registerReceiver(this.headsetReceiver, intentFilter);
    }
    catch (Exception e)
    {
    }

    this.cardNoEdit = ((EditText)findViewById(ResourceUtil.getResourceId(this, "id", "ccardNo")));
    this.cashEdit = ((EditText)findViewById(ResourceUtil.getResourceId(this, "id", "cashSum")));
    this.phoneEdit = ((EditText)findViewById(ResourceUtil.getResourceId(this, "id", "pheNumber")));
    this.sureButton = ((Button)findViewById(ResourceUtil.getResourceId(this, "id", "sureBtn")));
    this.getNoButton = ((Button)findViewById(ResourceUtil.getResourceId(this, "id", "getNoBtn")));
    this.sureButton.setOnClickListener(this);
    this.getNoButton.setOnClickListener(this);
    // Show the help dialog only on the first visit
    if (setting.getBoolean("RepayFirst", true)) {
      // The flag is committed before the dialog is built, so the help stays first-visit only even
      // if the user leaves without tapping continue.
      setting.edit().putBoolean("RepayFirst", false).commit();

      int resID = ResourceUtil.getResourceId(this, "style", "Dialog_Fullscreen");
      Dialog dialog = new Dialog(this, resID);
      dialog.setContentView(ResourceUtil.getResourceId(this, "layout", "help_dialog"));
      Button continueBtn = (Button)dialog.findViewById(ResourceUtil.getResourceId(this, "id", "help_dialog_btn"));
      // RepayDismissListener is given the dialog so that the continue button can close it.
      continueBtn.setOnClickListener(new RepayDismissListener(this, dialog));

      dialog.show();
    }
  }

  protected void onDestroy()
  {
    super.onDestroy();
    // This pairs with the registration done in onCreate.
    unregisterReceiver(this.headsetReceiver);
  }

  /**
   * Toggles the popup. An open popup is dismissed and the icon becomes icon_down; a closed one is
   * dropped under titleLayout and the icon becomes icon_up.
   */
  public void openlayout(View v) {
      if(dropDownPopup.isShowing())
      {
          v.setBackgroundResource(ResourceUtil.getResourceId(this, "drawable", "icon_down"));
          dropDownPopup.dismiss();
      } else
      {
    	  v.setBackgroundResource(ResourceUtil.getResourceId(this, "drawable", "icon_up"));
          dropDownPopup.showAsDropDown(titleLayout);
      }
  }

}
