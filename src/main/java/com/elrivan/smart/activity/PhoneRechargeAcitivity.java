/*
 * Collects a mobile number and one of four preset amounts, then asks for confirmation before going
 * on. onClick checks the network, the number's format and the real-name status, in that order. A
 * receiver for headset-plug and becoming-noisy events is registered in onCreate and unregistered
 * in onDestroy. A help dialog is shown only on the first visit, tracked by a shared-preference
 * flag. Results for request code 100 come back through onActivityResult, where a success sends a
 * broadcast and each outcome shows a dialog.
 */
package com.elrivan.smart.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elrivan.smart.config.AppState;
import com.elrivan.smart.util.DropDownPopup;
import com.elrivan.smart.util.NetworkUtil;
import com.elrivan.smart.util.PhoneValidator;
import com.elrivan.smart.util.ResourceUtil;

public class PhoneRechargeAcitivity extends Activity implements View.OnClickListener{
	private EditText phoneNumberInput;
	public RelativeLayout titleLayout;
	String phoneNumber,cashSum;
	TextView cashSumText;
	private Button sureButton,upButton;
	private DropDownPopup dropdownPopup;
	/**
	 * Package-private, so classes in this package, such as the listeners given this activity, can
	 * read or set it.
	 */
	boolean cardReaderAttached = false;
	/**
	 * Created once with this activity, so the same instance is registered in onCreate and
	 * unregistered in onDestroy.
	 */
	private BroadcastReceiver headsetReceiver = new PhoneRechargeHeadsetReceiver(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getResourceId(this,"layout","phone_recharge"));
		phoneNumberInput = (EditText) this.findViewById(ResourceUtil.getResourceId(this,"id","phoneNumber"));
		cashSumText = (TextView) this.findViewById(ResourceUtil.getResourceId(this,"id","cashSum"));
		sureButton = (Button) this.findViewById(ResourceUtil.getResourceId(this,"id","sureBtn"));
		upButton = (Button) this.findViewById(ResourceUtil.getResourceId(this,"id","upBtn"));
		sureButton.setOnClickListener(this);
		titleLayout = (RelativeLayout) findViewById(ResourceUtil.getResourceId(this,"id","titleLayout"));
		dropdownPopup = new DropDownPopup(this,upButton);
		sureButton.setOnClickListener(this);

		// A failure to register is swallowed, and the screen then runs without headset events.
		try {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
			intentFilter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
			registerReceiver(headsetReceiver, intentFilter);
		} catch (Exception e) {
			// registration failure is ignored
		}

		SharedPreferences sp = getSharedPreferences("aishua", MODE_PRIVATE);
		// The default of true means the dialog appears on the first visit. The flag is cleared
		// before the dialog is shown, so it appears at most once even if it is closed some other
		// way.
		if(sp.getBoolean("PhoneChargeFirst", true)){
			sp.edit().putBoolean("PhoneChargeFirst", false).commit();
			int style = ResourceUtil.getResourceId(this, "style", "Dialog_Fullscreen");
			Dialog dialog = new Dialog(this,style);

			dialog.setContentView(ResourceUtil.getResourceId(this, "layout", "help_dialog"));
			Button btn = (Button)dialog.findViewById(ResourceUtil.getResourceId(this, "id", "help_dialog_btn"));
			btn.setOnClickListener(new PhoneRechargeDismissListener(this, dialog));
			dialog.show();
		}
	}

	@Override
	public void onClick(View view) {
		// The network check comes first, so no input toasts appear while offline. The dialog
		// cannot be cancelled, so its only way out is the settings listener.
		if(!NetworkUtil.isNetworkAvailable(this)){

			AlertDialog.Builder netDialog = new AlertDialog.Builder(this);
			netDialog.setMessage("请检查网络设置");
			netDialog.setCancelable(false);
			netDialog.setPositiveButton("确定",
					new PhoneRechargeWirelessSettingsListener(this));
			netDialog.show();
			return;
		}
		// The amount is read as shown, with no empty check here.
		cashSum = cashSumText.getText().toString();
		phoneNumber = phoneNumberInput.getText().toString();
		if (phoneNumber.equals("")) {
			Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
			return;
		}else if(!PhoneValidator.isMobileNumber(phoneNumber)){
			Toast.makeText(this, "请输入正确的手机号",
					Toast.LENGTH_SHORT).show();
			return;
		}else if (AppState.realNameStatus.equals("6")) {
			Toast.makeText(this, "请先实名认证",
					Toast.LENGTH_SHORT).show();
			return;
		}else if (AppState.realNameStatus.equals("3")) {
			Toast.makeText(this, "实名认证未通过，请重新实名认证",
					Toast.LENGTH_SHORT).show();
			return;
		}else if (AppState.realNameStatus.equals("5")) {
			Toast.makeText(this, "实名认证正在审核中",
					Toast.LENGTH_SHORT).show();
			return;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		// Only the positive button has a listener; the negative button just closes the dialog.
		builder.setMessage("手机号         " + phoneNumber + "\n充值金额               " + cashSum);
		builder.setPositiveButton("确定",
				new PhoneRechargeDeviceClickListener(this));
		builder.setNegativeButton("取消", null);
		builder.show();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.unregisterReceiver(this.headsetReceiver);
	}

	public void openlayout(View v){	//标题下拉菜单
		if(dropdownPopup.isShowing()){
			v.setBackgroundResource(ResourceUtil.getResourceId(this,"drawable","icon_down"));
			dropdownPopup.dismiss();
		}
		else{
			v.setBackgroundResource(ResourceUtil.getResourceId(this,"drawable","icon_up"));
			dropdownPopup.showAsDropDown(titleLayout);

		}
	}

	public void back(View v){
		this.finish();
	}

	public void chooseCashSum(View v){
		// With a checked index of -1, no amount is preselected. The listener receives the labels
		// so it can map the chosen index to its text.
		final CharSequence[] items = { "50元", "100元", "200元", "300元" };
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("充值金额");
		builder.setSingleChoiceItems(items, -1,
				new PhoneRechargeItemListener(this, items));
		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 如果正常返回结果
		if (requestCode == 100 && resultCode == RESULT_OK) {
			// 交易结果
			boolean result = data.getBooleanExtra("result", true);
			// 刷卡后的交易流水号
			String listId = data.getStringExtra("LOGNO");

			if (result) {
				Intent intent = new Intent();
				// The broadcast is sent only on success, and before the dialog is shown.
				intent.setAction("com.aichuang.aishua.dealsuccessful");
				sendBroadcast(intent);
			}
			// 弹出提示窗口，显示交易结果信息
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("提示");
			// On failure, the message shown comes from the "msg" extra.
			builder.setMessage(result ? "充值成功" : data.getStringExtra("msg"));
			builder.setCancelable(false);
			builder.setPositiveButton("确定",
					new PhoneRechargeExitListener(this));
			builder.show();
			// 交易失败
		} else if (requestCode == 100 && resultCode == 101) {
			// 交易错误信息
			String errMsg = data.getStringExtra("result");
			// 弹出提示窗口，显示交易错误信息
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("提示");
			builder.setMessage(errMsg);
			builder.setCancelable(false);
			builder.setPositiveButton("确定",
					new PhoneRechargeCloseListener(this));
			builder.show();
		}
	}

}
