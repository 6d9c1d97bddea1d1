/*
 * Collects the applicant's name, ID number, merchant name, address, business scope and terminal
 * number as the first step of a two-screen verification flow, keeping every value in static
 * MerchantInfo fields shared with the second screen and the async tasks. onCreate binds views by
 * resource name, disables the terminal-number field and starts GetUserAuthInfoTask, and
 * loadSavedInfo copies MerchantInfo back into the form. The device button fetches a device list
 * for openDeviceSelection, whose screens return the terminal number through AppState.deviceId
 * under request code 2. saveDeviceType and the read-only path open AuthInfoActivity2 under request
 * code 1, and its OK result closes this screen.
 */
package com.elrivan.smart.activity.name;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.elrivan.smart.activity.devicecheck.DeviceTypeListActivity;
import com.elrivan.smart.activity.devicecheck.GetDeviceIdActivity;
import com.elrivan.smart.config.AppState;
import com.elrivan.smart.data.model.MerchantInfo;
import com.elrivan.smart.account.task.GetUserAuthInfoTask;
import com.elrivan.smart.async.GetTermTypeTask;
import com.elrivan.smart.signin.GetDeviceListTask;
import com.elrivan.smart.util.PhoneValidator;
import com.elrivan.smart.util.ResourceUtil;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AuthInfoActivity1 extends Activity implements OnClickListener,OnItemSelectedListener{
    private Button nextButton;
    private Button deviceIdButton = null;
    private EditText userNameEdit,idNumberEdit,merNameEdit,merAddrEdit,posNoEdit;
    private Spinner scopeSpinner = null;
    /**
     * Labels for the business-scope spinner. The chosen label itself, not its index, is stored in
     * MerchantInfo.merScope, and loadSavedInfo matches it back by string equality.
     */
    private String[] scopeItems = {"服装","3c家电","美容化妆、健身养身","品牌直销","办公用品印刷","家居建材家具","商业服务、成人教育","生活服务",
    		"箱包皮具配饰","食品饮料烟酒零售","文化体育休闲玩意","杂货超市","餐饮娱乐、休闲度假","汽车、自行车","珠宝工艺、古董花鸟",
    		"彩票充值票务旅游","药店及医疗服务","物流、租赁","公益类"};
    private ArrayAdapter scopeAdapter = null;
    /**
     * Device list read by openDeviceSelection; each entry is a Map whose TRMMODNO value holds the
     * device model name.
     */
    public List deviceList = null;
    
    /**
     * Copies the stored MerchantInfo values into the form. When MerchantInfo.editable is false it
     * locks the editable fields and hides the device button; the terminal-number field is already
     * disabled by onCreate.
     */
    public final void loadSavedInfo() {
		this.userNameEdit.setText(MerchantInfo.userName);
		this.idNumberEdit.setText(MerchantInfo.idNumber);
		this.merNameEdit.setText(MerchantInfo.merName);
		this.merAddrEdit.setText(MerchantInfo.merAddr);
		this.posNoEdit.setText(MerchantInfo.termId);
		// An empty scope defaults to the first label, so the loop below finds a match. A stored
		// label that is not in scopeItems leaves the spinner where it is.
		if(MerchantInfo.merScope==null||MerchantInfo.merScope.equals("")){
			MerchantInfo.merScope=this.scopeItems[0];
		}
		for(int i=0;i<scopeItems.length;i++){
			if(this.scopeItems[i].equals(MerchantInfo.merScope)){
				Log.i("AuthInfoActivity1","  setSelection  i"+i);
				this.scopeSpinner.setSelection(i);
			}
		}
		if(!MerchantInfo.editable){//不可编辑
			this.userNameEdit.setEnabled(false);
			this.merNameEdit.setEnabled(false);
			this.merAddrEdit.setEnabled(false);
			this.scopeSpinner.setEnabled(false);
			this.idNumberEdit.setEnabled(false);
			this.deviceIdButton.setVisibility(View.INVISIBLE);
		}
	}
    /**
     * Maps a terminal model name to the posType code kept in the private preferences file "aishua"
     * and in AppState (for example "ICSKTPOS" gives "Spos"), then opens step two under request
     * code 1.
     */
    public final void saveDeviceType(String trmmodno){//保存设备类型
		SharedPreferences preferences = getSharedPreferences("aishua", Context.MODE_PRIVATE);
		if (trmmodno.equals("SKTPOS") || trmmodno.equals("ICSKTPOS")) {
			preferences.edit().putString("posType", "Spos").commit();
		} else if (trmmodno.equals("XPOS") || trmmodno.equals("芯片XPOS")) {
			preferences.edit().putString("posType", "Xpos").commit();
		} else if (trmmodno.equals("BBPOS-刷卡头")) {
			preferences.edit().putString("posType", "Bpos")
					.commit();
		} else if (trmmodno.equals("BBPOS-EMV")) {
			preferences.edit().putString("posType", "BBposEmv").commit();
		}
		else{
			Toast.makeText(this, "抱歉," + AppState.appName + "不支持此设备", Toast.LENGTH_SHORT).show();
			// Unknown models stop here, so neither the preferences nor AppState change and step
			// two is not opened.
			return;
		}
		// ISbuue is written as false and read straight back, so AppState.swipeEnabled ends up
		// false on this path.
		preferences.edit().putBoolean("ISbuue", false).commit();
		AppState.posType = preferences.getString("posType", null);
		AppState.swipeEnabled = preferences.getBoolean("ISbuue", true);
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		intent.putExtras(bundle);
		intent.setClass(AuthInfoActivity1.this, AuthInfoActivity2.class);
		startActivityForResult(intent, 1);
	}
    /**
     * With exactly one device, the model is resolved to AppState.posType directly and the
     * device-id screen opens; an unrecognised model leaves posType unchanged. Otherwise, including
     * an empty list, the user picks from DeviceTypeListActivity, which receives the whole list as
     * a serializable extra. Both paths use request code 2.
     */
    @SuppressWarnings("unchecked")
    public final void openDeviceSelection(){
    	if(deviceList.size()==1){
    		String model = (String)((Map)deviceList.get(0)).get("TRMMODNO");
    		if (model.equals("SKTPOS") || model.equals("ICSKTPOS")) {
    			AppState.posType = "Spos";
    		} else if (model.equals("XPOS") || model.equals("芯片XPOS")) {
    			AppState.posType = "Xpos";
    		} else if (model.equals("BBPOS-刷卡头")) {
    			AppState.posType = "Bpos";
    		} else if (model.equals("BBPOS-EMV")) {
    			AppState.posType = "BBposEmv";
    		}
    		Intent intent = new Intent();
			intent.setClass(AuthInfoActivity1.this, GetDeviceIdActivity.class);
			intent.putExtra("from", "AuthInfoActivity1");
			startActivityForResult(intent, 2);	
    		return;
    	}
    	Intent intent = new Intent();
		intent.setClass(AuthInfoActivity1.this, DeviceTypeListActivity.class);
		intent.putExtra("map", (Serializable)deviceList);
		startActivityForResult(intent, 2);
    }
    public void back(View v){
		this.finish();
	}
    
	/**
	 * Request code 1 is step two, and its OK result means the flow is done, so this screen closes
	 * too. Request code 2 is device selection, whose result arrives through AppState.deviceId
	 * rather than the intent.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1 && resultCode ==  RESULT_OK) {
			finish();
		}
		else if(requestCode == 2 && resultCode == RESULT_OK){
			posNoEdit.setText(AppState.deviceId);
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	public void onClick(View v) {
		if(v.getId()==this.nextButton.getId()){
			// Input is read and validated only when there is no stored verification data or it is
			// still editable; otherwise the form is read-only and step two opens directly.
			if(MerchantInfo.hasAuthInfo==false||(MerchantInfo.hasAuthInfo==true&&MerchantInfo.editable==true)){
				MerchantInfo.userName = this.userNameEdit.getText().toString().trim();
				MerchantInfo.idNumber = this.idNumberEdit.getText().toString().trim();
				MerchantInfo.merName = this.merNameEdit.getText().toString().trim();
				MerchantInfo.merAddr = this.merAddrEdit.getText().toString().trim();
				// The terminal number is trimmed and upper-cased before the punctuation check
				// below, so "ab12" is stored as "AB12".
				MerchantInfo.termId = this.posNoEdit.getText().toString().trim().toUpperCase();
				if(MerchantInfo.userName.equals("")||MerchantInfo.idNumber.equals("")||MerchantInfo.merName.equals("")||MerchantInfo.merAddr.equals("")||MerchantInfo.termId.equals("")){
					Toast.makeText(this, "请将信息填写完整",Toast.LENGTH_SHORT).show();
				}
				else if(MerchantInfo.userName.length()<2){
					Toast.makeText(this, "请填写真实姓名",Toast.LENGTH_SHORT).show();
				}
				else if(PhoneValidator.validate(MerchantInfo.idNumber)!=0){					
					Toast.makeText(this, "请检查身份证号码",Toast.LENGTH_SHORT).show();
				}
				else{
					String terminalNum = MerchantInfo.termId;
					// Rejects the terminal number if it contains any listed ASCII or full-width
					// punctuation, tab or newline. "AB.12" fails on the dot, while "AB-12" passes
					// because the plain hyphen is not in the class.
					String regEx = "[\n\t`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]"; 
				    Pattern p = Pattern.compile(regEx); 
				    Matcher m = p.matcher(terminalNum); 
				    if(m.find()){ 
				    	Toast.makeText(this, "请输入正确的终端号",Toast.LENGTH_SHORT).show();
				    	return;
				    }
					// Only input that passes every check above reaches the terminal-type lookup.
					new GetTermTypeTask(this,MerchantInfo.termId).execute();
				}
			}
			else{//不可编辑时直接进入下一步
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				intent.putExtras(bundle);
				intent.setClass(AuthInfoActivity1.this, AuthInfoActivity2.class);
				startActivityForResult(intent, 1);
			}
		}
		else if(v.getId()==this.deviceIdButton.getId()){
			// Clears any previous terminal number so an old value is not shown when the device
			// screens return.
			AppState.deviceId = "";//清空
			new GetDeviceListTask(this).execute();
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getResourceId(this, "layout", "real_info_auth1"));
		this.nextButton = (Button)findViewById(ResourceUtil.getResourceId(this, "id", "nextStep"));	
		deviceIdButton =  (Button)findViewById(ResourceUtil.getResourceId(this, "id", "getDeviceIdBtn"));
		
		userNameEdit = (EditText)findViewById(ResourceUtil.getResourceId(this, "id", "userName"));
		idNumberEdit = (EditText)findViewById(ResourceUtil.getResourceId(this, "id", "IDNumber"));
		merNameEdit = (EditText)findViewById(ResourceUtil.getResourceId(this, "id", "merName"));
		merAddrEdit = (EditText)findViewById(ResourceUtil.getResourceId(this, "id", "merAddr"));
		scopeSpinner = (Spinner)findViewById(ResourceUtil.getResourceId(this, "id", "merScope"));
        posNoEdit = (EditText)findViewById(ResourceUtil.getResourceId(this, "id", "posNo"));
       
        this.scopeAdapter = new ArrayAdapter(this,android.R.layout.simple_spinner_item,this.scopeItems);
        scopeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        scopeSpinner.setAdapter(scopeAdapter);
        scopeSpinner.setVisibility(View.VISIBLE);
        scopeSpinner.setPrompt("请选择经营范围");
        this.nextButton.setOnClickListener(this);
        this.deviceIdButton.setOnClickListener(this);
        this.scopeSpinner.setOnItemSelectedListener(this);
        // The terminal number cannot be typed; it is filled only from device selection through
        // onActivityResult, or from saved data.
        posNoEdit.setEnabled(false);
        new GetUserAuthInfoTask(this).execute();
        
	}
	@Override
	public void onItemSelected(AdapterView parent, View view,
			int position, long id) {
		// Every spinner selection, including those made by loadSavedInfo, writes the label back to
		// MerchantInfo.merScope.
		MerchantInfo.merScope = scopeItems[position];
		Log.i("AuthInfoActivity1","spinnerArr[position]"+scopeItems[position]);
	}
	@Override
	public void onNothingSelected(AdapterView parent) {
		
	}
	
}
