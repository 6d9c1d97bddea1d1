/*
 * Collects a feedback comment and a phone number, validates both, and hands them to
 * SubmitFeedbackTask to send. Validation stops at the first failure and shows a toast.
 */
package com.elrivan.smart.activity.settings;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.elrivan.smart.async.SubmitFeedbackTask;
import com.elrivan.smart.util.ResourceUtil;

public class SubmitFeedbackActivity extends Activity {

    public EditText commentEdit;
    public EditText phoneEdit;
    
    public void back(View view) {
      finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getResId(this, "layout", "submit_feedback"));
        commentEdit = (EditText) findViewById(ResourceUtil.getResId(this, "id", "comment"));
        phoneEdit = (EditText) findViewById(ResourceUtil.getResId(this, "id", "phone"));
    }
    
    public void submit(View view){
        // Blank means empty after trimming, so whitespace-only input counts as missing.
        if (commentEdit.getText() == null || "".equals(commentEdit.getText().toString().trim())){
            Toast.makeText(this, "请填写信息", Toast.LENGTH_SHORT).show();
            return;
        }
        if (phoneEdit.getText() == null || "".equals(phoneEdit.getText().toString().trim())){
            Toast.makeText(this, "请填写手机号码", Toast.LENGTH_SHORT).show();
            return;
        }
        String phone = phoneEdit.getText().toString();
        // Checked on the untrimmed text: "13800138000" passes, while the same number with a
        // trailing space has length 12 and fails.
        if (!phone.startsWith("1") || phone.length()!=11){
            Toast.makeText(this, "请填写正确的手机号码", Toast.LENGTH_SHORT).show();
            return;
        }
        // Both values are passed untrimmed.
        new SubmitFeedbackTask(this, phoneEdit.getText().toString(), commentEdit.getText().toString()).execute();
    }

}
