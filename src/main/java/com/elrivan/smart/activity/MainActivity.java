/*
 * Hosts four tabs, each backed by its own activity, and switches between them when the selection
 * in a RadioGroup changes. onCreate first stores the session phone number in shared preferences,
 * then builds the tabs under fixed tags. onCheckedChanged uses those same tags to pick a tab. The
 * static isActive flag is true from onResume to onPause, so other code can tell whether this
 * screen is in the foreground.
 */
package com.elrivan.smart.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.elrivan.smart.activity.settings.ManageActivity;
import com.elrivan.smart.util.ResourceUtil;
import com.elrivan.smart.util.UserSession;

public class MainActivity extends TabActivity implements
		RadioGroup.OnCheckedChangeListener {
	/**
	 * Static, so it is shared by every MainActivity instance; the most recent onResume or onPause
	 * sets it.
	 */
	public static boolean isActive = false;
	private Intent tabIntent = new Intent();
	private TabHost tabHost;

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Radio ids are looked up by name on each change. A checked id that matches none of the
		// four leaves the current tab as it is.
		if (checkedId == ResourceUtil.getResourceId(this,"id","tools")) {
			tabHost.setCurrentTabByTag("tools");
		} else if (checkedId == ResourceUtil.getResourceId(this,"id","vendor")) {
			tabHost.setCurrentTabByTag("vendor");
		} else if (checkedId == ResourceUtil.getResourceId(this,"id","takecash")) {
			tabHost.setCurrentTabByTag("takecash");
		} else if (checkedId == ResourceUtil.getResourceId(this,"id","manage")) {
			tabHost.setCurrentTabByTag("manage");
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(ResourceUtil.getResourceId(this,"layout","main"));
		SharedPreferences sp = getSharedPreferences("aishua", MODE_PRIVATE);
		sp.edit().putString("PHONENUMBER", UserSession.getInstance().getPhoneNumber()).commit();	//保存登录手机号

		tabHost = getTabHost(); // The activity TabHost

		// Each tag here must match a string in onCheckedChanged; for example, checking the
		// "vendor" button shows the VendorActivity tab.
		tabHost.addTab(tabHost.newTabSpec("tools").setIndicator("tools")
				.setContent(new Intent(this, BmHomeActivity.class)));

		tabHost.addTab(tabHost.newTabSpec("vendor").setIndicator("vendor")
				.setContent(new Intent(this, VendorActivity.class)));

		tabHost.addTab(tabHost.newTabSpec("takecash").setIndicator("takecash")
				.setContent(new Intent(this, MyAccountActivity.class)));

		tabHost.addTab(tabHost.newTabSpec("manage").setIndicator("manage")
				.setContent(new Intent(this, ManageActivity.class)));

		// 添加RadioGroup监听，选中不同按钮时切换选项卡
		RadioGroup radio = (RadioGroup) findViewById(ResourceUtil.getResourceId(this,"id","radiogroup"));
		// The listener is attached only after tabHost has been assigned and filled, because
		// onCheckedChanged uses tabHost.
		radio.setOnCheckedChangeListener(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
		isActive = true;
	}

	@Override
	protected void onPause() {
		isActive = false;
		super.onPause();
	}
}
