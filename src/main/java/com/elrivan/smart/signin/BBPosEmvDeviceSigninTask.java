/*
 * Signs a BBPos EMV reader in with the server and then starts a card check on it. On a background
 * thread it asks the controller for the KSN when AppState.deviceId is empty, then polls every 100
 * ms until that id shows up in AppState. It posts the sign-in map through SignInClient.sendSignIn
 * and, once AppState.connected is set, hands the session keys, swipe mode and amount to checkCard.
 * A null result means success; any text is shown as a toast and the activity is closed.
 */
package com.elrivan.smart.signin;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.elrivan.smart.base.BaseActivityTask;
import com.elrivan.smart.config.AppState;
import com.elrivan.smart.util.UserSession;
import com.elrivan.smart.util.crypto.DigestUtil;
import com.elrivan.smart.xml.XmlWriter;

import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;

public final class BBPosEmvDeviceSigninTask extends BaseActivityTask {
	private Handler handler = null;
	private String amount = "";
	public BBPosEmvDeviceSigninTask(Activity activity, Handler handler, String amount) {
		super(activity);
		this.handler = handler;
		this.amount = amount;
	   }
	
	private String requestSignIn(){
		Log.i("BBPosEmvDeviceSigninTask", "bbemvpos getKsn");

		// The KSN is requested only when no id is cached, so a run with a known id goes straight
		// to sign-in.
		if(AppState.deviceId == null || "".equals(AppState.deviceId))
			AppState.bbposController.getKsn();
		
		while(AppState.deviceId == null || "".equals(AppState.deviceId)){
			// Apart from the id appearing, cancellation or a finishing activity is the only way
			// out of the wait, and either one returns the sign-in failure text.
			if (isCancelled() || activity.isFinishing()) {
				return "签到失败";
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		Map<String, String> map = new LinkedHashMap<String, String>();
		map.put("TRANCODE", "199020");
		map.put("PHONENUMBER", UserSession.getInstance().getPhoneNumber());// 用户号码
		map.put("TERMINALNUMBER", AppState.deviceId);
		map.put("PSAMCARDNO", AppState.deviceId);
		map.put("TERMINALSERIANO", UserSession.getInstance().getTerminalSerialNo());
		// LinkedHashMap keeps insertion order, so the digested XML lists the five fields in the
		// order they were put; PACKAGEMAC is added last and is not part of its own digest.
		map.put("PACKAGEMAC", DigestUtil.digest(XmlWriter.toXml(map)));
		Log.i("BBPosEmvDeviceSigninTask", "signin map = " + map.keySet());
		String msg = SignInClient.sendSignIn(map);
		// The card step is gated on AppState.connected rather than on msg; clearing msg afterwards
		// keeps onPostExecute from finishing the activity.
		if (AppState.connected)
		{
			Hashtable<String, Object> data = new Hashtable<String, Object>();
			data.put("checkCardTimeout", "120");
			data.put("checkCardMode", AppState.swipeMode);
			data.put("amout", amount);
			// When posType is BBposEmv, these keys carry the "FFFFFFFF" suffix that SignInClient
			// appended.
			data.put("encPinKey", AppState.pinKey);
			data.put("encDataKey", AppState.encryptKey);
			data.put("encMacKey", AppState.macKey);
			AppState.bbposController.checkCard(data);
			msg = null;
			Log.i("BBPosEmvDeviceSigninTask", "checkCard(data)");
		}
		return msg;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		return requestSignIn();
	}

	@Override
	protected final void onPostExecute(Object result) {
		String msg = (String) result;
		super.onPostExecute(msg);
		if (msg != null) {
			Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
			Log.e("BBPosEmvDeviceSigninTask", msg);
			activity.finish();
		}
	}

	 
}
