/*
 * Changes the account password after local checks, handing the old and new values and the phone
 * number to ChangePwdTask. The boolean extra fromChangePwdActivity1 selects the mode. When it is
 * true, the old-password field and its label are hidden, the old-password check is skipped and the
 * phone comes from the PHONENUMBER extra. Otherwise the phone comes from UserSession.
 */
package com.elrivan.smart.activity.name;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.elrivan.smart.account.task.ChangePwdTask;
import com.elrivan.smart.util.PhoneValidator;
import com.elrivan.smart.util.ResourceUtil;
import com.elrivan.smart.util.UserSession;

public class ChangePwdActivity extends Activity {
	private String phoneNumber;
	private boolean fromChangePwd;

	public void back(View view) {
		finish();
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getResId(this, "layout", "change_pwd_layout"));
		fromChangePwd = getIntent().getBooleanExtra(
				"fromChangePwdActivity1", false);
		// Prefills the old-password field from the PASSWORD extra. In the hidden mode, this is the
		// value sent as the old password.
		String password = getIntent().getStringExtra("PASSWORD");
		((EditText) findViewById(ResourceUtil.getResId(this, "id", "oldpwd")))
				.setText(password);
		if (fromChangePwd) {
			((EditText) findViewById(ResourceUtil.getResId(this, "id", "oldpwd")))
					.setVisibility(View.GONE);
			((TextView) findViewById(ResourceUtil.getResId(this, "id", "pwdTv")))
					.setVisibility(View.GONE);
			((EditText) findViewById(ResourceUtil.getResId(this, "id", "oldpwd")))
					.setEnabled(false);
			phoneNumber = getIntent().getStringExtra("PHONENUMBER");
		} else {
			phoneNumber = UserSession.getInstance().getPhoneNumber();
		}
	}

	public void submit(View view) {
		EditText oldPwdEdit = (EditText) findViewById(ResourceUtil.getResId(this, "id",
				"oldpwd"));
		if (!(fromChangePwd)) {
			if ((oldPwdEdit.getText() == null)
					|| ("".equals(oldPwdEdit.getText().toString().trim()))) {
				Toast.makeText(this, "请输入旧密码", Toast.LENGTH_SHORT).show();
				return;
			}
		}
		EditText newPwdEdit = (EditText) findViewById(ResourceUtil.getResId(this, "id",
				"newpwd"));
		if ((newPwdEdit.getText() == null)
				|| ("".equals(newPwdEdit.getText().toString().trim()))) {
			Toast.makeText(this, "请输入新密码", Toast.LENGTH_SHORT).show();
			return;
		}
		EditText confirmPwdEdit = (EditText) findViewById(ResourceUtil.getResId(this,
				"id", "newpwd2"));
		// Lengths are measured after trimming and must be 6 to 10 inclusive for both fields, so "
		// abcde " (5 after trimming) is rejected.
		int newPwdLen = newPwdEdit.getText().toString().trim().length();
		int confirmPwdLen = confirmPwdEdit.getText().toString().trim().length();
		if ((newPwdLen < 6) || (newPwdLen > 10) || (confirmPwdLen < 6)
				|| (confirmPwdLen > 10)) {
			Toast.makeText(this, "密码必须为6~10位", Toast.LENGTH_SHORT).show();
			return;
		}

		if (!(PhoneValidator.hasNoSpecialChars(newPwdEdit.getText().toString().trim()))) {
			Toast.makeText(this, "密码不能含有特殊字符", Toast.LENGTH_SHORT).show();
			return;
		}
		// This comparison uses the untrimmed text, so "abcdef" and "abcdef " fail here even though
		// both passed the length check.
		if (!(newPwdEdit.getText().toString()
				.equals(confirmPwdEdit.getText().toString()))) {
			Toast.makeText(this, "两次输入密码不一致", Toast.LENGTH_SHORT).show();
		} else {
			// All three values sent are trimmed.
			new ChangePwdTask(this, oldPwdEdit.getText().toString().trim(),
					newPwdEdit.getText().toString().trim(), phoneNumber)
					.execute(new Void[0]);
		}
	}
}
