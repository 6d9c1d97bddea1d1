/*
 * Stand-in for the Xpos card reader's manager (a device; its SDK is not served). Each call returns
 * 0 for success or an error code, with results in the array arguments. No reader is attached here,
 * so every call that talks to the reader returns NO_DEVICE and leaves the arrays as they are.
 */
package com.fncat.xswipe.controller;

import android.content.Context;

import com.elrivan.smart.device.XposListener;

public class POSManage {
	/** Result code for "no reader attached"; the app's ErrorCodes holds its text. */
	private static final int NO_DEVICE = 10001;

	private static final POSManage instance = new POSManage();

	public static POSManage getInstance() {
		return instance;
	}

	public void setListener(Context context, XposListener listener) {
	}

	public void setDebugMode(boolean debug) {
	}

	public void Destroy() {
	}

	public void SwiperCardCancel() {
	}

	/** Fills pd (pd[0] is the battery level), sn, chipSn (the reader's id) and keyVersion. */
	public int getDeviceInfo(int[] pd, String[] sn, byte[] chipSn, byte[] keyVersion) {
		return NO_DEVICE;
	}

	/** Loads the working keys, given as one hex text. */
	public int Change_KEY(String keys) {
		return NO_DEVICE;
	}

	public int requestSwipeCard(byte[] sessionKey, int[] pd) {
		return NO_DEVICE;
	}

	public int GetMAC(String macData, String[] mac) {
		return NO_DEVICE;
	}

	public int GetPinBlock(byte[] pinData, String[] pinBlock) {
		return NO_DEVICE;
	}

	/** The chip card's data for a purchase of the given amount, date (yyMMdd) and time (hhmmss). */
	public int getIcCard55Data(String amount, String date, String time, byte type, String[] data) {
		return NO_DEVICE;
	}

	/** The chip card's number, sequence number and track 2 as hex. */
	public int getBankIcCardNo55Data(byte[] uid, String[] data) {
		return NO_DEVICE;
	}
}
