/*
 * Shows a scrollable agreement; only a ticked checkbox lets nextPage open SuperAuthActivity2 with
 * request code 100. AppState.creditCardPath is cleared on every press, so page 2 starts without a
 * stored photo path, and its result decides whether this page closes.
 */
package com.elrivan.smart.activity.name;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.elrivan.smart.activity.VendorActivity;
import com.elrivan.smart.config.AppState;
import com.elrivan.smart.util.ResourceUtil;

public class SuperAuthActivity1 extends Activity {

	private TextView agreementText;
	private CheckBox agreeCheckBox;
	
	public void back(View v) {
        this.finish();
    }

	public void nextPage(View v) {
		AppState.creditCardPath = "";
		if (this.agreeCheckBox.isChecked()) {
			Intent intent = new Intent();
			intent.setClass(this, SuperAuthActivity2.class);
			this.startActivityForResult(intent, 100);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Success on page 2 also closes this page with RESULT_OK for its own caller.
		if (requestCode == 100 && resultCode == RESULT_OK) {
			Intent intent = new Intent(this, VendorActivity.class);
            setResult(RESULT_OK, intent);
            finish();
		} else{
			// Page 2 cancelled, e.g. by the dialog in SuperAuthCancelListener, leaves the user on
			// this agreement page.
			if (requestCode == 100 && resultCode == RESULT_CANCELED) {
			} else {
				// Reached for any other code, such as 102 from page 2, so this page closes with
				// RESULT_CANCELED.
				Intent intent = new Intent(this, VendorActivity.class);
	            setResult(RESULT_CANCELED, intent);
	            finish();
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getResId(this, "layout", "layout_supauth_activity1"));
		
		this.agreeCheckBox = (CheckBox)findViewById(ResourceUtil.getResId(this, "id", "agreeCheckeBox"));
		this.agreementText = (TextView)findViewById(ResourceUtil.getResId(this, "id", "textView"));
		this.agreementText.setMovementMethod(ScrollingMovementMethod.getInstance());
	}
}
