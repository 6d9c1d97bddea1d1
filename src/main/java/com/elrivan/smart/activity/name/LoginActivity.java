/*
 * Logs a user in and routes to the main screen. login checks the network, phone and password and
 * runs LoginTask. savePosType takes the device type bound to the account, stores a short posType
 * code and calls enterMainActivity. enterMainActivity copies settings into AppState, saves the
 * credentials in UserSession and opens MainActivity under request code 100. When MainActivity
 * returns with that code the process ends, and the back key ends it as well.
 */
package com.elrivan.smart.activity.name;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.elrivan.smart.activity.MainActivity;
import com.elrivan.smart.config.AppState;
import com.elrivan.smart.account.task.LoginTask;
import com.elrivan.smart.util.BaseActivity;
import com.elrivan.smart.util.NetworkUtil;
import com.elrivan.smart.util.PhoneValidator;
import com.elrivan.smart.util.ResourceUtil;
import com.elrivan.smart.util.UserSession;

public class LoginActivity extends BaseActivity {
	private EditText phoneEdit;
	private EditText passwordEdit;
	private SharedPreferences preferences;
	private String phone;
	private String password;

	/**
	 * Relies on preferences having been assigned by savePosType, the only place it is set.
	 */
	private void enterMainActivity() {
		// ISbuue is written false and then read back with default true, so swipeEnabled is false
		// after every login through here.
		this.preferences.edit().putBoolean("ISbuue", false).commit();
		// Reads the posType code that savePosType committed just before.
		AppState.posType = this.preferences.getString("posType", null);
		AppState.swipeEnabled = this.preferences.getBoolean("ISbuue", true);
		// Saves the trimmed phone and password that login() stored in the fields.
		UserSession.getInstance().saveLogin(this.phone, this.password);
		startActivityForResult(new Intent(this, MainActivity.class), 100);
	}

	public void help(View view) {
		Intent intent = new Intent(this, ForgetPwdActivity.class);
		intent.putExtra("fromChangePwdActivity1", false);
		startActivity(intent);
	}

	public void login() {
		if (NetworkUtil.isNetworkAvailable(this)) {
			// Empty or all-space phone input is rejected first; then PhoneValidator checks the
			// format.
			if ((this.phoneEdit.getText().toString().trim() == null)
					|| (this.phoneEdit.getText().toString().trim().equals(""))) {
				Toast.makeText(this, "账号不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			if (!(PhoneValidator.isPhoneNumber(this.phoneEdit.getText().toString().trim()))) {
				Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
				return;
			}
			if ((this.passwordEdit.getText() != null)
					&& (!(this.passwordEdit.getText().toString().trim()
							.equals("")))) {
				// Trimmed values are kept in fields for enterMainActivity to save.
				this.phone = this.phoneEdit.getText().toString().trim();
				this.password = this.passwordEdit.getText().toString().trim();
				new LoginTask(this, this.phone, this.password)
						.execute(new Void[0]);
				return;
			}
			Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		// Without a network no input is checked. The dialog cannot be cancelled, and its only
		// button uses LoginWirelessDialogListener.
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setMessage("请检查网络设置");
		dialog.setCancelable(false);
		dialog.setPositiveButton("确定",
				new LoginWirelessDialogListener(this));
		dialog.show();
	}

	public void login(View view) {
		login();
	}

	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result code is ignored, so any return from MainActivity finishes this screen and
		// ends the process.
		if (requestCode == 100) {
			finish();
			Process.killProcess(Process.myPid());
			System.exit(0);
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getResId(this, "layout", "login"));
		this.phoneEdit = ((EditText) findViewById(ResourceUtil.getResId(this, "id",
				"phoneno")));
		this.passwordEdit = ((EditText) findViewById(ResourceUtil.getResId(this, "id",
				"password")));
		// Prefills the phone from the "aishua" preferences, empty if none was saved.
		String savedPhone = getSharedPreferences("aishua", MODE_PRIVATE).getString("PHONENUMBER", "");
		if ((savedPhone != null) || (savedPhone != "")) {
			this.phoneEdit.setText(savedPhone);
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event of a press (repeat count 0) kills the process; held-key
		// repeats fall through to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0))
			Process.killProcess(Process.myPid());
		return super.onKeyDown(keyCode, event);
	}

	public void register(View view) {
		startActivity(new Intent(this, RegisterActivity.class));
	}

	public final void savePosType(String posType) {
		// Assigns the preferences field that enterMainActivity depends on.
		this.preferences = getSharedPreferences("aishua", MODE_PRIVATE);
		// A null type is stored as "None" and still lets the user in.
		if (posType == null) {
			this.preferences.edit().putString("posType", "None").commit();
			enterMainActivity();
			return;
		}
		// SKTPOS and ICSKTPOS both store "Spos" and differ only in AppState.deviceModel; for
		// example, ICSKTPOS gives "SKTPOS2.0". The XPOS names map to "Xpos", and the two BBPOS
		// names map to "Bpos" and "BBposEmv". Any other name shows a toast and leaves the user on
		// this screen.
		if ((!(posType.equals("SKTPOS"))) && (!(posType.equals("ICSKTPOS")))) {
			if ((posType.equals("XPOS")) || (posType.equals("芯片XPOS"))) {
				this.preferences.edit().putString("posType", "Xpos").commit();
				enterMainActivity();
			} else if (posType.equals("BBPOS-刷卡头")) {
				this.preferences.edit().putString("posType", "Bpos").commit();
				enterMainActivity();
			} else if (posType.equals("BBPOS-EMV")) {
				this.preferences.edit().putString("posType", "BBposEmv")
						.commit();
				enterMainActivity();
			} else {
				Toast.makeText(
						this,
						"抱歉,"
								+ AppState.appName
								+ "不支持此账户所绑定的设备", Toast.LENGTH_SHORT)
						.show();
			}

		} else {
			this.preferences.edit().putString("posType", "Spos").commit();
			if (posType.equals("ICSKTPOS")) {
				AppState.deviceModel = "SKTPOS2.0";
			} else {
				AppState.deviceModel = "SKTPOS";
			}
			enterMainActivity();
		}

	}
}
