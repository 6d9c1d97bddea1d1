/*
 * Main management screen linking to the bulletin, FAQ and settings screens, with a confirmation
 * before Back closes it. Settings is started for a result: when MoreSettingActivity reports
 * RESULT_OK after clearing the session on logout, this screen finishes and opens LoginActivity.
 */
package com.elrivan.smart.activity.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.elrivan.smart.activity.name.LoginActivity;
import com.elrivan.smart.util.ResourceUtil;

public class ManageActivity extends Activity {

    public void msgCenterClick(View view) {
        startActivity(new Intent(ManageActivity.this, BulletinActivity.class));
    }
    
    public void moreSettingClick(View view) {
        startActivityForResult(new Intent(ManageActivity.this, MoreSettingActivity.class), 100);
    }
    
    public void faq(View view){
    	Intent intent = new Intent(this, FaqActivity.class);
    	Bundle bundle = new Bundle();
    	// 200132 is the trancode that FaqActivity maps to its FAQ page and title.
    	bundle.putString("Trancode", "200132");
    	intent.putExtras(bundle);
    	startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Among the shown screens only MoreSettingActivity.exit sets RESULT_OK; backing out of
        // settings leaves the result canceled and this screen open.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
        	Intent intent = new Intent();
        	// finish only marks the activity to close; the startActivity call below still runs
        	// with this activity as context.
        	this.finish();
  	      	intent.setClass(this, LoginActivity.class);
  	      	ManageActivity.this.startActivity(intent);
        }
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getResId(this, "layout", "manage_activity"));
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 reacts only to the first key-down, so holding Back does not stack
        // dialogs. Returning true consumes the key, so the default back handling does not also
        // close the screen.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            new AlertDialog.Builder(this)
            .setMessage("确认退出程序么？")
            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton){
                        dialog.dismiss();
                        finish();
                    }
                })
            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton){
                        dialog.dismiss();
                    }
                })
            .show();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


}
