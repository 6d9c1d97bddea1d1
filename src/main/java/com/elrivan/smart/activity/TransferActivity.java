/*
 * Card-to-card transfer form. onClick checks the network, required fields, phone number, ID card
 * (for type code "01"), AppState.realNameStatus and an amount in (0, 20000], then shows a
 * confirmation whose OK button hands control to TransferDeviceClickListener. The outcome comes
 * back through onActivityResult with request code 100. onCreate registers a headset and audio
 * receiver that onDestroy unregisters, and shows a help dialog only on the first visit.
 */
package com.elrivan.smart.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.elrivan.smart.config.AppState;
import com.elrivan.smart.util.DropDownPopup;
import com.elrivan.smart.util.NetworkUtil;
import com.elrivan.smart.util.PhoneValidator;
import com.elrivan.smart.util.ResourceUtil;

public class TransferActivity extends Activity implements View.OnClickListener, AdapterView.OnItemSelectedListener {
    /**
     * Set from the trimmed inputs on each press of the sure button, before validation runs.
     */
    String cardNo;
    String cashSum ;
    String phoneNumber;
    String inUserName;
    String outUserName;
    String idNumber;
    /**
     * Set only by onItemSelected, so it stays null until the spinner reports a selection, yet
     * onClick calls equals on it.
     */
    String idTypeCode; //转出人证件类型
    String idTypeName;  //转出人证件类型名称
    private EditText cardNoInput;
    private EditText cashSumInput;
    private EditText phoneInput;
    private EditText inUserNameInput;
    private EditText outUserNameInput;
    private EditText idNumberInput;
    private Button sureButton;
    boolean cardReaderAttached = false;
    private Spinner idTypeSpinner;
    private ArrayAdapter idTypeAdapter;
    /**
     * Display names for the spinner; index i matches code i in idTypeCodes, so both arrays must
     * keep the same length and order.
     */
    private String[] idTypeNames = { "身份证", "军官证", "护照", "回乡证", "台胞证",
            "警官证", "士兵证", "其他证件类型"};
    private String[] idTypeCodes = { "01", "02", "03", "04", "05", "06","07","99"};
    private Button upButton;
    private DropDownPopup idTypePopup;
    public RelativeLayout titleLayout;
    /**
     * Created with this activity at construction; registered in onCreate and unregistered in
     * onDestroy.
     */
    private BroadcastReceiver headsetReceiver = new TransferHeadsetReceiver(this);
    
