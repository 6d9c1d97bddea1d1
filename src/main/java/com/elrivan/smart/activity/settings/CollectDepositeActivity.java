/*
 * Takes a fixed deposit by card payment: the user picks one of two amounts, passes a network check
 * and a real-name status check, confirms, and is sent to DectectDeviceActivity for the swipe. Card
 * number, phone and receiver come from string resources, and the repayment fields of the global
 * AppState are filled just before the swipe screen starts. A headset-plug receiver keeps
 * readerAttached current, which blocks the swipe when the POS type is "Spos". The swipe result
 * comes back through onActivityResult under request code 100, which broadcasts success and shows a
 * closing dialog.
 */
package com.elrivan.smart.activity.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.elrivan.smart.activity.devicecheck.DectectDeviceActivity;
import com.elrivan.smart.activity.devicecheck.GetCardNoActivity;
import com.elrivan.smart.config.AppState;
import com.elrivan.smart.util.NetworkUtil;
import com.elrivan.smart.util.ResourceUtil;

public class CollectDepositeActivity extends Activity implements View.OnClickListener
{
    private TextView receiverText;
    private Button sureButton1;
    private Button sureButton2;
    String cardNo;
    String amount;
    String phone;
    /**
     * Starts false and changes only in audioReceiver.
     */
    boolean readerAttached = false;

