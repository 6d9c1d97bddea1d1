/*
 * Shows the account balance and bank details, and checks a withdrawal request before passing it to
 * TakeCashActivity2. Each onResume starts query tasks that receive this activity. setBalance and
 * showAccountInfo are the public methods that fill the screen. setBalance also stores
 * accountStatus, which chooseTakeWay needs before it allows any withdrawal: while it is null or
 * empty, the request is refused. The open button shows or hides the account panel with an enter or
 * exit animation.
 */
package com.elrivan.smart.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elrivan.smart.MyApplication;
import com.elrivan.smart.activity.settings.FaqActivity;
import com.elrivan.smart.config.AppState;
import com.elrivan.smart.async.MyAccountQueryTask;
import com.elrivan.smart.account.task.VendorInfoTask;
import com.elrivan.smart.util.DropDownPopup;
import com.elrivan.smart.util.ResourceUtil;

public class MyAccountActivity extends Activity implements View.OnClickListener{
	public TextView balanceText, cashSumInput;
	public RelativeLayout titleLayout;
	LinearLayout accountLayout;
	/**
	 * Set only by setBalance. Until then it stays 0, so any positive amount fails the balance
	 * check in chooseTakeWay.
	 */
	private double balance = 0;
	private Button openButton,upButton;
	/**
	 * takeTag comes from the clicked view's tag and cashSum is the raw input text. Only
	 * accountStatus "0" allows a withdrawal.
	 */
	private String takeTag,cashSum,accountStatus;
	private DropDownPopup dropdownPopup;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getResourceId(this,"layout","myacount"));
		balanceText = (TextView) this.findViewById(ResourceUtil.getResourceId(this,"id","myBalance"));
		cashSumInput = (TextView) this.findViewById(ResourceUtil.getResourceId(this,"id","cashSumTxt"));
		accountLayout = (LinearLayout) this.findViewById(ResourceUtil.getResourceId(this,"id","actLayout"));

		openButton = (Button)this.findViewById(ResourceUtil.getResourceId(this,"id","openBtn"));
		upButton = (Button)this.findViewById(ResourceUtil.getResourceId(this,"id","upBtn"));
		openButton.setOnClickListener(this);
		titleLayout = (RelativeLayout) findViewById(ResourceUtil.getResourceId(this,"id","titleLayout"));
		dropdownPopup = new DropDownPopup(this,upButton);
		// The panel starts hidden, so the first click takes the show branch of onClick.
		accountLayout.setVisibility(View.GONE);

	}

	@Override
	public void onClick(View view) {
		// When the panel is visible, this branch only starts the exit animation and its listener;
		// visibility is not changed here. When it is hidden, the panel is made visible with the
		// enter animation.
		if (accountLayout.isShown()) {
			openButton.setBackgroundResource(ResourceUtil.getResourceId(this,"drawable","close_btn_bg"));
			AnimationSet set = (AnimationSet) AnimationUtils.loadAnimation(
					MyAccountActivity.this, ResourceUtil.getResourceId(this,"anim","pop_exit"));
			accountLayout.setAnimation(set);
			set.setAnimationListener(new MyAccountAnimationListener(this));
		}
		else{
			openButton.setBackgroundResource(ResourceUtil.getResourceId(this,"drawable","open_btn_bg"));
			AnimationSet set = (AnimationSet) AnimationUtils.loadAnimation(
					MyAccountActivity.this, ResourceUtil.getResourceId(this,"anim","pop_enter"));
			accountLayout.setAnimation(set);
			accountLayout.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * 设置用户账户余额及账户状态
	 *
	 * @param balance
	 * @param status
	 */
	public final void setBalance(String balance, String status) {
		// The balance is parsed before status is stored, so a non-numeric balance throws before
		// accountStatus changes. For example, setBalance("12.50", "0") shows ￥12.50元 and leaves
		// the input enabled.
		this.balance = Double.valueOf(balance);
		balanceText.setText("￥" + balance + "元");
		accountStatus = status;
		if(!status.equals("0")){
			// Nothing in this class re-enables the input once a non-"0" status has disabled it.
			cashSumInput.setEnabled(false);
		}
	}

	/**
	 * All or nothing: if any argument is null or empty, no field is updated. accountName fills two
	 * views, and the terminal number comes from AppState.termNo.
	 */
	public final void showAccountInfo(String merchantName, String bankNo,
									  String accountName, String bankName) {
		if (merchantName == null || merchantName.equals("") || bankNo == null
				|| bankNo.equals("") || accountName == null
				|| accountName.equals("") || bankName == null || bankName.equals(""))
			return;
		((TextView) findViewById(ResourceUtil.getResourceId(this,"id","MERNAM"))).setText(merchantName);
		((TextView) findViewById(ResourceUtil.getResourceId(this,"id","ACTNAM"))).setText(accountName);
		((TextView) findViewById(ResourceUtil.getResourceId(this,"id","bankNoTxt"))).setText(bankNo);
		((TextView) findViewById(ResourceUtil.getResourceId(this,"id","actNameTxt"))).setText(accountName);
		((TextView) findViewById(ResourceUtil.getResourceId(this,"id","bankNameTxt"))).setText(bankName);
		((TextView) findViewById(ResourceUtil.getResourceId(this,"id","posIDTxt"))).setText(AppState.termNo);
	}

	public void chooseTakeWay(View v) {	//提现
		// Null and empty are checked first so that the equals call below never runs on null.
		if(this.accountStatus == null || this.accountStatus.equals("")){
			Toast.makeText(this, "请先实名认证", Toast.LENGTH_SHORT).show();
			return;
		}
		
		if(!this.accountStatus.equals("0")){
			Toast.makeText(this, "此账户已被冻结，请联系客服", Toast.LENGTH_SHORT).show();
			return;
		}

		// The clicked view must carry a tag. Tag "1" takes the fast path and any other tag takes
		// the normal path.
		takeTag = v.getTag().toString();
		cashSum = cashSumInput.getText().toString();
		if (cashSum.equals("")) {
			Toast.makeText(this, "请输入提现金额", Toast.LENGTH_SHORT).show();
			return;
		}
		// The full decimal amount is compared with the balance before any integer checks. The
		// leading "0" lets an amount typed as "." or ".5" parse as 0 or 0.5.
		if (balance < Double.valueOf("0" + cashSum)) {
			Toast.makeText(this, "余额不足", Toast.LENGTH_SHORT).show();
			return;
		}
		// Tag "1" is the fast path. It is blocked while AppState.superAuthStatus is "1", "2" or "3"; any
		// other superAuthStatus value goes on to the amount check.
		if (takeTag.equals("1")) {
			if("1".equals(AppState.superAuthStatus)){
				Toast.makeText(this, "请先进行超级认证", Toast.LENGTH_SHORT).show();
				return;
			}else if("2".equals(AppState.superAuthStatus)){
				Toast.makeText(this, "超级认证还在审核中", Toast.LENGTH_SHORT).show();
				return;
			}else if("3".equals(AppState.superAuthStatus)){
				Toast.makeText(this, "请重新进行超级认证", Toast.LENGTH_SHORT).show();
				return;
			}
			// Only the integer part counts. For example, "150.75" gives index 3, then "150", then
			// 150, which passes. ".5" gives "" and then "0", which is rejected as under 100.
			int index = cashSum.indexOf(".");
			int cash;
			if (index == -1) {
				cash = Integer.parseInt(cashSum);

			} else {
				String sum = cashSum.substring(0, index);
				cash = Integer.parseInt("0" + sum);
			}
			if (cash < 100) {
				Toast.makeText(this, "快速提现金额不能低于100元",
						Toast.LENGTH_SHORT).show();
				return;
			}

		} else {
			int index = cashSum.indexOf(".");
			int cash;
			if (index == -1) {
				// Text longer than six digits is rejected before parseInt, which keeps the value
				// within int range. "1234567" is rejected here, "100000.99" passes as 100000, and
				// "100001" fails the range check below.
				if (cashSum.length() > 6) {
					Toast.makeText(this, "普通提现金额只能在100~100000元之间",
							Toast.LENGTH_SHORT).show();
					return;
				}
				cash = Integer.parseInt(cashSum);
			} else {
				String sum = cashSum.substring(0, index);
				if (sum.length() > 6) {
					Toast.makeText(this, "普通提现金额只能在100~100000元之间",
							Toast.LENGTH_SHORT).show();
					return;
				}
				cash = Integer.parseInt("0" + sum);
			}
			if (cash < 100 || cash > 100000) {
				Toast.makeText(this, "普通提现金额只能在100~100000元之间",
						Toast.LENGTH_SHORT).show();
				return;
			}

		}

		// The input is cleared before launching the next screen, while cashSum keeps the full
		// text, decimals included, for the extras.
		cashSumInput.setText("");

		Intent intent = new Intent();
		intent.setClass(MyAccountActivity.this, TakeCashActivity2.class);
		Bundle bundle = new Bundle();
		bundle.putString("tag", takeTag);
		bundle.putString("cashSum", cashSum);
		intent.putExtras(bundle);
		startActivity(intent);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
		// Only the first press of the back key, with repeat count 0, opens the exit confirmation
		// and consumes the event. Held repeats and all other keys go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& keyEvent.getRepeatCount() == 0) {
			new AlertDialog.Builder(this)
					.setMessage("确认退出程序么？")
					.setPositiveButton("确定",
							new MyAccountExitListener(this))
					.setNegativeButton("取消",
							new MyAccountDismissListener(this)).show();
			return true;
		} else {
			return super.onKeyDown(keyCode, keyEvent);
		}

	}

	@Override
	protected void onResume() {
		// The tasks run on every resume, so balance and merchant data are queried again whenever
		// this screen returns.
		new VendorInfoTask(this, "myAccount").execute();
		MyApplication.setCurrentActivityName("MyAccountActivity");
		//查询用户账户信息
		new MyAccountQueryTask(this).execute();
		//查询商户信息
		new VendorInfoTask(this, "MyAccountActivity").execute();
		super.onResume();
	}

	public void openlayout(View v){	//标题下拉菜单
		// The popup is toggled and the arrow icon on the clicked view is swapped to match. The
		// popup is anchored below titleLayout.
		if(dropdownPopup.isShowing()){
			v.setBackgroundResource(ResourceUtil.getResourceId(this,"drawable","icon_down"));
			dropdownPopup.dismiss();
		}
		else{
			v.setBackgroundResource(ResourceUtil.getResourceId(this,"drawable","icon_up"));
			dropdownPopup.showAsDropDown(titleLayout);
		}
	}

	public void problem_click(View v){
		Intent intent = new Intent();
		intent.setClass(MyAccountActivity.this, FaqActivity.class);
		Bundle bundle = new Bundle();
		// The FAQ screen is opened with a fixed Trancode extra.
		bundle.putString("Trancode", "300138");
		intent.putExtras(bundle);
		startActivity(intent);
	}

	public void back(View v){
		this.finish();
	}
}
