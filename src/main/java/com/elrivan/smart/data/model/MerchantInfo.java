package com.elrivan.smart.data.model;

/**
 * The merchant's real-name details, shared by the three real-name steps and the super-auth screen.
 * GetUserAuthInfoTask fills them from the server; the screens show them and overwrite them with what the
 * user enters.
 */
public final class MerchantInfo {

	/** The server already holds real-name details for this merchant. */
	public static boolean hasAuthInfo = false;

	/**
	 * The forms may be changed and submitted. True until the server reports details that are under
	 * review or approved.
	 */
	public static boolean editable = true;

	public static String userName;
	public static String idNumber;
	public static String merName;
	public static String merAddr;
	public static String merScope;
	public static String termId;

	public static String accountName;
	public static String cardNo;
	public static String branchBankName;
	public static String provinceName;
	public static String provinceCode;
	public static String cityName;
	public static String cityCode;
	public static String bankName;
	public static String bankCode;
	public static String bankNo;
	public static String showBankName;

	/** Clears every text field; the two flags are left as they are. */
	public static void reset() {
		userName = null;
		idNumber = null;
		merName = null;
		merAddr = null;
		merScope = null;
		termId = null;
		accountName = null;
		cardNo = null;
		branchBankName = null;
		provinceName = null;
		provinceCode = null;
		cityName = null;
		cityCode = null;
		bankName = null;
		bankCode = null;
		bankNo = null;
		showBankName = null;
	}
}