    public void back(View view) {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("CollectDepositeActivity", "requestCode" + "****" + requestCode);
        Log.i("CollectDepositeActivity", "resultCode" + "****" + resultCode);
        // Request code 100 is the swipe launched from the amount dialog. On RESULT_OK the boolean
        // "result" extra defaults to true when absent, so a missing flag counts as success.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            boolean isSuccess = data.getBooleanExtra("result", true);
            data.getStringExtra("LOGNO");
            if (isSuccess) {
                Intent intent=new Intent();
                // Other components registered for this action learn of the successful payment
                // through the broadcast.
                intent.setAction("com.aichuang.aishua.dealsuccessful");
                CollectDepositeActivity.this.sendBroadcast(intent);
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("提示");
            // On failure the text shown comes from the "msg" extra.
            builder.setMessage(isSuccess ? "收取成功" : data.getStringExtra("msg"));
            builder.setCancelable(false);
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Either way the screen closes once the user acknowledges, so each visit ends
                    // after one payment outcome.
                    CollectDepositeActivity.this.finish();
                }
            });
            builder.show();
        }else if(requestCode == 100 &&resultCode == 101){
            String msg = data.getStringExtra("result");
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("提示");
            builder.setMessage(msg);
            builder.setCancelable(false);
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    CollectDepositeActivity.this.finish();
                }
            });
            builder.show();
        }
    }

    @Override
    public void onClick(View v) {
        // The getNoBtn id starts GetCardNoActivity under request 103; every other clicked view,
        // here sureBtn1 and sureBtn2, goes through the payment checks.
        if(v.getId() == ResourceUtil.getResId(this, "id", "getNoBtn")){
            Intent intent = new Intent();
            intent.setClass(CollectDepositeActivity.this, GetCardNoActivity.class);
            startActivityForResult(intent, 103);
        }else{
            if (NetworkUtil.isNetworkAvailable(this))
            {
                // Status values "6", "3" and "5" each stop the payment with a toast (verification
                // not done, verification rejected, under review); any other value continues.
                if (AppState.realNameStatus.equals("6"))
                {
                    Toast.makeText(CollectDepositeActivity.this, "请先实名认证", Toast.LENGTH_SHORT).show();
                }
                else if (AppState.realNameStatus.equals("3"))
                {
                    Toast.makeText(CollectDepositeActivity.this, "实名认证未通过，请重新实名认证", Toast.LENGTH_SHORT).show();
                }
                else if (AppState.realNameStatus.equals("5"))
                {
                    Toast.makeText(CollectDepositeActivity.this, "实名认证正在审核中", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    // sureBtn1 charges 200 yuan and any other view reaching here charges 298; the
                    // amount sits in a field so the confirm listener below can read it.
                    if(v.getId() == ResourceUtil.getResId(this, "id", "sureBtn1")){
                        amount = "200";
                    }else{
                        amount = "298";
                    }
                    new AlertDialog.Builder(CollectDepositeActivity.this)
                            .setTitle("提示")
                            .setMessage("收款金额为"+amount+"元")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Only for posType "Spos" does a missing reader block the
                                    // swipe; other types go straight to the device screen.
                                    if (AppState.posType.equals("Spos") && !readerAttached) {
                                        new AlertDialog.Builder(CollectDepositeActivity.this)
                                                .setTitle("提示")
                                                .setMessage("请插入刷卡器")
                                                .setPositiveButton("确定", null)
                                                .show();
                                    }else{
                                        // These AppState values make the swipe flow run as a
                                        // credit-card repayment to the deposit card and phone read
                                        // from resources in onCreate.
                                        AppState.swipeFrom = "RepayCreditCardActivity";
                                        AppState.repayCardNo = cardNo;
                                        AppState.repayPhone = phone;// 手机号
                                        Intent intent = new Intent(CollectDepositeActivity.this,
                                                DectectDeviceActivity.class);
                                        intent.putExtra("amount", amount); // 交易金额
                                        intent.putExtra("from", "RepayCreditCardActivity");
                                        // Request code 100 routes the outcome to the first two
                                        // branches of onActivityResult.
                                        startActivityForResult(intent, 100);
                                    }
                                }
                            })
                            .setNegativeButton("取消", null)
                            .show();
                }
            }else{
                // Without network, the only button opens the wireless settings screen, since the
                // dialog cannot be cancelled.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("请检查网络设置");
                builder.setCancelable(false);
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton){
                        dialog.dismiss();
                        startActivity(new Intent("android.settings.WIRELESS_SETTINGS"));
                    }
                });
                builder.show();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getResId(this, "layout", "collect_deposite"));
        SharedPreferences sp = getSharedPreferences("aishua", Context.MODE_PRIVATE);
        // posType is reloaded from the aishua preferences on each creation, so the Spos check in
        // onClick uses the stored value.
        AppState.posType = sp.getString("posType", null);
        try{
            IntentFilter audioFilter = new IntentFilter();
            audioFilter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
            audioFilter.addAction(Intent.ACTION_HEADSET_PLUG);
            // Both actions reach audioReceiver; a failure to register is swallowed and leaves
            // readerAttached false.
            registerReceiver(audioReceiver, audioFilter);
        }catch (Exception e){

        }


        cardNo = getString(ResourceUtil.getResId(getApplication(), "string", "depCardNo"));
        phone = getString(ResourceUtil.getResId(getApplication(), "string", "depPhone"));
        receiverText = (TextView) findViewById(ResourceUtil.getResId(this, "id", "receiver"));
        receiverText.setText(getString(ResourceUtil.getResId(getApplication(), "string", "depReceiver")));
        sureButton1 = (Button) findViewById(ResourceUtil.getResId(this, "id", "sureBtn1"));
        sureButton1.setOnClickListener(this);
        sureButton2 = (Button) findViewById(ResourceUtil.getResId(this, "id", "sureBtn2"));
        sureButton2.setOnClickListener(this);
    }

    /**
     * Headset plug intents carry state 0 for unplugged and 1 for plugged; other values, and
     * intents without a state extra such as the becoming-noisy action, leave the flag unchanged.
     */
    private BroadcastReceiver audioReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra("state")){
                if (intent.getIntExtra("state",0) == 0){
                    Log.e("CollectDepositeActivity", "audio not connected");
                    readerAttached = false;
                }
                else if (intent.getIntExtra("state", 0) == 1){
                    Log.e("CollectDepositeActivity","audio connected");
                    readerAttached = true;
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        unregisterReceiver(audioReceiver);
    }
}
