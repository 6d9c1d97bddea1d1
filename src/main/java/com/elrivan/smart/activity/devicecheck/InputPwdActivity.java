/*
 * Shows the card number from the "cardNo" extra and collects a six-character PIN, returned as a
 * "pwd" extra with RESULT_OK. The system soft keyboard is suppressed on the PIN field: by input
 * type on API 10 and below, and by reflective calls on newer versions. PwdTouchListener also hides
 * it through SoftKeyboardHelper on every touch.
 */
package com.elrivan.smart.activity.devicecheck;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.elrivan.smart.config.AppState;
import com.elrivan.smart.util.ResourceUtil;

import java.lang.reflect.Method;

public class InputPwdActivity extends Activity implements View.OnClickListener {

	/**
	 * Package-private, like context and activity, so PwdTouchListener can reach it.
	 */
	EditText pwdEditText = null;
	private TextView cardNoText = null;
	private Button submitButton = null;

	private String cardNo = "";
	Context context = null;
	Activity activity = null;
	private String pwd;

	/**
	 * Xpos has its pending swipe cancelled on the shared POS manager before leaving. Other readers
	 * just finish, which returns RESULT_CANCELED.
	 */
	public void back(View view) {
		if(AppState.posType.equals("Xpos")){
			AppState.posManager.SwiperCardCancel();
		}
		finish();
	}

	@Override
	public void onClick(View v) {
		Log.i("InputPwdActivity", "input onclick ");
		// The trimmed input is checked in two steps: empty gives one toast, and any length other
		// than 6 gives another. For example, "12345" fails the second check and "123456" passes.
		pwd = pwdEditText.getText().toString().trim();
		if (pwd.equals("") || pwd == null) {
			Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
			return;
		}
		if((pwd.length() != 6) && (pwd.length() > 0)){
			Toast.makeText(this, "请输入六位密码", Toast.LENGTH_SHORT).show();
			return;
		}

		Intent intent = new Intent();
		Bundle bundle = new Bundle();

		bundle.putString("pwd", pwd);
		intent.putExtras(bundle);
		this.setResult(Activity.RESULT_OK, intent);
		
		Log.i("InputPwdActivity", "InputPwdActivity pwd entered");
		InputPwdActivity.this.finish();
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(ResourceUtil.getIdentifier(this, "layout","input_pwd"));

		this.context = this;
		this.activity = this;

		pwdEditText = (EditText) this.findViewById(ResourceUtil.getIdentifier(
				this, "id", "pwdTxt"));
		cardNoText = (TextView) this.findViewById(ResourceUtil.getIdentifier(
				this, "id", "cardNoTxt"));
		submitButton = (Button) this.findViewById(ResourceUtil.getIdentifier(
				this, "id", "submitButton"));

		Bundle bundle = this.getIntent().getExtras();
		cardNo = bundle.getString("cardNo");
		cardNoText.setText(cardNo);
		// The card number itself is kept out of the log.
		Log.i("InputPwdActivity", "CardNo = ******");
		
		Log.i("InputPwdActivity", "sdk_int " + Build.VERSION.SDK_INT);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
						|WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
		
		// API 10 and below: TYPE_NULL stops the field from requesting a soft keyboard.
		if (Build.VERSION.SDK_INT <= 10) { //3.0以下

			pwdEditText.setInputType(InputType.TYPE_NULL);

		} else {

			try {

				// The method is looked up by name at run time, and failures are only logged.
				// Trying both names below therefore works whichever one the platform provides.
				Method setShowSoftInputOnFocus = pwdEditText.getClass()
						.getMethod("setShowSoftInputOnFocus", boolean.class);

				setShowSoftInputOnFocus.setAccessible(true);

				setShowSoftInputOnFocus.invoke(pwdEditText, false);

			} catch (SecurityException e) {

				e.printStackTrace();

			} catch (NoSuchMethodException e) {

				e.printStackTrace();

			} catch (Exception e) {

				e.printStackTrace();

			}

			try {

				Method setSoftInputShownOnFocus = pwdEditText.getClass()

						.getMethod("setSoftInputShownOnFocus", boolean.class);

				setSoftInputShownOnFocus.setAccessible(true);

				setSoftInputShownOnFocus.invoke(pwdEditText, false);

			} catch (SecurityException e) {

				e.printStackTrace();

			} catch (NoSuchMethodException e) {

				e.printStackTrace();

			} catch (Exception e) {

				e.printStackTrace();

			}

		}
		// Touches hide the keyboard; the submit click validates and returns the PIN.
		pwdEditText.setOnTouchListener(new PwdTouchListener(this));  
		submitButton.setOnClickListener(this);
	}
}
