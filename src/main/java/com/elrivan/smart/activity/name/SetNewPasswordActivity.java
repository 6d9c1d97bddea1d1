/*
 * Lets the user enter and confirm a new password and, once it passes the checks, hands it to
 * SetNewPasswordTask together with the phone number taken from the launching intent. The checks
 * run in order on the trimmed texts: both filled, both 6 to 10 characters long, then equal. The
 * first check that fails shows a toast and stops, so the task only starts when all three pass.
 * returnToForgetPwd reports RESULT_OK and closes; back just closes.
 */
package com.elrivan.smart.activity.name;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.elrivan.smart.account.task.SetNewPasswordTask;
import com.elrivan.smart.util.ResourceUtil;

public class SetNewPasswordActivity extends Activity implements View.OnClickListener {

	
    private EditText passwordInput, confirmInput;
	private Button submitButton;
    private String password, confirmPassword, phoneNumber;

    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getResId(this, "layout", "set_new_password"));
		
		this.passwordInput = (EditText)findViewById(ResourceUtil.getResId(this, "id", "Password"));
		this.confirmInput = (EditText)findViewById(ResourceUtil.getResId(this, "id", "confirmPassword"));
		this.submitButton = (Button)findViewById(ResourceUtil.getResId(this, "id", "submitBtn"));
		this.submitButton.setOnClickListener(this);
		// The launching intent must carry extras holding a phoneNumber string; it is read once
		// here and reused for every submit.
		this.phoneNumber = super.getIntent().getExtras().getString("phoneNumber");
		
	}
	
	
	/**
	 * Reports RESULT_OK to the caller with an intent naming ForgetPwdActivity, then closes this
	 * screen.
	 */
	final public void returnToForgetPwd() {
		Intent intent = new Intent(this, ForgetPwdActivity.class);
        setResult(RESULT_OK, intent);
        finish();
   }


	public void back(View v) {
		finish();
	}

	

	@Override
	public void onClick(View v) {
		int id = v.getId();
        // The submit id is resolved by name on each click, the same lookup onCreate used to find
        // the button.
        if(id == ResourceUtil.getResId(this, "id", "submitBtn")) {
            // Leading and trailing spaces are dropped before every check, so "  abc123 " counts as
            // 6 characters.
            this.password = this.passwordInput.getText().toString().trim();
            this.confirmPassword = this.confirmInput.getText().toString().trim();
            if(this.password.equals("") || this.confirmPassword.equals("")) {
                Toast.makeText(this, "请将信息填写完整", Toast.LENGTH_SHORT).show();

            } else {
            	//密码长度6~10
                if(this.password.length()<6 || this.password.length()>10 || this.confirmPassword.length()<6 || this.confirmPassword.length()>10) {
                    // Either entry shorter than 6 or longer than 10 characters lands here, e.g. a
                    // 5-character confirmation with an 8-character password.
                    Toast.makeText(SetNewPasswordActivity.this, "密码长度只能为6~10位", Toast.LENGTH_SHORT).show();
                } else {
                	if(this.password.equals(this.confirmPassword)) {
                		// Only this branch reaches the server task, with the intent's phone number
                		// and the trimmed password.
                		new SetNewPasswordTask(SetNewPasswordActivity.this, this.phoneNumber, this.password).execute();
                	}else{
                		Toast.makeText(SetNewPasswordActivity.this, "两次输入密码不相同", Toast.LENGTH_SHORT).show();
                	}
                }
            }
        }
	}
}
