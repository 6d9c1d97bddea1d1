package com.elrivan.smart.config;

import android.os.Environment;

import com.bbpos.a.b;
import com.bbpos.a.d;
import com.bbpos.cswiper.CSwiperController;
import com.elrivan.smart.device.BaiduLocationListener;
import com.elrivan.smart.device.BbposDeviceListener;
import com.elrivan.smart.device.CSwiperDeviceListener;
import com.elrivan.smart.device.SposListener;
import com.elrivan.smart.device.XposListener;
import com.fncat.xswipe.controller.POSManage;
import com.itron.cswiper4.CSwiper;

/**
 * Process-wide state kept in static fields with no locking; the ones the reader tasks wait on
 * (deviceId, pinBlock, mac, trackData) are volatile, as reader callbacks set them on other
 * threads. String fields given "" start empty; those without an initializer start as null, so
 * callers must handle both.
 */
public final class AppState {
	public static String transferCardNo = "";
	public static String transferPhone = "";
	public static String transferInName = "";

	public static String transferOutName;
	public static String pinKey;
	public static String macKey;
	public static String encryptKey = "";
	public static String transferIdNumber;
	public static String transferIdTypeName = "";
	public static String longitude = "";
	public static String posType = "";
	public static String cardNo = "";

	public static String encTrack = "";
	public static volatile String pinBlock = "";
	public static String iccData = "";
	public static String cardSeqNo;

	/**
	 * Starts as a storage path, but the repay screens put the card number to repay here, which
	 * the swipe tasks send as CRDNO1_B.
	 */
	public static String repayCardNo = Environment
			.getExternalStorageDirectory().toString() + "/swipepay";
	public static String appDir;
	public static volatile String trackData = "";
	/** Reader model, e.g. "SKTPOS2.0" for the Spos chip reader. */
	public static String deviceModel = "";

	public static boolean swipeEnabled = true;
	public static String deviceName = "";
	public static boolean connected = false;

	// Reader instances
	public static CSwiper cswiper = null;
	public static SposListener swiperListener = null;
	public static POSManage posManager = null;
	public static XposListener cardCallback = null;
	public static CSwiperController cswiperController = null;
	public static CSwiperDeviceListener readerListener = null;
	public static b bbposController = null;
	public static SposListener cardListener = null;
	public static BbposDeviceListener emvListener = null;
	public static d swipeMode = d.SWIPE_OR_INSERT;

	public static volatile String mac;
	public static String orderNumber = "";
	public static boolean icCardInserted = false;
	public static volatile String deviceId = "";
	public static String realNameStatus = "";
	public static String swipeFrom = "";
	public static String repayPhone;
	public static String rechargePhone = "";
	public static String transferIdType = "";
	public static String termNo;
	public static String channelId;
	public static String swipeAmount;
	public static String appName;
	public static String district;
	public static String superAuthStatus;
	public static String authCode = "";
	/** File name the server gave the uploaded credit-card picture (super authentication). */
	public static String creditCardPath = "";
	public static String xMerchantCode = "";
	public static String xTerminalCode = "";

	public static BaiduLocationListener locationHelper = null;
	public static com.baidu.location.e locationClient = null;
	public static String latitude = "";
	public static String loginContent;
}
