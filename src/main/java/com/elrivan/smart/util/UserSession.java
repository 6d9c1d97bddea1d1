package com.elrivan.smart.util;

import android.provider.Settings;

import com.elrivan.smart.MyApplication;

/**
 * The logged-in user, kept for the life of the process.
 */
public final class UserSession {
	private static final UserSession instance = new UserSession();

	private String phoneNumber;
	private String password;

	public static UserSession getInstance() {
		return instance;
	}

	public void saveLogin(String phoneNumber, String password) {
		this.phoneNumber = phoneNumber;
		this.password = password;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public String getPassword() {
		return password;
	}

	/** This device's own id, sent with a reader's sign-in. */
	public String getTerminalSerialNo() {
		return Settings.Secure.getString(MyApplication.getContext().getContentResolver(),
				Settings.Secure.ANDROID_ID);
	}

	public void clear() {
		phoneNumber = null;
		password = null;
	}
}
