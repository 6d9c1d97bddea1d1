/*
 * Collects the settlement bank account as the second step of verification and submits the data
 * from both steps as one encrypted request. The province, city and bank spinners form a chain:
 * onCreate starts GetProvinceTask, a province selection starts GetCityTask, a city selection
 * starts GetBankTask, and a bank selection stores the bank fields. The populate methods turn each
 * fetched list into spinner labels. Step-one values are read from the static MerchantInfo fields.
 */
package com.elrivan.smart.activity.name;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.elrivan.smart.data.model.MerchantInfo;
import com.elrivan.smart.account.task.AuthInfoTask;
import com.elrivan.smart.async.GetBankTask;
import com.elrivan.smart.async.GetCityTask;
import com.elrivan.smart.async.GetProvinceTask;
import com.elrivan.smart.util.ResourceUtil;
import com.elrivan.smart.util.UserSession;
import com.elrivan.smart.util.crypto.CipherUtil;
import com.elrivan.smart.util.crypto.DigestUtil;
import com.elrivan.smart.xml.XmlWriter;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AuthInfoActivity2 extends Activity implements OnClickListener ,OnItemSelectedListener{
	 /**
	  * These label arrays are static, so every instance of this screen shares them. onItemSelected
	  * indexes them by spinner position, and onDestroy clears them.
	  */
	 private static String[] provinceNames;//省
	 private static String[] cityNames;//市
	 private static String[] bankNames;//银行
	 private EditText accountNameEdit,cardNoEdit,branchBankNameEdit; //开户名，卡号，开户支行
	 private Spinner provinceSpinner,citySpinner,bankSpinner;//省，市，银行spinner
	 /**
	  * Lists of Maps. Province and city entries carry AREANAM and AREACOD; bank entries carry
	  * SHOWBANKNAME, BANKNAM, BANKCOD and BANKNO. Each populate method does nothing while its list
	  * is null.
	  */
	 public List provinceList,cityList,bankList;
	 private ArrayAdapter provinceAdapter,cityAdapter,bankAdapter;
	 public ProgressDialog progressDialog;
	 
	 private Button nextButton;
	
	 /**
	  * Builds the province labels from AREANAM. For saved data, it preselects the entry whose
	  * AREACOD equals MerchantInfo.provinceCode and records that name; for example, a saved code
	  * at index 4 selects position 4. With no match, the first entry is selected.
	  */
	 public final void populateProvinceSpinner(){//填充省份
		 if(this.provinceList!=null){
			int size = provinceList.size();
			this.provinceNames = new String[provinceList.size()];
			int selectPos = 0;
			for(int i=0;i<size;i++){
				this.provinceNames [i] = (String)((Map)this.provinceList.get(i)).get("AREANAM");
				if(MerchantInfo.hasAuthInfo&&((String)((Map)this.provinceList.get(i)).get("AREACOD")).equals(MerchantInfo.provinceCode)){
					selectPos = i;
					MerchantInfo.provinceName = provinceNames [i];
				}
			}
			if(!MerchantInfo.editable){
				this.provinceSpinner.setEnabled(false);
			}
			this.provinceAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, this.provinceNames); 
			provinceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			this.provinceSpinner.setAdapter(provinceAdapter);
			this.provinceSpinner.setSelection(selectPos);
			this.provinceSpinner.setOnItemSelectedListener(this);
		 }
	 }
	 /**
	  * Works like the province version, but for cities, matched against MerchantInfo.cityCode.
	  */
	 public final void populateCitySpinner(){//填充城市
		 if(this.cityList!=null){
			int size = cityList.size();
			this.cityNames = new String[size];
			int selectPos = 0;
			for(int i=0;i<size;i++){
				this.cityNames [i] = (String)((Map)this.cityList.get(i)).get("AREANAM");
				if(MerchantInfo.hasAuthInfo&&((String)((Map)this.cityList.get(i)).get("AREACOD")).equals(MerchantInfo.cityCode)){
					selectPos = i;
					MerchantInfo.cityName = this.cityNames [i];
				}
			}
			if(!MerchantInfo.editable){
				this.citySpinner.setEnabled(false);
			}
			this.cityAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, this.cityNames); 
			this.citySpinner.setAdapter(cityAdapter);
			this.cityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			this.citySpinner.setSelection(selectPos);
			this.citySpinner.setOnItemSelectedListener(this);
		 }
	 }
	 public void back(View v){
			this.finish();
		}
	 /**
	  * Labels come from SHOWBANKNAME. The saved bank is matched by BANKCOD, and its code, bank
	  * number and display name are copied into MerchantInfo.
	  */
	 public final void populateBankSpinner(){//填充银行
		 if(this.bankList!=null){
			int size = bankList.size();
			this.bankNames = new String[size];
			int selectPos = 0;
			for(int i=0;i<size;i++){
				this.bankNames [i] = (String)((Map)this.bankList.get(i)).get("SHOWBANKNAME");
				if(MerchantInfo.hasAuthInfo&&((String)((Map)this.bankList.get(i)).get("BANKCOD")).equals(MerchantInfo.bankCode)){
					selectPos = i;
					MerchantInfo.bankCode = (String)((Map)this.bankList.get(i)).get("BANKCOD");
					MerchantInfo.bankNo = (String)((Map)this.bankList.get(i)).get("BANKNO");
					MerchantInfo.showBankName = (String)((Map)this.bankList.get(i)).get("SHOWBANKNAME");
					// An empty display name falls back to MerchantInfo.bankName, both in
					// MerchantInfo and in the spinner label at that position.
					if(MerchantInfo.showBankName==null||MerchantInfo.showBankName.equals("")){//显示名为空时改用银行名称
						MerchantInfo.showBankName = MerchantInfo.bankName;
						this.bankNames[i]=MerchantInfo.bankName;//更改显示内容		
					}
				}
			}
			if(!MerchantInfo.editable){
				this.bankSpinner.setEnabled(false);
			}
			this.bankAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, this.bankNames); 
			this.bankAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			this.bankSpinner.setAdapter(bankAdapter);
			this.bankSpinner.setSelection(selectPos);
			this.bankSpinner.setOnItemSelectedListener(this);
		 }
	 }
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes an OK result to AuthInfoActivity1, whose request code 1 handler then finishes, so
		// both steps close together.
		if (requestCode == 1 && resultCode ==  RESULT_OK) {
			setResult(RESULT_OK, new Intent(AuthInfoActivity2.this, AuthInfoActivity1.class));
			finish();
		}		
	}
	@Override
	public void onClick(View v) { 	  
		// Unlike step one, these values are stored without trimming, so an entry of only spaces
		// counts as filled.
		MerchantInfo.accountName = this.accountNameEdit.getText().toString();
		MerchantInfo.cardNo = this.cardNoEdit.getText().toString();
		MerchantInfo.branchBankName = this.branchBankNameEdit.getText().toString();
		// Bank name, province and city are not typed here; only spinner selections or saved data
		// set them, so an unfinished spinner chain fails this check.
		if(MerchantInfo.accountName==null||MerchantInfo.accountName.equals("")||MerchantInfo.bankName==null||MerchantInfo.bankName.equals("")||
				MerchantInfo.branchBankName==null||MerchantInfo.branchBankName.equals("")||
				MerchantInfo.cardNo==null||MerchantInfo.cardNo.equals("")||
				MerchantInfo.provinceName==null||MerchantInfo.provinceName.equals("")||
				MerchantInfo.cityName==null||MerchantInfo.cityName.equals("")){
			Toast.makeText(this, "请将信息填写完整",Toast.LENGTH_SHORT).show();
		}
		else if(!MerchantInfo.userName.equals(MerchantInfo.accountName)){
			Toast.makeText(this, "开户名必须和申请人姓名一致",Toast.LENGTH_SHORT).show();
		}
		else{//提交		
			// LinkedHashMap keeps insertion order, so the XML built from it has a fixed element
			// order for the digest below.
			LinkedHashMap<String,String> params = new LinkedHashMap<String, String>();	
			params.put("TRANCODE", "P77025");	
			params.put("PHONENUMBER", UserSession.getInstance().getPhoneNumber());			
			 params.put("USERNAME", MerchantInfo.userName);
			 params.put("IDNUMBER", MerchantInfo.idNumber);
			 params.put("MERNAME", MerchantInfo.merName);
			 params.put("SCOBUS", MerchantInfo.merScope);//经营范围
			 params.put("MERADDRESS", MerchantInfo.merAddr);
			 params.put("BANKUSERNAME",MerchantInfo.userName );
			 params.put("BANKAREA", MerchantInfo.cityCode);//城市
			 params.put("BIGBANKCOD", MerchantInfo.bankCode);	//银行编号		
			 params.put("BIGBANKNAM ", MerchantInfo.bankName);//银行名称
			 params.put("BANKNAM ", MerchantInfo.branchBankName);//开户支行
			 params.put("BANKACCOUNT", MerchantInfo.cardNo);//卡号
			 params.put("TERMID", MerchantInfo.termId);
			 params.put("BANKNO", MerchantInfo.bankNo);
			 Log.i("AuthInfoActivity2","uploadInfo map keys****"+params.keySet());
			 // The digest is taken over the XML before PACKAGEMAC exists and is then added as the
			 // last entry. The final XML therefore carries every field followed by the digest of
			 // all of them.
			 String digest = DigestUtil.digest(XmlWriter.toXml(params));
			 params.put("PACKAGEMAC", digest);
			 String plainTxt = XmlWriter.toXml(params);	
			 String key;
			 // The encryption key is the digest of a fixed literal, so it is the same on every
			 // submission.
			 key = DigestUtil.digest("dynamicode");
			 
			String uploadInfo = CipherUtil.encrypt(plainTxt, key);
			// The encrypted XML is the only payload handed to AuthInfoTask.
			new AuthInfoTask(this,uploadInfo).execute();
		}
		
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getResourceId(this, "layout", "real_info_auth2"));
		nextButton = (Button)this.findViewById(ResourceUtil.getResourceId(this, "id", "nextStep"));
		accountNameEdit = (EditText)this.findViewById(ResourceUtil.getResourceId(this, "id", "accountName"));
		accountNameEdit.setText(MerchantInfo.userName);
		cardNoEdit = (EditText) this.findViewById(ResourceUtil.getResourceId(this, "id", "cardNo"));
		branchBankNameEdit = (EditText) this.findViewById(ResourceUtil.getResourceId(this, "id", "branchBankName"));
        provinceSpinner = (Spinner)this.findViewById(ResourceUtil.getResourceId(this, "id", "provinceSp"));
        citySpinner = (Spinner)this.findViewById(ResourceUtil.getResourceId(this, "id", "citySp"));
        bankSpinner = (Spinner)this.findViewById(ResourceUtil.getResourceId(this, "id", "bankSp"));
        provinceSpinner.setPrompt("请选择省份");
        citySpinner.setPrompt("请选择城市");
        bankSpinner.setPrompt("请选择银行");
        // Public progress dialog, set here to be non-cancelable with its window at half opacity.
        this.progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("请稍后...");
        progressDialog.setCancelable(false);
		Window window = this.progressDialog.getWindow();
		WindowManager.LayoutParams layoutParams = window.getAttributes();
		layoutParams.alpha = 0.5F;
		window.setAttributes(layoutParams);
        // Starts the chain. City and bank lists are requested only after a selection in the
        // spinner before them.
        new GetProvinceTask(this, "auth").execute();
        nextButton.setOnClickListener(this);
        // Read-only data hides the submit button, so onClick cannot be reached; the fields below
        // are disabled as well.
        if(!MerchantInfo.editable){
        	this.nextButton.setVisibility(View.GONE);
        }
        accountNameEdit.setText(MerchantInfo.userName);
        this.cardNoEdit.setText(MerchantInfo.cardNo);
        this.branchBankNameEdit.setText(MerchantInfo.branchBankName);
        if(!MerchantInfo.editable){
			this.accountNameEdit.setEnabled(false);
			this.cardNoEdit.setEnabled(false);
			this.provinceSpinner.setEnabled(false);
			this.citySpinner.setEnabled(false);
			this.bankSpinner.setEnabled(false);
			this.provinceSpinner.setEnabled(false);
			this.citySpinner.setEnabled(false);
			this.bankSpinner.setEnabled(false);
			this.branchBankNameEdit.setEnabled(false);
			
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The static label arrays would otherwise outlive this screen; after clearing, a later
		// instance uses only arrays that its populate methods rebuild.
		this.provinceNames = null;
		this.cityNames = null;
		this.bankNames = null;
	}
	@Override
	public void onItemSelected(AdapterView parent, View view, int position,long id) {//省，城市，银行
		// The three spinners share this listener and are told apart by their view tags, compared
		// as strings: "1" is province, "2" is city and "3" is bank. Tag "4" does nothing.
		if(parent.getTag().toString().equals("1")){//省
			MerchantInfo.provinceName = provinceNames[position];
			MerchantInfo.provinceCode =  (String)((Map)this.provinceList.get(position)).get("AREACOD");//code
			Log.i("AuthInfoActivity2","arg3***"+position);
			// Each province change fetches a new city list, and each city change below fetches a
			// new bank list, so later spinners follow the earlier choice.
			new GetCityTask(this,MerchantInfo.provinceCode,"auth").execute();
		}
		else if(parent.getTag().toString().equals("2")){//城市
			MerchantInfo.cityName = cityNames[position];
			MerchantInfo.cityCode =  (String)((Map)this.cityList.get(position)).get("AREACOD");//code
			new GetBankTask(this).execute();
		}
		else if(parent.getTag().toString().equals("3")){//银行
			// The display name comes from the label array, which may hold the bankName fallback
			// set in populateBankSpinner. bankName, bankCode and bankNo come from the list entry
			// at the same position.
			MerchantInfo.showBankName = bankNames[position];
			MerchantInfo.bankName = (String)((Map)this.bankList.get(position)).get("BANKNAM");
			MerchantInfo.bankCode = (String)((Map)this.bankList.get(position)).get("BANKCOD");
			MerchantInfo.bankNo = (String)((Map)this.bankList.get(position)).get("BANKNO");
		}
		else if(parent.getTag().toString().equals("4")){
			
		}
	}
	@Override
	public void onNothingSelected(AdapterView parent) {
		
	}
	
}
