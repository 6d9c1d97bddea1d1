/*
 * Captures a handwritten signature for a deal and hands it to ShowSignatureActivity for
 * confirmation. initViews reads the "cash" and "map" extras, and the map is forwarded unchanged.
 * The static signing flag blocks repeated ok taps. It is cleared by cancel, by a declined or
 * cancelled confirmation, and in onCreate. A confirmed signature passes the returned intent back
 * as this activity's result.
 */
package com.elrivan.smart.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.elrivan.smart.activity.name.ShowSignatureActivity;
import com.elrivan.smart.util.ResourceUtil;
import com.elrivan.smart.util.SignatureView;

import java.io.Serializable;
import java.util.Map;

public class SignatureActivity extends Activity {
	
	private Map mapData;

	/**
	 * Static so that other classes can reach the message view; it is reassigned on each onCreate.
	 */
	public static TextView signMsgView;

	private String cashText;

	SignatureView signatureView;

	private void initViews() {
		this.cashText = getIntent().getStringExtra("cash");
		this.mapData = (Map)getIntent().getSerializableExtra("map");
		((TextView) this.findViewById(ResourceUtil.getResourceId(this, "id",
			"cash"))).setText("￥" + this.cashText);

		this.signatureView = ((SignatureView) this.findViewById(ResourceUtil
				.getResourceId(this, "id", "signature")));
		// A new SignatureLayoutListener is attached on every initViews call, including after
		// configuration changes.
		this.signatureView.getViewTreeObserver().addOnGlobalLayoutListener(
				new SignatureLayoutListener(this));
	}

	public void back(View v) {
		finish();
	}

	public void cancel(View v) {
		SignatureActivity.signing = false;
		this.signatureView.clear();
	}

	public void ok(View v) {
		// Ignore repeated taps while a signature is being confirmed
		if (!SignatureActivity.signing) {
			SignatureActivity.signing = true;
			if (this.signatureView.createSignatureImage() != null) 
			{
				Intent intent = new Intent(this, ShowSignatureActivity.class);
				intent.putExtra("map", (Serializable)mapData);
				startActivityForResult(intent, 100);
			}
			else
			{
				Toast.makeText(this, "生成签名图片失败", Toast.LENGTH_SHORT).show();
			}
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if ((requestCode == 100) && (resultCode == RESULT_OK)) 
		{
			// Only a true "signatured" extra finishes with the returned data. A false value keeps
			// this screen open and clears the pad for another try.
			if(data.getBooleanExtra("signatured", false))
			{
				setResult(RESULT_OK,data);
				finish();
			}
			else
			{
				SignatureActivity.signing = false;
				this.signatureView.clear();
			}
		}
		else if( (requestCode == 100) && (resultCode == RESULT_CANCELED) )
		{
			SignatureActivity.signing = false;
			this.signatureView.clear();
		}

	}

	/**
	 * Re-reads the extras and redoes the view setup without calling setContentView again.
	 */
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		initViews();
	}

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(ResourceUtil.getResourceId(this, "layout", 
			"signature"));

		SignatureActivity.signMsgView = (TextView) this.findViewById(ResourceUtil
				.getResourceId(this, "id", "signMsg"));
		signing = false;
		initViews();
	}

	/**
	 * Because the flag is static, it is shared by every instance of this activity.
	 */
	public static boolean signing = false;
}
