/*
 * Settings screen whose buttons open the about, feedback and password-change screens, clear the
 * cache, check for updates and log out. Logout clears UserSession and finishes with RESULT_OK,
 * which ManageActivity, its launcher under request 100, takes as the signal to go to login. The
 * other buttons set no result.
 */
package com.elrivan.smart.activity.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.elrivan.smart.activity.name.ChangePwdActivity;
import com.elrivan.smart.async.CheckVersionTask;
import com.elrivan.smart.util.CacheUtil;
import com.elrivan.smart.util.NetworkUtil;
import com.elrivan.smart.util.ResourceUtil;
import com.elrivan.smart.util.UpdateManager;
import com.elrivan.smart.util.UserSession;

public class MoreSettingActivity extends Activity {

    private Intent intent = new Intent();
    
    public void aboutaishua(View view) {
        startActivity(new Intent(MoreSettingActivity.this, AboutAishuaActivity.class));
    }
    
    public void exit(View view) {
    	  // Both buttons close the dialog; only confirm logs out.
    	  new AlertDialog.Builder(this)
          .setMessage("确定要退出?")
          .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int whichButton){
                      dialog.dismiss();
                      UserSession.getInstance().clear();
                      // RESULT_OK is what makes ManageActivity open LoginActivity; setResult comes
                      // before finish so the result is delivered.
                      MoreSettingActivity.this.setResult(Activity.RESULT_OK);
                      MoreSettingActivity.this.finish();
                  }
              })
          .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int whichButton){
                  
                      dialog.cancel();
                  }
              }).create().show();
    }
    
    public void feedback(View view) {
        startActivity(new Intent(MoreSettingActivity.this, SubmitFeedbackActivity.class));
    }
    
    public void changepwd(View view) {
    	Intent changePwdIntent = new Intent(MoreSettingActivity.this, ChangePwdActivity.class);
		changePwdIntent.putExtra("fromChangePwdActivity1", false);
		startActivity(changePwdIntent);
    }

    public void back(View view) {
        finish();
    }
    
    public void clearCache(View view) {
        final AlertDialog.Builder cacheDialog = new AlertDialog.Builder(this);
        cacheDialog.setTitle("提示");
        cacheDialog.setMessage("确认清除缓存？");
        cacheDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The cache is cleared only after confirmation; cancel just closes the dialog.
                new CacheUtil(getApplicationContext()).clear();
                dialog.dismiss();
            }
        });
        cacheDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        cacheDialog.show();
    }

    public void checkVersion(View view) {
        // The current version is read locally; the check runs only with network available, and
        // without it the tap does nothing and shows no message.
        UpdateManager updateManager = new UpdateManager(this, "MoreSettingActivity");
        String version = updateManager.getCurrentVersion();
        if (NetworkUtil.isNetworkAvailable(this)){
            new CheckVersionTask(this, version + "", updateManager).execute();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getResId(this, "layout", "setting"));
    }

}
