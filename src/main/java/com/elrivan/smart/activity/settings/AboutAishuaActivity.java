/*
 * Shows the about screen and, when its web or phone row is tapped, asks for confirmation before
 * opening the configured site or dialing the configured number. event maps the tapped view's id to
 * an action code, showActionDialog builds the matching intent into the shared intent field, and
 * the dialog's confirm button starts whatever that field holds at the moment it is pressed.
 */
package com.elrivan.smart.activity.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.elrivan.smart.util.ResourceUtil;

public class AboutAishuaActivity extends Activity
{
	/**
	 * Holds the intent built by the latest showActionDialog call; the confirm listener reads it
	 * when clicked, not when the dialog was created.
	 */
	Intent intent;
	Activity activity;

	private void showActionDialog(int action)
	{
		intent = null;
		String message = "";
		switch (action)
		{
			case 1:
				intent = new Intent("android.intent.action.DIAL",
						Uri.parse("tel:" + getResources().getString(ResourceUtil.getResId(this, "string", "phone"))));
				message = ("拨打" + getResources().getString(ResourceUtil.getResId(this, "string", "phone")));
				break;
			case 2:
				intent = new Intent("android.intent.action.VIEW",
						Uri.parse("http://" + getResources().getString(ResourceUtil.getResId(this, "string", "web_url"))));
				message = ("打开" + getResources().getString(ResourceUtil.getResId(this, "string", "web_url")));
			default:
				break;
		}
		if (intent != null)
			new AlertDialog.Builder(activity).setMessage(message).setPositiveButton("确定", new DialogInterface.OnClickListener()
			{
				@Override
				public final void onClick(DialogInterface dialog, int which)
				{
					activity.startActivity(intent);
				}
			}).setNegativeButton("取消", null).create().show();
	}
	
    public void back(View view) {
    	finish();
    }
    
    public void event(View view){
    	int id = view.getId();
    	if(id == ResourceUtil.getResId(this, "id", "web")){
    		showActionDialog(2);
    	}else if(id == ResourceUtil.getResId(this, "id", "phone")){
    		showActionDialog(1);
    	}

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getResId(this, "layout", "aboutaishua"));
        // Must be set before any tap is handled, because showActionDialog builds its AlertDialog
        // on this field.
        activity = this;
    }

}
