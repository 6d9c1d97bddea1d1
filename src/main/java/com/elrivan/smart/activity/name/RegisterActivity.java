/*
 * Registers a new account in two steps. getVerCode checks the phone number, shows the progress
 * dialog, starts the countdown and runs CheckUserExistTask in "register" mode. submit checks the
 * agreement box and the form, then passes the code to ValidateVerifyCodeTask. sendRegisterRequest
 * packs the values submit stored into ordered XML with a digest, encrypts it and hands it to
 * RegisterTask, so it must not run before submit has filled those fields. resetVerCodeButton
 * restores the code button after a countdown is cut short.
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.elrivan.smart.activity.settings.FaqActivity;
import com.elrivan.smart.activity.settings.PopupWindowActivity;
import com.elrivan.smart.xml.XmlWriter;
import com.elrivan.smart.account.task.CheckUserExistTask;
import com.elrivan.smart.account.task.RegisterTask;
import com.elrivan.smart.async.ValidateVerifyCodeTask;
import com.elrivan.smart.util.PhoneValidator;
import com.elrivan.smart.util.ResourceUtil;
import com.elrivan.smart.util.crypto.CipherUtil;
import com.elrivan.smart.util.crypto.DigestUtil;

import java.util.LinkedHashMap;

public class RegisterActivity extends Activity {
	/**
	 * Transaction code sent as TRANCODE in the registration request.
	 */
	private String registerTranCode = "199001";
	private EditText phoneEdit;
	private EditText verCodeEdit;
	private EditText passwordEdit;
	private EditText confirmPwdEdit;
	private CheckBox agreeCheckBox;
	private String phone;
	private String verCode;
	private String password;
	private String confirmPassword;
	private RegisterCountDownTimer countDownTimer;
	Button getVerCodeButton;
	private String encryptedParams;
	public ProgressDialog progressDialog;

	public final void sendRegisterRequest() {
		// Insertion order fixes the element order of the XML and therefore the value of the
		// digest.
		LinkedHashMap params = new LinkedHashMap();
		params.put("TRANCODE", this.registerTranCode);
		params.put("PHONENUMBER", this.phone);
		params.put("MSGCODE", this.verCode);
		params.put("PASSWORD", this.password);
		params.put("CPASSWORD", this.confirmPassword);
		// The digest is taken over the five entries before it. The XML including PACKAGEMAC is
		// then encrypted with a key made by digesting a fixed string.
		params.put("PACKAGEMAC",
				DigestUtil.digest(XmlWriter.toXml(params)));
		this.encryptedParams = XmlWriter.toXml(params);
		this.encryptedParams = CipherUtil.encrypt(this.encryptedParams,
				DigestUtil.digest("dynamicode"));
		new RegisterTask(this, this.encryptedParams).execute(new Void[0]);
	}

	/**
	 * Cancels the running timer and replaces it so the next request starts from the beginning,
	 * then restores the button's label, background and clickability.
	 */
	public final void resetVerCodeButton() {
		if (this.countDownTimer != null) {
			this.countDownTimer.cancel();
			this.countDownTimer = null;
			this.countDownTimer = new RegisterCountDownTimer(this);
			this.getVerCodeButton.setText("获取验证码");
			this.getVerCodeButton.setBackgroundResource(ResourceUtil.getResId(this,
					"drawable", "swipe_btn_bg"));
			this.getVerCodeButton.setClickable(true);
		}
	}

	public void back(View view) {
		finish();
	}

	public void getVerCode(View view) {
		// Not trimmed here, unlike in submit, which trims the same field.
		this.phone = this.phoneEdit.getText().toString();
		if (this.phone.equals("")) {
			Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
			return;
		}
		if (!(PhoneValidator.isPhoneNumber(this.phone))) {
			Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
			return;
		}
		this.progressDialog.show();
		this.countDownTimer.start();
		new CheckUserExistTask(this, this.phone, "register")
				.execute(new Void[0]);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getResId(this, "layout", "register"));
		this.phoneEdit = ((EditText) findViewById(ResourceUtil.getResId(this, "id",
				"phoneNumber")));
		this.verCodeEdit = ((EditText) findViewById(ResourceUtil.getResId(this, "id",
				"verCode")));
		this.passwordEdit = ((EditText) findViewById(ResourceUtil.getResId(this, "id",
				"password")));
		this.confirmPwdEdit = ((EditText) findViewById(
          ResourceUtil.getResId(this, "id", "confirmPwd")));
		this.getVerCodeButton = ((Button) findViewById(ResourceUtil.getResId(this,
				"id", "getVerCode")));
		this.agreeCheckBox = ((CheckBox) findViewById(ResourceUtil.getResId(this, "id",
				"agreeCheckeBox")));
		this.countDownTimer = new RegisterCountDownTimer(this);
		this.progressDialog = new ProgressDialog(this);
		this.progressDialog.setMessage("请稍候...");
		this.progressDialog.setCancelable(false);
		Window window = this.progressDialog.getWindow();
		WindowManager.LayoutParams layoutParams = window
				.getAttributes();
		layoutParams.alpha = 0.5F;
		layoutParams.dimAmount = 1.0F;
		window.setAttributes(layoutParams);
	}

	public void problem_click(View view) {
		Intent intent = new Intent();
		intent.setClass(this, FaqActivity.class);
		Bundle bundle = new Bundle();
		// The FAQ screen receives the code "300133" under the key "Trancode".
		bundle.putString("Trancode", "300133");
		intent.putExtras(bundle);
		startActivity(intent);
	}

	public void showPopView(View view) {
		Intent intent = new Intent();
		intent.setClass(this, PopupWindowActivity.class);
		startActivity(intent);
	}

	public void submit(View view) {
		// Returns without any message when the agreement box is unchecked.
		if (!(this.agreeCheckBox.isChecked()))
			return;
		this.verCode = this.verCodeEdit.getText().toString().trim();
		this.password = this.passwordEdit.getText().toString().trim();
		this.phone = this.phoneEdit.getText().toString().trim();
		this.confirmPassword = this.confirmPwdEdit.getText().toString().trim();
		// Fields are trimmed before these checks, so input made only of spaces counts as empty.
		if ((this.verCode.equals("")) || (this.password.equals(""))
				|| (this.phone.equals("")) || (this.confirmPassword.equals(""))) {
			Toast.makeText(this, "请将信息填写完整", Toast.LENGTH_SHORT).show();
			return;
		}
		// Trimmed lengths must be 6 to 10 inclusive; for example, "abc12" (5) or "abcdefghijk"
		// (11) is rejected.
		if ((this.password.length() < 6) || (this.password.length() > 10)
				|| (this.confirmPassword.length() < 6)
				|| (this.confirmPassword.length() > 10)) {
			Toast.makeText(this, "密码长度只能为6~10位", Toast.LENGTH_SHORT).show();
			return;
		}

		if (!(PhoneValidator.hasNoSpecialChars(this.password))) {
			Toast.makeText(this, "密码不能含有特殊字符", Toast.LENGTH_SHORT).show();
			return;
		}
		// Compared after trimming, so passwords that differ only in outer spaces match.
		if (!(this.password.equals(this.confirmPassword))) {
			Toast.makeText(this, "两次密码输入不相同", Toast.LENGTH_SHORT).show();
		} else {

			// The dialog is shown before the validation task starts and is not dismissed in this
			// class.
			this.progressDialog.show();
			new ValidateVerifyCodeTask(this, this.verCode, this.phone,
					"register").execute(new Void[0]);
		}
	}
}
