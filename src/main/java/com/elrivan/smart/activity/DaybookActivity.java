/*
 * Shows the day's transactions. onResume and refresh run DaybookTask, and showRecords fills the
 * count, the total and the list. Typing in the search box filters records by the month-and-day
 * part of SYSDAT. records is public and set outside this class; filtering does nothing while it is
 * null. onCreate registers two receivers and onDestroy releases them: DealSuccessfulReceiver for
 * the deal-success action, and DaybookHeadsetReceiver for headset and noisy-audio events.
 */
package com.elrivan.smart.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elrivan.smart.adapter.DaybookAdapter;
import com.elrivan.smart.receiver.DealSuccessfulReceiver;
import com.elrivan.smart.async.DaybookTask;
import com.elrivan.smart.util.NetworkUtil;
import com.elrivan.smart.util.ResourceUtil;
import com.itron.android.ftf.Util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DaybookActivity extends Activity implements TextWatcher,
		OnClickListener {

	private TextView todayCountText;
	private TextView moneyText;
	private TextView centText;

	private ListView listView;
	private DaybookAdapter adapter;

	/**
	 * Unfiltered records, each a Map read by the keys TXNCD, TXNAMT and SYSDAT.
	 */
	public List records;
	private EditText searchDateEdit;
	private Button cancelSearchButton;

	private String keyword;
	private List filteredRecords;

	private DealSuccessfulReceiver dealReceiver;

	private BroadcastReceiver headsetReceiver = new DaybookHeadsetReceiver();

	/**
	 * Set once dealReceiver is registered, so onDestroy unregisters it only then.
	 */
	private boolean receiverRegistered = false;

	public final void showRecords(List list) {
		if (list != null) {
			// The list is reversed in place, so the caller's list changes too. Calling this twice
			// on the same list restores its first order.
			Collections.reverse(list);
			double sum = 0;
			String money = "";
			for (Iterator i = list.iterator(); i.hasNext();) {
				Map map = (Map) i.next();
				// Only rows with this TXNCD add to the sum. The count shown below is the size of
				// the whole list, including rows that were not summed.
				if (((String) map.get("TXNCD")).equals("0200000000")) {
					money = Util.FormatMoney((String) map.get("TXNAMT"));
					// The last character of the formatted amount is dropped and "RMB" and "RBM"
					// are removed. The rest must parse as a double, or this throws.
					money = money.substring(0, money.length() - 1)
							.replace("RMB", "").trim().replace("RBM", "")
							.trim();
					sum += (Double.parseDouble(money));
				}
			}
			// Locale.US forces '.' as the decimal separator, which the split below relies on. A
			// sum of 1234.5 gives "1234.50", shown as "1234." and "50".
			DecimalFormat decimalformat = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
			String result = decimalformat.format(sum);
			Log.i("DaybookActivity", sum + "kkkkkkkkkkkkkkkkkkk" + result);
			todayCountText.setText(String.valueOf(list.size()));
			moneyText.setText(result.split("\\.")[0] + ".");
			centText.setText(result.split("\\.")[1]);
			listView = (ListView) findViewById(ResourceUtil.getResourceId(this,"id", "lv"));
			adapter = new DaybookAdapter(this, list);
			listView.setAdapter(adapter);
		} else {
			todayCountText.setText("0");
			moneyText.setText("0.");
			centText.setText("00");
		}
	}

	public void afterTextChanged(Editable editable) {
	}

	public void back(View view) {
		finish();
	}

	public void beforeTextChanged(CharSequence text, int start, int count,
			int after) {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 100 && resultCode == RESULT_OK) {
			refresh(new View(this));
		}
	}

	public void onClick(View view) {
		// Clearing the box fires onTextChanged with an empty keyword. indexOf("") returns 0, so
		// every record is listed again.
		searchDateEdit.setText("");
	}

	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		setContentView(ResourceUtil.getResourceId(this, "layout", "daybook"));

		todayCountText = (TextView) findViewById(ResourceUtil.getResourceId(this, "id", "today"));
		moneyText = (TextView) findViewById(ResourceUtil.getResourceId(this, "id", "money"));
		centText = (TextView) findViewById(ResourceUtil.getResourceId(this, "id", "cent"));
		searchDateEdit = (EditText) findViewById(ResourceUtil.getResourceId(this, "id", "searchDate"));
		cancelSearchButton = (Button) findViewById(ResourceUtil.getResourceId(this, "id", "cancel_search"));

		searchDateEdit.addTextChangedListener(this);
		cancelSearchButton.setOnClickListener(this);

		dealReceiver = new DealSuccessfulReceiver(this);
		IntentFilter dealFilter = new IntentFilter(
				"com.aichuang.aishua.dealsuccessful");
		registerReceiver(dealReceiver, dealFilter);
		receiverRegistered = true;
		// Registers for unplug and noisy-audio broadcasts; any exception here is ignored.
		try {
			IntentFilter headsetFilter = new IntentFilter();
			headsetFilter.addAction("android.media.AUDIO_BECOMING_NOISY");
			headsetFilter.addAction("android.intent.action.HEADSET_PLUG");
			registerReceiver(headsetReceiver, headsetFilter);
		} catch (Exception exception) {
		}
	}

	protected void onDestroy() {
		super.onDestroy();

		if (receiverRegistered) {
			unregisterReceiver(dealReceiver);
			receiverRegistered = false;
		}
		unregisterReceiver(headsetReceiver);
	}

	protected void onResume() {
		super.onResume();

		// Each resume reloads without a progress indicator, because DaybookTask gets false.
		if (NetworkUtil.isNetworkAvailable(this))
			(new DaybookTask(this, false)).execute(new Void[0]);
		else
			Toast.makeText(this, "请检查网络", Toast.LENGTH_SHORT).show();
	}

	public void onTextChanged(CharSequence text, int start, int before, int count) {

		if (records != null) {
			keyword = text.toString();
			if (filteredRecords != null)
				filteredRecords.clear();
			filteredRecords = new ArrayList();
			for (int i = 0; i < records.size(); i++) {
				String sysDate = (String) ((Map) records.get(i)).get("SYSDAT");
				// Each date is parsed and then formatted again with the same pattern. Characters 4
				// to 7, the MMdd part, are then searched for the keyword. If parsing fails, date
				// stays null and formatting fails, which leaves dateText empty.
				SimpleDateFormat simpledateformat = new SimpleDateFormat(
						"yyyyMMddhhmmss");
				Date date = null;
				try {
					date = simpledateformat.parse(sysDate);
				} catch (ParseException parseexception) {
					Log.e("DaybookAdapter1", String.valueOf(parseexception.getMessage()));
				}
				simpledateformat = new SimpleDateFormat("yyyyMMddhhmmss",
						Locale.CHINA);
				String dateText = "";
				try {
					dateText = simpledateformat.format(date);
				} catch (Exception exception) {
					Log.e("DaybookAdapter2", String.valueOf(exception.getMessage()));
				}
				// The keyword may match any part of MMdd, so a single digit matches every record
				// that has that digit in its month or day.
				if (dateText.substring(4, 8).indexOf(keyword) != -1)
					filteredRecords.add(records.get(i));
			}

			// listView is still null if showRecords has never run with data.
			if (listView == null)
				listView = (ListView) findViewById(ResourceUtil.getResourceId(this, "id", "lv"));
			adapter = new DaybookAdapter(this, filteredRecords);
			listView.setAdapter(adapter);
		}
	}

	public void refresh(View view) {
		if (NetworkUtil.isNetworkAvailable(this)) {
			Object tag = view.getTag();
			boolean showProgress = false;
			// A view tagged "true" refreshes without progress; any other tag, or none, shows
			// progress. onActivityResult passes a new untagged View, so that path shows progress.
			if (tag == null || !"true".equals(tag.toString()))
				showProgress = true;
			(new DaybookTask(this, showProgress)).execute(new Void[0]);
		} else {
			Toast.makeText(this, "请检查网络", Toast.LENGTH_SHORT).show();
		}
	}
}
