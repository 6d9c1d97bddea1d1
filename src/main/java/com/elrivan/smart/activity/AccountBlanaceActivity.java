/*
 * Shows the account balance by reading a card through DectectDeviceActivity. A tap on the acquire
 * button starts that screen with request code 100 and an amount of "0". onActivityResult then
 * shows the returned figure in accountText or shows an alert. onCreate must run first, because it
 * binds accountText and sets the click listener.
 */
package com.elrivan.smart.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.elrivan.smart.activity.devicecheck.DectectDeviceActivity;
import com.elrivan.smart.config.AppState;
import com.elrivan.smart.util.ResourceUtil;

public class AccountBlanaceActivity extends Activity implements OnClickListener{

	private TextView accountText;
	private Button aquireButton;
	public void back(View view){
		finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// The "blanace" extra is read as hundredths and divided by 100. For example, "12345"
		// becomes 123.45 and is shown as ￥123.45元. A non-numeric extra makes Double.valueOf throw.
		if(requestCode == 100 && resultCode == RESULT_OK){
			String balance = data.getStringExtra("blanace");
			double yuan = Double.valueOf(balance) / 100;
			
			balance = "￥" + String.format("%.2f", yuan) + "元";
			accountText.setText(balance);
		}else if(requestCode == 100 && resultCode == 101){
			accountText.setText("");
			String result = data.getStringExtra("result");
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("提示");
			builder.setMessage(result);
			builder.setCancelable(false);
			builder.setPositiveButton("确定", new AccountBalanceExitListener(this));
			builder.show();
		}
	}

	@Override
	public void onClick(View view) {
		// swipeFrom records which screen began the swipe. A balance query sends the amount as "0".
		AppState.swipeFrom = "AccountBlanaceActivity";
		Log.i("AccountBlanaceActivity", "AppConfig.swipeFrom = " + AppState.swipeFrom);
		Intent intent = new Intent(this, DectectDeviceActivity.class);
		intent.putExtra("amount", "0");
		startActivityForResult(intent, 100);
	}
	
	@Override
	protected void onCreate(Bundle bundle){
		super.onCreate(bundle);
		setContentView(ResourceUtil.getResourceId(this, "layout", "account_blanace"));
		accountText = (TextView)findViewById(ResourceUtil.getResourceId(this, "id", "account"));
		// The balance field only displays values; it is filled from onActivityResult.
		accountText.setEnabled(false);
		aquireButton = (Button)findViewById(ResourceUtil.getResourceId(this, "id", "aquireBtn"));
		
		aquireButton.setOnClickListener(this);
	}
}