    public void back(View view) {
        finish();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // Both branches need request code 100 and a non-null data intent; all other codes are
        // ignored.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            Log.i("TransferActivity", "onActivityResult*********");
            
            // A missing "result" extra counts as success. On success the deal-successful action is
            // broadcast before the dialog; on failure the dialog shows the "msg" extra.
            boolean result = data.getBooleanExtra("result", true);
            String logNo = data.getStringExtra("LOGNO");    //交易流水号
            
            if (result) {
                Intent broadcast = new Intent();
                broadcast.setAction("com.aichuang.aishua.dealsuccessful");
                sendBroadcast(broadcast);
            }
            
            AlertDialog.Builder builder = new AlertDialog.Builder(TransferActivity.this);
            builder.setTitle("提示").setMessage(result ? "转账成功" : data.getStringExtra("msg"))
                    .setCancelable(false).setPositiveButton("确定", new TransferCloseListener(this)).show();
            
        } else if (requestCode == 100 && resultCode == 101) {
            // Result code 101 carries the error text in the "result" extra as a string, and its OK
            // button runs TransferExitListener instead.
            String errorMessage = data.getStringExtra("result");
            AlertDialog.Builder builder = new AlertDialog.Builder(TransferActivity.this);
            builder.setTitle("提示").setMessage(errorMessage)
                    .setCancelable(false).setPositiveButton("确定", new TransferExitListener(this)).show();
        }
    }

    public void onClick(View v) {
        // Without a network nothing is read from the form; the dialog's button goes to
        // TransferWirelessSettingsListener.
        if (!NetworkUtil.isNetworkAvailable(TransferActivity.this)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(TransferActivity.this);
            builder.setMessage("请检查网络设置").setCancelable(false).setPositiveButton("确定", new TransferWirelessSettingsListener(this)).show();
        } else {
            cardNo = cardNoInput.getText().toString().trim();
            cashSum = cashSumInput.getText().toString().trim();
            phoneNumber = phoneInput.getText().toString().trim();
            inUserName = inUserNameInput.getText().toString().trim();
            outUserName = outUserNameInput.getText().toString().trim();
            idNumber = idNumberInput.getText().toString().trim();

            // Any empty field stops here with one toast; trim has already turned all-space entries
            // into empty strings.
            if (cardNo == null || cardNo.equals("") || cashSum == null
                    || cashSum.equals("") || phoneNumber == null
                    || phoneNumber.equals("") || inUserName == null
                    || inUserName.equals("") || outUserName == null
                    || outUserName.equals("") || idNumber == null
                    || idNumber.equals("")) {

                Toast.makeText(TransferActivity.this, "请将信息填写完整",
                        Toast.LENGTH_SHORT).show();

            }  else {
                if (!PhoneValidator.isMobileNumber(phoneNumber)) {
                    Toast.makeText(TransferActivity.this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
                }else if(idTypeCode.equals("01")&&PhoneValidator.validateIdCard(idNumber)!=0){
                    Toast.makeText(TransferActivity.this, "请检查身份证号码", Toast.LENGTH_SHORT).show();
                }else {
                    // 根据认证状态提示不同的信息
                    if(AppState.realNameStatus.equals("6")){
                        // Statuses "6", "3" and "5" each show their own message and return before
                        // the amount check; any other value, including "0", passes, and a null
                        // realNameStatus would throw at the first equals.
                        Toast.makeText(TransferActivity.this, "请先实名认证", Toast.LENGTH_SHORT).show();
                        return;
                    }else if (AppState.realNameStatus.equals("3")) {
                        Toast.makeText(TransferActivity.this, "实名认证未通过，请重新实名认证", Toast.LENGTH_SHORT).show();
                        return;
                    } else if (AppState.realNameStatus.equals("5")) {
                        Toast.makeText(TransferActivity.this, "实名认证正在审核中", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    double money = 0;
                    if(!cashSum.equals("") && cashSum != null) {
                        // The leading "0" lets an amount typed as "." or ".5" parse.
                        money = Double.valueOf("0" + cashSum);
                    }
                    // The bounds are 0 exclusive and 20000 inclusive: "20000" passes, while "0"
                    // and "20000.01" are rejected. Text that is not a decimal number throws
                    // NumberFormatException at the parse above.
                    if(money <= 0 || money > 20000) {
                        Toast.makeText(TransferActivity.this, "转账金额只能在0~20000元之间", Toast.LENGTH_SHORT).show();
                    }else {

                        // The confirmation lists the card number and amount; only OK continues,
                        // through TransferDeviceClickListener, while Cancel has a null listener
                        // and just closes the dialog.
                        new AlertDialog.Builder(TransferActivity.this)
                                .setTitle("提示")
                                .setMessage("收款银行卡卡号        " + cardNo
                                        + "\n转账金额               " + cashSum + "元")
                                .setPositiveButton("确定",
                                        new TransferDeviceClickListener(this))
                                .setNegativeButton("取消", null).show();
                    }
                }
            }
        }
    }

    public void onItemSelected(AdapterView<?> parent, View view, int position,
            long id) {
        // Keeps the code and the name in step by using the same position in both arrays.
        this.idTypeCode = idTypeCodes[position];
        idTypeName = idTypeNames[position];
    }
    
    

    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(ResourceUtil.getResourceId(this, "layout",
                "transfer_card"));
        
        // The same private preferences file also holds the first-visit flag read below.
        SharedPreferences sp = getSharedPreferences("aishua", Context.MODE_PRIVATE);
        // "posType" from the "aishua" preferences is stored in AppState.posType.
        AppState.posType = sp.getString("posType", null);
        
        upButton = (Button) findViewById(ResourceUtil.getResourceId(this, "id", "upBtn"));
        titleLayout = (RelativeLayout) findViewById(ResourceUtil.getResourceId(this, "id", "titleLayout"));
        // The popup is anchored to upButton here; openlayout shows and hides it.
        idTypePopup = new DropDownPopup(this, upButton);
        
        // Registration errors are swallowed so the rest of onCreate still runs; the receiver
        // listens for audio-becoming-noisy and headset-plug broadcasts.
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(android.media.AudioManager.ACTION_AUDIO_BECOMING_NOISY);
            filter.addAction("android.intent.action.HEADSET_PLUG");
            registerReceiver(headsetReceiver, filter);
        } catch (Exception e) {
            
        }
        
        cardNoInput = (EditText) findViewById(ResourceUtil.getResourceId(this, "id", "ccardNo"));
        cashSumInput = (EditText) findViewById(ResourceUtil.getResourceId(this, "id",
                "cashSum"));
        phoneInput = (EditText) findViewById(ResourceUtil.getResourceId(this, "id",
                "pheNumber"));
        sureButton = (Button) findViewById(ResourceUtil.getResourceId(this, "id", "sureBtn"));
        inUserNameInput = (EditText) findViewById(ResourceUtil.getResourceId(this, "id", "inUserName"));
        outUserNameInput = (EditText) findViewById(ResourceUtil.getResourceId(this, "id", "outUserName"));
        idNumberInput = (EditText) findViewById(ResourceUtil.getResourceId(this, "id", "IDNumber"));
        idTypeSpinner = (Spinner) findViewById(ResourceUtil.getResourceId(this, "id", "IDType"));
        
        // The spinner lists idTypeNames, and selections come back through onItemSelected on this
        // activity.
        idTypeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, idTypeNames);
        idTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        idTypeSpinner.setAdapter(idTypeAdapter);
        idTypeSpinner.setOnItemSelectedListener(this);
        sureButton.setOnClickListener(this);
        
        // The flag is written false before the dialog shows, so the help dialog appears only on
        // the first visit for these preferences, even if the user leaves at once.
        boolean first = sp.getBoolean("TransferFirst", true);
        if (first) {
            sp.edit().putBoolean("TransferFirst", false).commit();
            
            final Dialog dialog = new Dialog(this, ResourceUtil.getResourceId(this, "style", "Dialog_Fullscreen"));
            dialog.setContentView(ResourceUtil.getResourceId(this, "layout", "help_dialog"));
            
            Button btn = (Button) dialog.findViewById(ResourceUtil.getResourceId(this, "id", "help_dialog_btn"));
            btn.setOnClickListener(new DialogDismissListener(this, dialog));
            
            dialog.show();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(headsetReceiver);
    }
    
    /**
     * Toggles the ID-type popup: a shown popup is dismissed and the icon set to icon_down;
     * otherwise the popup drops below titleLayout with icon_up.
     */
    public void openlayout(View view) {
        if (idTypePopup.isShowing()) {
            view.setBackgroundResource(ResourceUtil.getResourceId(this, "drawable", "icon_down"));
            idTypePopup.dismiss();
        } else {
            view.setBackgroundResource(ResourceUtil.getResourceId(this, "drawable", "icon_up"));
            idTypePopup.showAsDropDown(titleLayout);
        }
        
    }
}
