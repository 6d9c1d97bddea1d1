/*
 * Confirmation step of a cash withdrawal: shows the amount and a title chosen by the "tag" extra,
 * checks the entered password against UserSession and starts TakeCashTask. finishWithResult sets
 * result code 1, which makes TakeCashActivity1 finish as well.
 */
package com.elrivan.smart.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.elrivan.smart.async.TakeCashTask;
import com.elrivan.smart.util.ResourceUtil;
import com.elrivan.smart.util.UserSession;

public class TakeCashActivity2 extends Activity{
	private TextView cashSumView;
	private TextView passwordView;
	private TextView infoView;
	private TextView titleView;
	private String password;
	private String cashSum;
	private String transactionTag;
	
	public final void finishWithResult(){
		Intent intent=new Intent();
		setResult(1,intent);
		finish();
	}
	
	public void back(View view){
		finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(ResourceUtil.getResourceId(this, "layout","taskcash2"));
	
		passwordView = (TextView)findViewById(ResourceUtil.getResourceId(this, "id", "password"));
		titleView = (TextView)findViewById(ResourceUtil.getResourceId(this, "id", "title"));
		cashSumView = (TextView)findViewById(ResourceUtil.getResourceId(this, "id", "cashSumTxt"));
		infoView = (TextView)findViewById(ResourceUtil.getResourceId(this, "id", "infoTxt"));
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// The launching intent must carry a "tag" extra, or the equals calls below throw; tags
		// other than "1" and "2" leave the title and info texts from the layout.
		transactionTag = bundle.getString("tag");
		//设置提现金额
		cashSumView.setText("￥"+bundle.getString("cashSum"));
		if(transactionTag.equals("1")){
			titleView.setText("快速提现");
			infoView.setText("单日最低不得低于100元");
		}
		else if(transactionTag.equals("2")){
			titleView.setText("普通提现");
			infoView.setText("单日最低不得低于100元,最高不得高于100000元");
		}
	}
	
	public void submit(View view){
		password = passwordView.getText().toString();
		// Drops the leading "￥" added in onCreate to recover the amount, e.g. "￥200" gives "200".
		cashSum = cashSumView.getText().toString().substring(1,cashSumView.getText().toString().length());
		
		if(!password.equals("")&&password!=null){
			// The comparison is against the password held in UserSession; TakeCashTask runs only
			// on a match.
			if(!password.equals(UserSession.getInstance().getPassword())){
				Toast.makeText(this, "密码输入错误", Toast.LENGTH_SHORT).show();
			}else{
				new TakeCashTask(TakeCashActivity2.this, cashSum, transactionTag, password).execute();
			}
		}
		else{
			Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
		}
	}
}
