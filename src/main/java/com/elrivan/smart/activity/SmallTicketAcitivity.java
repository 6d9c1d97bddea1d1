/*
 * Shows an electronic receipt for one deal. onCreate binds the text views and starts
 * SmallTicketDetailTask with the log number from the "logoNo" extra. fillTicket then writes the
 * merchant, type, amount and date into those views, so the views must already be bound when it
 * runs.
 */
package com.elrivan.smart.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elrivan.smart.async.SmallTicketDetailTask;
import com.elrivan.smart.util.ResourceUtil;

public class SmallTicketAcitivity extends Activity {
	private TextView cashView;
	private String logNo;
	private String merNo;
	private TextView merNameView;
	private TextView merNoView;
	private TextView timeView;
	private TextView typeView;

	// date is expected as yyyyMMdd...
	public final void fillTicket(String merName, String merNo, String type,
			String date, String cash) {
		// merNo is kept in the field as well as shown on screen.
		this.merNo = merNo;
		this.merNameView.setText(merName);
		this.merNoView.setText(merNo);
		this.typeView.setText(type);
		this.cashView.setText(cash + "元");
		// Characters 0-3, 4-5 and 6-7 become year, month and day, joined with 年, 月 and 日. A date
		// shorter than eight characters throws StringIndexOutOfBoundsException.
		String year = date.substring(0, 4);
		String month = date.substring(4, 6);
		String day = date.substring(6, 8);
		String time = year + "年" + month + "月" + day + "日";
		this.timeView.setText(time);
	}

	public void back(View v) {
		finish();
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getResourceId(this, "layout",
				"small_ticket"));
		this.merNameView = ((TextView) findViewById(ResourceUtil.getResourceId(
				this, "id", "merName")));
		this.merNoView = ((TextView) findViewById(ResourceUtil.getResourceId(
				this, "id", "merNo")));
		this.typeView = ((TextView) findViewById(ResourceUtil.getResourceId(
				this, "id", "type")));
		this.timeView = ((TextView) findViewById(ResourceUtil.getResourceId(
				this, "id", "time")));
		this.cashView = ((TextView) findViewById(ResourceUtil.getResourceId(
				this, "id", "cash")));
		// The key read is "logoNo". getExtras() is dereferenced directly, so the activity must be
		// launched with at least one extra.
		this.logNo = getIntent().getExtras().getString("logoNo");
		new SmallTicketDetailTask(this, this.logNo).execute(new Void[0]);
	}
}
