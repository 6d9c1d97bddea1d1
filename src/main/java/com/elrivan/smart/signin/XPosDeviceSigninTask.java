/*
 * Signs an XPos reader in, loads the returned keys into it and asks it to wait for a swipe. After
 * a 300 ms pause it reads device info through AppState.posManager and takes the terminal id from
 * outData. With that id it sends the shared sign-in map through SignInClient. Once
 * AppState.connected is set, it writes the keys with Change_KEY, notifies the handler, requests
 * the swipe and turns battery level and return codes into a message. onPostExecute toasts and
 * closes the activity for any message except null and "isNotDevicePresent".
 */
package com.elrivan.smart.signin;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import cn.pos.sdk.util.ByteConverter;

import com.elrivan.smart.base.BaseActivityTask;
import com.elrivan.smart.config.AppState;
import com.elrivan.smart.util.ErrorCodes;
import com.elrivan.smart.util.UserSession;
import com.elrivan.smart.util.crypto.DigestUtil;
import com.elrivan.smart.xml.XmlWriter;

import java.util.LinkedHashMap;
import java.util.Map;

public final class XPosDeviceSigninTask extends BaseActivityTask {
	private Handler handler;
	
	public static byte[] sessionKeyBytes = new byte[8];	
	public static int[] kcvLengths = new int[2];
	
	public XPosDeviceSigninTask(Activity activity, Handler handler) {
		super(activity);
		this.handler = handler;
	}


	private String signInXPos() {
		
		String msg = null;

		// Filled by getDeviceInfo and requestSwipeCard; pd[0] is read below as the battery level.
		int pd[] = new int[2];

		String devid[] = new String[1];
		byte output[] = new byte[9];
		byte outData[] = new byte[8];
		try
		{
			Thread.sleep(300);
		} catch (InterruptedException e)
		{
			e.printStackTrace();
		}
		int err = AppState.posManager.getDeviceInfo(pd, devid, outData, output);
		Log.i("XPosDeviceSigninTask", "getDeviceInfo ret = " + err);
		// The 8 bytes written to outData are turned into the terminal id; devid and output are
		// passed in but not read here.
		AppState.deviceId = ByteConverter.bytesToString(outData);
		while (AppState.deviceId == null || AppState.deviceId.equals(""))
		{
			// Nothing else sets the id: a failed call, or a screen left, ends the wait.
			if (err != 0x00 || isCancelled() || activity.isFinishing())
			{
				return "未能获取到终端号";
			}
			try
			{
				Thread.sleep(100);
			} catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
		;
		AppState.deviceId = ByteConverter.bytesToString(outData);
		Log.i("XPosDeviceSigninTask", "AppConfig.devid = " + AppState.deviceId);
		// An id can be non-empty even when the call failed, which skips the wait, so err is
		// checked again here.
		if (err == 0x00)
		{
			Map<String, String> map = new LinkedHashMap<String, String>();
			map.put("TRANCODE", "199020");
			map.put("PHONENUMBER", UserSession.getInstance().getPhoneNumber());// 用户号码
			map.put("TERMINALNUMBER", AppState.deviceId);
			map.put("PSAMCARDNO", AppState.deviceId);
			map.put("TERMINALSERIANO", UserSession.getInstance().getTerminalSerialNo());
			map.put("PACKAGEMAC", DigestUtil.digest(XmlWriter.toXml(map)));
			msg = SignInClient.sendSignIn(map);
			if (AppState.connected)
			{
				Log.i("XPosDeviceSigninTask", "XPos---isSigned");
				// The keys are passed as a single string, in the order encryption, PIN, MAC.
				int changekeyReturn = AppState.posManager.Change_KEY(AppState.encryptKey + AppState.pinKey + AppState.macKey);
				Log.i("XPosDeviceSigninTask", "change key ret = " + changekeyReturn);
				if (changekeyReturn == 0x00)
				{
					// The handler receives "OnWaitingOper" before requestSwipeCard is called.
					Message msgHandler = new Message();
					msgHandler.obj = "OnWaitingOper";
					handler.sendMessage(msgHandler);
					int checkCardReturn = AppState.posManager.requestSwipeCard(sessionKeyBytes, pd);

					try
					{
						Thread.sleep(600);
					} catch (InterruptedException e)
					{
						e.printStackTrace();
					}
					// Low battery wins over the swipe result: with pd[0] equal to 3, the battery
					// message is returned even when checkCardReturn is 0.
					if (pd[0] <= 3)
					{
						// 如果小刷电量过低
						msg = "小刷卡头电量过低";
					} else
					{
						if (checkCardReturn != 0)
						{
							// 10100 maps to the device-busy text; any other non-zero code shows
							// its ErrorCodes text and the number.
							if (checkCardReturn == 10100)
							{
								msg = "设备忙";
							} else
							{
								msg = "获取设备版本失败，错误码信息：" + ErrorCodes.MESSAGES.get(Integer.valueOf(checkCardReturn)) + "~错误码："
										+ checkCardReturn;
							}
						} else
						{
							msg = null;
						}
					}

				} else
				{
					if (changekeyReturn == 10100)
					{
						msg = "设备忙";
					} else
					{
						msg = "获取设备版本失败，错误码信息：" + ErrorCodes.MESSAGES.get(Integer.valueOf(changekeyReturn)) + "~错误码："
								+ changekeyReturn;
					}
				}
			}
		} else
		{
			msg = "未能获取到终端号";
		}

		return msg;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		return signInXPos();
	}

	@Override
	protected final void onPostExecute(Object result) {
		String msg = (String) result;
		super.onPostExecute(msg);
		// Only a null result or the "isNotDevicePresent" marker leaves the activity open.
		if (msg != null && !msg.equals("isNotDevicePresent")) {
			Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
			Log.e("XPosDeviceSigninTask", msg);
			activity.finish();
		}
	}

}
