/*
 * Receives messages for ShowSignatureActivity on the thread that created it; an obj whose text is
 * "dealing" switches the activity to the dealing layout and starts the blinking animation, other
 * values leave the screen as is.
 */
package com.elrivan.smart.activity.name;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.elrivan.smart.util.ResourceUtil;

final class ShowSignatureHandler extends Handler {
	
	final ShowSignatureActivity activity;

	ShowSignatureHandler(ShowSignatureActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    final public void handleMessage(Message message) {
        Log.i("ShowSignatureActivity", "handler******" + message.obj.toString());
        if(message.obj!=null && "dealing".equals(message.obj.toString())) {
            this.activity.setContentView(ResourceUtil.getResId(this.activity, "layout", "dealing"));
            ShowSignatureActivity.startDealingAnimation(this.activity);
        }
    }
}
