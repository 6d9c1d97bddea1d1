/*
 * Second step of the flow: the user takes a credit-card photo, picks a province and city, then
 * swipes a card. onCreate finds the spinners, builds a half-transparent progress dialog and starts
 * GetProvinceTask; loadProvinces and loadCities turn the public provinces and cities lists into
 * spinner adapters. Picking a province stores it in MerchantInfo and starts GetCityTask for its
 * code. The camera result (request 1) is shown and uploaded through UploadPicTask. swipeCard needs
 * a non-empty AppState.creditCardPath and opens device detection with request 100. That result
 * goes to ResultOfDealActivity (request 101) and ends here with RESULT_OK, 102 or RESULT_CANCELED
 * for SuperAuthActivity1.
 */
package com.elrivan.smart.activity.name;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.elrivan.smart.activity.ResultOfDealActivity;
import com.elrivan.smart.activity.devicecheck.DectectDeviceActivity;
import com.elrivan.smart.async.GetProvinceTask;
import com.elrivan.smart.async.GetCityTask;
import com.elrivan.smart.async.UploadPicTask;
import com.elrivan.smart.config.AppState;
import com.elrivan.smart.data.model.MerchantInfo;
import com.elrivan.smart.util.BitmapUtil;
import com.elrivan.smart.util.ResourceUtil;
import com.elrivan.smart.util.UserSession;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class SuperAuthActivity2 extends Activity implements AdapterView.OnItemSelectedListener{
	
	/**
	 * Static, so the arrays are shared by every instance of this screen; each load replaces the
	 * whole array, and onItemSelected maps a spinner position back to a name through them.
	 */
	private static String[] provinceNames;
	private static String[] cityNames;
	
	private static String[] bankNames = null;
	/**
	 * Each entry is a Map; the load methods read its AREANAM label and onItemSelected reads a
	 * province's AREACOD.
	 */
	public List provinces, cities, banks;
	
	private Spinner provinceSpinner, citySpinner, bankSpinner;
	private ArrayAdapter provinceAdapter, cityAdapter, bankAdapter;
	/**
	 * Not assigned in this class, so they stay 0 and each reload selects the first entry.
	 */
	private int provinceSelection, citySelection, bankSelection;
	
	private ImageView creditCardImage = null;
	/**
	 * Built per instance from the external storage root; every photo goes into its MyImage folder.
	 */
	public String imageDir = Environment.getExternalStorageDirectory().toString() + "/MyImage/";
	/**
	 * Empty until chosePic sets it; saved in onSaveInstanceState and read back in onCreate.
	 */
	private String imagePath = "";
	private Bitmap image = null;
	
	public File imageFolder = null;
	
	/**
	 * A null list leaves the spinner untouched; otherwise the names array and adapter are rebuilt
	 * in list order, e.g. 3 maps give a 3-item spinner, and this activity is set as listener
	 * again.
	 */
	public final void loadProvinces() {
		if(this.provinces != null) {
			final int size = this.provinces.size();
			provinceNames = new String[size];
			for(int i=0; i<size; ++i) {
				provinceNames[i] = (String)((Map)this.provinces.get(i)).get("AREANAM");
			}
			this.provinceAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, provinceNames);
			provinceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			this.provinceSpinner.setAdapter(provinceAdapter);
			this.provinceSpinner.setSelection(this.provinceSelection); 
			this.provinceSpinner.setOnItemSelectedListener(this);
		}
	}

	public final void loadCities() {
		if(this.cities != null) {
			final int size = this.cities.size();
			cityNames = new String[size];
			for(int i=0; i<size; ++i) {
				cityNames[i] = (String)((Map)this.cities.get(i)).get("AREANAM");
			}
			
			this.cityAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, cityNames);
			cityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			this.citySpinner.setAdapter(cityAdapter);
			this.citySpinner.setSelection(this.citySelection); 
			this.citySpinner.setOnItemSelectedListener(this);
		}
	}
	
    public ProgressDialog progressDialog = null;

	public void back(View v) {
        this.finish();
    }

	
	public void chosePic(View v) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        // The pattern gives a 14-digit timestamp to the second, plus ".jpg".
        String filename = simpleDateFormat.format(new Date()) + ".jpg";
        imageFolder = new File(imageDir);

        if(!imageFolder.exists()){
            imageFolder.mkdirs();
        }

        // The camera app writes the full image to this file URI; imagePath is kept because the
        // returned data intent need not carry the photo.
        Uri  photoUri = Uri.fromFile(new File(imageDir, filename));
        imagePath = imageDir + filename;
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        startActivityForResult(intent, 1);
    }
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		// Runs for any result code: a cancelled capture leaves no file and returns early, while an
		// existing file is decoded, shown and uploaded.
		if(requestCode == 1) { 
			String photoPath= null;
			File file = null;
			try {
				file = new File(imagePath);
				if(!file.exists()){
					return;
				}
				
				photoPath = imagePath;
				this.image = BitmapUtil.loadBitmap(file);
	
			} catch (IOException e) {
				e.printStackTrace();
			}
			this.creditCardImage.setImageBitmap(this.image);
			
			// The photo is encoded from its path and uploaded under the CREDITPIC tag with the
			// session's phone number.
			String photoData = BitmapUtil.encodeImage(photoPath);
			new UploadPicTask(this, UserSession.getInstance().getPhoneNumber(), photoData, "CREDITPIC").execute();			
			// Returning here keeps camera results away from the deal branches below.
			return;
		} 
		
		// A finished deal (request 100, OK) goes to the result screen below.
		if(data != null && !(requestCode == 100 && resultCode == RESULT_OK)){
			// Only a "result" extra of true counts as success here; success broadcasts the
			// deal-successful action and returns RESULT_OK.
			boolean result = data.getBooleanExtra("result", false);
                  	String logNo = data.getStringExtra("LOGNO");
            if(result){
                Intent intent = new Intent();
                intent.setAction("com.aichuang.aishua.dealsuccessful");
                sendBroadcast(intent);
                // RESULT_OK makes SuperAuthActivity1 close with RESULT_OK as well.
                Intent in = new Intent(SuperAuthActivity2.this, SuperAuthActivity1.class);
                setResult(RESULT_OK, in);
                finish();

            } else {
                // A failed swipe (result code 101) carries its message in "result".
                String msg = data.getStringExtra("result");

                AlertDialog.Builder dialog = new AlertDialog.Builder(SuperAuthActivity2.this);
                dialog.setTitle("提示");
                dialog.setMessage(msg);
                dialog.setCancelable(false);
                // The dialog can't be dismissed without its button, which closes this page with
                // RESULT_CANCELED.
                dialog.setPositiveButton("确定", new SuperAuthCancelListener(SuperAuthActivity2.this));
                dialog.show();

            }
                }else if(requestCode == 100 && resultCode ==RESULT_OK){
                // A successful swipe result is not finished here but forwarded to
                // ResultOfDealActivity.
                boolean result = data.getBooleanExtra("result", false);
                 Intent intent = new Intent(SuperAuthActivity2.this,
                             ResultOfDealActivity.class);
            if(result){
              String logNo = data.getStringExtra("LOGNO");
              Intent in = new Intent();
              in.setAction("com.aichuang.aishua.dealsuccessful");
              sendBroadcast(in);
              // Success passes AppState.authCode as cash plus the LOGNO returned by the swipe.
              intent.putExtra("cash", AppState.authCode);
              intent.putExtra("LOGNO", logNo);
            } else {
                // Failure forwards the swipe screen's msg text.
                String msg = data.getStringExtra("msg");
				
				intent.putExtra("msg", msg);
            }
				intent.putExtra("result", result);
				// Request 101 brings the result screen's answer back to the branch below.
				startActivityForResult(intent, 101);
				
		}else if(requestCode == 101) {
			// OK broadcasts the deal-successful action and returns RESULT_OK; anything else
			// returns 102, which SuperAuthActivity1 treats as neither OK nor cancelled and closes.
			if(resultCode ==RESULT_OK){
                Intent in = new Intent();
                in.setAction("com.aichuang.aishua.dealsuccessful");
                sendBroadcast(in);
                Intent intent = new Intent(SuperAuthActivity2.this, SuperAuthActivity1.class);
                setResult(RESULT_OK, intent);
                finish();
				
			}else{
				Intent intent = new Intent(SuperAuthActivity2.this, SuperAuthActivity1.class);
                setResult(102, intent);
                finish();
			}
		}
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(savedInstanceState != null) {
			// Must be restored before a camera result arrives, since the request 1 branch opens
			// the file at this path.
			this.imagePath = savedInstanceState.getString("imagePath");
		}
		setContentView(ResourceUtil.getResId(this, "layout", "layout_supauth_activity2"));
		
		this.creditCardImage = (ImageView)findViewById(ResourceUtil.getResId(this, "id", "cditCardImage"));
		this.provinceSpinner = (Spinner)findViewById(ResourceUtil.getResId(this, "id", "provinceSp"));
		this.citySpinner = (Spinner)findViewById(ResourceUtil.getResId(this, "id", "citySp"));
		this.bankSpinner = (Spinner)findViewById(ResourceUtil.getResId(this, "id", "bankSp"));
		
		this.provinceSpinner.setPrompt("请选择省份");
		this.citySpinner.setPrompt("请选择城市");
		this.bankSpinner.setPrompt("请选择银行");
		// Built once, not cancelable, with its window at 0.5 alpha; it is public and this class
		// never shows it itself.
		this.progressDialog = new ProgressDialog(SuperAuthActivity2.this);
	    this.progressDialog.setMessage("请稍后...");
	    this.progressDialog.setCancelable(false);
	    Window window = this.progressDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = 0.5f;
        window.setAttributes(lp);
	    // Province loading starts on each create; "superAuth" is passed to the task as a tag.
	    new GetProvinceTask(SuperAuthActivity2.this, "superAuth").execute();
	}
	
	@Override     
	protected void onDestroy() {     		  
		super.onDestroy();	
		// imageFolder is the image directory set in chosePic, and stays null if no photo was taken.
		BitmapUtil.clearDir(imageFolder);
	} 

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The camera's photo may come back to a new process; its path comes back with the screen.
		outState.putString("imagePath", this.imagePath);
	}

	@Override
	public void onItemSelected(AdapterView parent, View view, int position, long id) {
		// A tag of "1" is handled as a province pick and "2" as a city pick; any other tag does
		// nothing here.
		String tag = parent.getTag().toString();

		if (tag.equals("1")) {
			// position indexes both provinceNames and provinces, which loadProvinces built in the
			// same order.
			final String provinceName = provinceNames[position];
			MerchantInfo.provinceName = provinceName;
			// The province's AREACOD is stored as MerchantInfo.cityCode and used to fetch that
			// province's cities.
			MerchantInfo.cityCode = (String)((Map)SuperAuthActivity2.this.provinces.get(position)).get("AREACOD");
			new GetCityTask(SuperAuthActivity2.this, MerchantInfo.cityCode, "superAuth").execute();
        }
		
		else if (tag.equals("2")) {
			MerchantInfo.cityName = cityNames[position];
        }
	}
	
	@Override
	public void onNothingSelected(AdapterView parent) {
		
	}

	public void swipeCard(View v){
		// The path must be non-empty; nextPage on page 1 clears it to "".
		if(AppState.creditCardPath != null && !AppState.creditCardPath.equals("")){
			// Marks this screen as the swipe source, sets channelId "0" and passes authCode as the
			// amount to the device screen.
			AppState.swipeFrom = "SuperAuthActivity2";
			AppState.channelId = "0";
			Intent intent = new Intent();
			intent.setClass(this, DectectDeviceActivity.class);
			intent.putExtra("amount", AppState.authCode);
			this.startActivityForResult(intent, 100);
			
		}else{
			Toast.makeText(this, "请先上传信用卡照片", Toast.LENGTH_SHORT).show();
		}
		
	}
	
	
}
