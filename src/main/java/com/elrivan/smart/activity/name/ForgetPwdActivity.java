/*
 * Runs the forgotten-password flow. getVerCode checks the phone number, starts the countdown
 * timer, shows the progress dialog and runs CheckUserExistTask in "forget" mode; nextStep sends
 * the entered code to ValidateVerifyCodeTask. goToSetNewPassword opens SetNewPasswordActivity with
 * the phone number under request code 100, and a RESULT_OK answer to that request closes this
 * screen too. The timer and dialog are built once in onCreate, which must run before either
 * handler.
 */
package com.elrivan.smart.activity.name;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.elrivan.smart.account.task.CheckUserExistTask;
import com.elrivan.smart.async.ValidateVerifyCodeTask;
import com.elrivan.smart.util.PhoneValidator;
import com.elrivan.smart.util.ResourceUtil;

public class ForgetPwdActivity extends Activity {
	private EditText phoneEdit;
	private EditText codeEdit;
	Button getCodeButton;
	private String phoneNumber;
	private String verifyCode;
	private ForgetPwdCountDownTimer countDownTimer;
	public ProgressDialog progressDialog;

	/**
	 * Cancels the running countdown and replaces it with a fresh timer so the next request starts
	 * a full count, then restores the button's label and makes it clickable again.
	 */
	public final void resetCodeButton() {
		if (this.countDownTimer != null) {
			this.countDownTimer.cancel();
			this.countDownTimer = null;
			this.countDownTimer = new ForgetPwdCountDownTimer(this);
			this.getCodeButton.setText("获取验证码");
			this.getCodeButton.setClickable(true);
		}
	}

	public final void goToSetNewPassword() {
		Intent intent = new Intent();
		intent.setClass(this, SetNewPasswordActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("phoneNumber", this.phoneNumber);
		intent.putExtras(bundle);
		// Request code 100 is what onActivityResult matches to close this screen.
		startActivityForResult(intent, 100);
	}

	public void back(View view) {
		finish();
	}

	public void getVerCode(View view) {
		this.phoneNumber = this.phoneEdit.getText().toString();
		// The number is not trimmed, and the empty case is reported before the format check.
		if (this.phoneNumber.equals("")) {
			Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
			return;
		}
		if (!PhoneValidator.isPhoneNumber(this.phoneNumber)) {
			Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
			return;
		}
		// The countdown starts before CheckUserExistTask is even launched.
		this.countDownTimer.start();
		this.progressDialog.show();
		new CheckUserExistTask(this, this.phoneNumber, "forget")
				.execute(new Void[0]);
	}

	public void nextStep(View view) {
		this.verifyCode = this.codeEdit.getText().toString();
		// The phone is read again here, so the number validated is whatever the field holds now,
		// not necessarily the one the code was requested for.
		this.phoneNumber = this.phoneEdit.getText().toString();
		if ((this.verifyCode.equals("")) || (this.phoneNumber.equals(""))) {
			Toast.makeText(this, "请将信息填写完整", Toast.LENGTH_SHORT).show();
			return;
		}
		new ValidateVerifyCodeTask(this, this.verifyCode, this.phoneNumber,
				"forget").execute(new Void[0]);
	}

	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result, such as the user backing out of SetNewPasswordActivity, leaves this
		// screen open.
		if ((requestCode == 100) && (resultCode == RESULT_OK))
			finish();
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getResId(this, "layout", "forget_pwd_layout"));
		this.phoneEdit = ((EditText) findViewById(ResourceUtil.getResId(this, "id",
				"phone")));
		this.codeEdit = ((EditText) findViewById(ResourceUtil.getResId(this, "id",
				"code")));
		this.getCodeButton = ((Button) findViewById(ResourceUtil.getResId(this, "id",
				"getVercodeBtn")));
		this.countDownTimer = new ForgetPwdCountDownTimer(this);
		this.progressDialog = new ProgressDialog(this);
		this.progressDialog.setMessage("请稍候...");
		this.progressDialog.setCancelable(false);
		Window window = this.progressDialog.getWindow();
		WindowManager.LayoutParams layoutParams = window.getAttributes();
		layoutParams.alpha = 0.5F;
		// dimAmount 1.0 fully dims everything behind the dialog, while alpha 0.5 makes the dialog
		// itself half transparent.
		layoutParams.dimAmount = 1.0F;
		window.setAttributes(layoutParams);
	}
}
