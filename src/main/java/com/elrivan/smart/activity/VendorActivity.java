package com.elrivan.smart.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elrivan.smart.account.task.VendorInfoTask;
import com.elrivan.smart.activity.name.AuthInfoActivity1;
import com.elrivan.smart.activity.name.LoginActivity;
import com.elrivan.smart.activity.name.SuperAuthActivity1;
import com.elrivan.smart.activity.settings.CollectDepositeActivity;
import com.elrivan.smart.config.AppState;
import com.elrivan.smart.util.ResourceUtil;
import com.elrivan.smart.util.UserSession;

/**
 * Merchant home screen. Each onResume starts a VendorInfoTask with this activity and the tag
 * "vendorActivity", and updateStatusTexts turns AppState.realNameStatus and superAuthStatus into
 * status lines held in public view fields. The other buttons open the real-name info, day book and
 * deposit screens. Back asks for confirmation before leaving, and superAuth opens
 * SuperAuthActivity1 only for super statuses "1" or "3" once the real-name status is "0".
 */
public class VendorActivity extends Activity{

    public RelativeLayout depositLayout;
    public RelativeLayout balanceLayout;
    public TextView authTxt;
    public TextView phoneTxt;    
    public TextView userStatusTxt;
    public TextView myBalanceTxt;
    public TextView supAuthStatusTxt;

    /**
     * Maps AppState.realNameStatus codes "0" to "7" to status text. Any other value leaves the previous
     * text in place.
     */
    public final void updateStatusTexts() {
        // realNameStatus must be non-null here, since each branch calls equals on it.
        if (AppState.realNameStatus.equals("0")) {
            userStatusTxt.setText("恭喜您已经是实名认证商户,终端已开通!");
        } else if (AppState.realNameStatus.equals("1")) {
            userStatusTxt.setText("抱歉,当前商户已关闭！");
        } else if (AppState.realNameStatus.equals("2")) {
            userStatusTxt.setText("恭喜您已经是实名认证商户,终端还未开通!");
        } else if (AppState.realNameStatus.equals("3")) {
            userStatusTxt.setText("实名认证被驳回，请您重新提交资料！");
        } else if (AppState.realNameStatus.equals("4")) {
            userStatusTxt.setText("终端被冻结，请联系客服！");
        } else if (AppState.realNameStatus.equals("5")) {
            userStatusTxt.setText("实名认证正在审核中！");
        } else if (AppState.realNameStatus.equals("6")) {
            userStatusTxt.setText("您尚未进行认证，请尽快提交实名资料！");
        } else if (AppState.realNameStatus.equals("7")) {
            userStatusTxt.setText("您尚未完成认证，请尽快完善实名资料！");
        }

        // 超级认证状态; without a superAuthStatus the text is left as it is.
        if(AppState.superAuthStatus == null){
            return;
        }
        // superAuthStatus "1" clears the text, "2" means under review, "0" approved and "3" rejected.
        if (AppState.superAuthStatus.equals("1")) {
            supAuthStatusTxt.setText("");
        } else if (AppState.superAuthStatus.equals("2")) {
            supAuthStatusTxt.setText("正在审核中");
        } else if (AppState.superAuthStatus.equals("0")) {
            supAuthStatusTxt.setText("已审核通过");
        } else if (AppState.superAuthStatus.equals("3")) {
            supAuthStatusTxt.setText("未通过，请重新认证");
        }
    }
    
    /**
     * 实名认证信息
     * @param view
     */
    public void autoInfo(View view) {
    	Intent intent = new Intent(this, AuthInfoActivity1.class);
    	startActivity(intent);
    }
    
    /**
     * 账本查看
     * @param view
     */
    public void dayBook(View view) {
    	Intent intent = new Intent(this, DaybookActivity.class);
    	startActivity(intent);
    }
    
    /**
     * 代还款缴费
     * @param view
     */
    public void deposite(View view) {
    	Intent intent = new Intent(this, CollectDepositeActivity.class);
        startActivity(intent);
    }
    
    
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // Request code 100 with RESULT_OK finishes this screen and opens LoginActivity; finish
        // only marks the activity for closing, so the startActivity after it still runs.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            Intent intent = new Intent();
            finish();
            intent.setClass(this, LoginActivity.class);
            startActivity(intent);
        }
    }
    
    /**
     * Status texts are not filled here; they keep their layout text until updateStatusTexts runs.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);       
        this.setContentView(ResourceUtil.getResourceId(this, "layout", "vendor"));

        authTxt = (TextView) findViewById(ResourceUtil.getResourceId(this, "id",
                "authTxt"));
        phoneTxt = (TextView) findViewById(ResourceUtil.getResourceId(this, "id",
                "phoneTxt"));
        userStatusTxt = (TextView) findViewById(ResourceUtil.getResourceId(this, "id",
                "userStatusTxt"));
        myBalanceTxt = (TextView) findViewById(ResourceUtil.getResourceId(this, "id",
                "myBalanceTxt"));
        depositLayout = (RelativeLayout) findViewById(ResourceUtil.getResourceId(this,
                "id", "depositLayout"));
        balanceLayout = (RelativeLayout) findViewById(ResourceUtil.getResourceId(this,
                "id", "balanceLayout"));
        
        // 超级认证状态
        supAuthStatusTxt = (TextView) findViewById(ResourceUtil.getResourceId(this, "id",
                "supAuthStatusTxt"));

        // 代还款是否显示
        boolean isDeposit = getString(
                ResourceUtil.getResourceId(this.getApplication(), "string", "isDeposit"))
                .equals("true");
        // The isDeposit string resource, read through the application context, must be exactly
        // "true" to show the deposit row; any other text hides it with GONE, so it takes no space.
        if (isDeposit) {
            depositLayout.setVisibility(android.view.View.VISIBLE);
        } else {
            depositLayout.setVisibility(android.view.View.GONE);
        }

        // Filled once at creation from UserSession and not refreshed in onResume.
        phoneTxt.setText(UserSession.getInstance().getPhoneNumber());// 手机号

    }
    
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 reacts only to the first key event, so holding Back does not stack
        // dialogs; returning true consumes the key, so the default handling does not close the
        // activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            new AlertDialog.Builder(this).setMessage("确认退出程序么？")
                    .setPositiveButton("确定", new VendorCloseListener(this))
                    .setNegativeButton("取消", new VendorDismissListener(this))
                    .show();

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the return from SuperAuthActivity1, so the statuses are
        // reloaded each time the screen is shown.
        new VendorInfoTask(this, "vendorActivity").execute();
    }
    
    public void superAuth(View view) {
        // Without a superAuthStatus, a tap does nothing.
        if (AppState.superAuthStatus == null || AppState.superAuthStatus.equals("")) {
            return;
        }

        // Super authentication requires realNameStatus "0".
        if (!AppState.realNameStatus.equals("0")) {
            Toast.makeText(VendorActivity.this, "请先进行实名认证", Toast.LENGTH_SHORT).show();
            return;
        }

        // Statuses "1" and "3" open SuperAuthActivity1 with request code 101, which
        // onActivityResult does not act on; "2" and "0" do nothing on tap.
        if (AppState.superAuthStatus.equals("1") || AppState.superAuthStatus.equals("3")) {
            Intent intent = new Intent(this, SuperAuthActivity1.class);
            startActivityForResult(intent, 101);
            
        } else if (AppState.superAuthStatus.equals("2")) {
            
        } else if (AppState.superAuthStatus.equals("0")) {
            
        }
    }
}
