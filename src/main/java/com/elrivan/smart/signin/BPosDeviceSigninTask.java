/*
 * Signs a CSwiper device in and then starts it with the encryption key split into a key and a
 * check value. doInBackground requests the KSN and polls AppState.deviceId every 100 ms until it
 * is non-empty. It then sends the same sign-in map as the other device tasks through SignInClient
 * and, once AppState.connected is set, passes the split key to startCSwiper. onPostExecute shows
 * any non-null message and finishes the activity.
 */
package com.elrivan.smart.signin;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.elrivan.smart.base.BaseActivityTask;
import com.elrivan.smart.config.AppState;
import com.elrivan.smart.util.UserSession;
import com.elrivan.smart.util.crypto.DigestUtil;
import com.elrivan.smart.xml.XmlWriter;

import java.util.LinkedHashMap;
import java.util.Map;

public final class BPosDeviceSigninTask extends BaseActivityTask {

	public static byte[] sessionKeyBytes = new byte[8];	
	public static int[] kcvLengths = new int[2];

	public BPosDeviceSigninTask(Activity activity) {
		super(activity);
	}


	private static String signInWithCSwiper()
	{
		String msg = null;
		Log.i("BPosDeviceSigninTask", "pos state " + AppState.cswiperController.getCSwiperState());
		AppState.cswiperController.getCSwiperKsn();
		// This wait only ends when AppState.deviceId becomes non-empty.
		while (AppState.deviceId == null || AppState.deviceId.equals(""))
		{
			try
			{
				Thread.sleep(100);
			} catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
		Log.i("BPosDeviceSigninTask", "appconfig.devid = " + AppState.deviceId);
		Map<String, String> map = new LinkedHashMap<String, String>();
		map.put("TRANCODE", "199020");
		map.put("PHONENUMBER", UserSession.getInstance().getPhoneNumber());// 用户号码
		map.put("TERMINALNUMBER", AppState.deviceId);
		map.put("PSAMCARDNO", AppState.deviceId);
		map.put("TERMINALSERIANO", UserSession.getInstance().getTerminalSerialNo());
		map.put("PACKAGEMAC", DigestUtil.digest(XmlWriter.toXml(map)));
		Log.i("BPosDeviceSigninTask", "map = " + map.keySet());
		msg = SignInClient.sendSignIn(map);
		if (AppState.connected)
		{
			// The last 8 characters of encryptKey become the check value, padded with "00000000"
			// to 16, and the rest becomes the key; a 40-character key, for example, gives a
			// 32-character TEK and a 16-character KCV. encryptKey must be at least 8 characters
			// long, or substring throws.
			String TEK = AppState.encryptKey.substring(0, AppState.encryptKey.length() - 8);
			String KCV = AppState.encryptKey.substring(AppState.encryptKey.length() - 8) + "00000000";
			Log.i("BPosDeviceSigninTask", "kcvInHex = " + KCV);
			String tek[] =
			{ TEK };
			String kcv[] =
			{ KCV };
			AppState.cswiperController.startCSwiper(1, tek, kcv);
			// A null result tells onPostExecute to leave the activity open.
			msg = null;
		}
		return msg;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		return signInWithCSwiper();
	}

	@Override
	protected final void onPostExecute(Object result) {
		String msg = (String) result;
		super.onPostExecute(msg);
		if (msg != null) {
			Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
			Log.e("BPosDeviceSigninTask", msg);
			activity.finish();
		}
	}

}
