/*
 * Shows the entries from the "map" extra in a list through DeviceTypeAdapter. A tap maps the
 * entry's TRMMODNO to AppState.posType and opens GetDeviceIdActivity with request code 1. An OK
 * result from there is passed back up before this screen closes.
 */
package com.elrivan.smart.activity.devicecheck;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elrivan.smart.adapter.DeviceTypeAdapter;
import com.elrivan.smart.activity.name.AuthInfoActivity1;
import com.elrivan.smart.config.AppState;
import com.elrivan.smart.util.ResourceUtil;

import java.util.List;
import java.util.Map;

/**
 * Lists reader types from the "map" extra and records the chosen one in AppState.posType
 * before opening GetDeviceIdActivity.
 */
public class DeviceTypeListActivity extends Activity implements AdapterView.OnItemClickListener {
	private ListView listView;
	private DeviceTypeAdapter adapter;
	/**
	 * Each element is a Map; the clicked position indexes it directly, so list order must match
	 * the adapter's rows.
	 */
	public  List deviceEntries;

	public void back(View v) {

		finish();
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		Log.i("DeviceTypeListActivity", "requestCode"+requestCode+"   resultCode"+resultCode);
		// The result passed up is a new Intent with no extras, not the data returned by
		// GetDeviceIdActivity.
		if(requestCode==1&&resultCode==RESULT_OK)
		{
		
			setResult(RESULT_OK,new Intent(this,AuthInfoActivity1.class));
			finish();
		}	
	}
	

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		deviceEntries=(List)this.getIntent().getSerializableExtra("map");
		setContentView(ResourceUtil.getResourceId(this, "layout", "device_list_activity"));
		listView=(ListView)this.findViewById(ResourceUtil.getResourceId(this, "id", "deviceTypeList"));	
		adapter=new DeviceTypeAdapter(this,deviceEntries);
		listView.setAdapter(adapter);	
		listView.setOnItemClickListener(this);
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent=new Intent();
		intent.setClass(this, GetDeviceIdActivity.class);
		// Marks this screen as the caller under the "from" extra.
		intent.putExtra("from", "DeviceTypeListActivity");
		Map entry=(Map)deviceEntries.get(position);
		// The model string is compared exactly, so both plain and chip variants of the same model
		// map to one posType.
		String type=(String)entry.get("TRMMODNO");
		// A model matching none of these leaves AppState.posType unchanged, so the next
		// screen uses the previously selected reader type.
		if(type.equals("SKTPOS")||type.equals("ICSKTPOS"))
		{		
			AppState.posType="Spos";
		}
		else if(type.equals("XPOS")||type.equals("芯片XPOS"))
		{
			AppState.posType="Xpos";
		}
		else if(type.equals("BBPOS-刷卡头")){
			AppState.posType="Bpos";
		}else if(type.equals("BBPOS-EMV")){
			AppState.posType="BBposEmv";
		}
		Log.i("DeviceTypeListActivity", "select pos type"+AppState.posType);
		// posType is set before the launch, so the next screen sees the new reader type.
		this.startActivityForResult(intent, 1);
		
		
	}

	
}
