/*
 * First step of a cash withdrawal: shows the account name and a masked account number, reads an
 * amount and hands it to TakeCashActivity2 with tag "2" and request code 0. When that step returns
 * result code 1, which TakeCashActivity2.finishWithResult sets, this screen finishes too, so both
 * steps close together. A QueryAccountTask is started with this activity once the views are bound
 * in onCreate.
 */
package com.elrivan.smart.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.elrivan.smart.async.QueryAccountTask;
import com.elrivan.smart.util.ResourceUtil;

public class TakeCashActivity1 extends Activity{
	private TextView accountName;
	private TextView accountNo;
	private TextView cashNumber;
	
	public final void setAccountInfo(String name,String accNo) {
		accountName.setText(name);
		// accNo needs at least 8 characters, since shorter values make substring or the array size
		// fail; a 16-character number shows its first 4 and last 4 characters with 8 asterisks
		// between.
		int len=accNo.length();
		
		String front=accNo.substring(0, 4);
		String back=accNo.substring(len-4, len);
		
		char[] ch=new char[len-8];
		for (int i=0;i<len-8;i++) 
			ch[i]='*';
		accountNo.setText(front+new String(ch)+back);
	}
	
	public void back(View view){
		finish();
	}
	
	public void nextStep(View view){
		String cashAmount=cashNumber.getText().toString();
		
		// Only an empty field or exactly "0" is rejected here; "0.00" goes through to the next
		// step.
		if(cashAmount==null||cashAmount.equals("0")||cashAmount.equals("")){
			Toast.makeText(this, "请输入提现金额", Toast.LENGTH_SHORT).show();
		}
		else{
			Intent intent = new Intent();
			intent.setClass(TakeCashActivity1.this, TakeCashActivity2.class);
			Bundle bundle = new Bundle();
			bundle.putString("cashSum", cashAmount);
			bundle.putString("tag", "2");
			intent.putExtras(bundle);
			startActivityForResult(intent, 0);
		}
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if(resultCode==1){
			finish();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(ResourceUtil.getResourceId(this, "layout", "takecash1"));
		
		accountName = (TextView)findViewById(ResourceUtil.getResourceId(this, "id", "accountName"));
		accountNo = (TextView)findViewById(ResourceUtil.getResourceId(this, "id", "accountNo"));
		cashNumber=(TextView)findViewById(ResourceUtil.getResourceId(this, "id", "cashNumber"));
		
		new QueryAccountTask(TakeCashActivity1.this).execute();
	}
	
}
