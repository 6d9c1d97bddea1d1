/*
 * Drives a swipe transaction on a card reader reached through AppState.posManager. It waits until
 * the card track appears in AppState. It then asks the device for its serial, a MAC over a string
 * of transaction fields, and a PIN block, in that order, and stops with a message when a step
 * returns non-zero. With those values it fills params according to AppState.swipeFrom. Swipe and
 * super-authorisation stop there and return "goSign" for the signature screen. Repay, transfer,
 * recharge and balance sign, encrypt and post the fields and read the decrypted XML reply, after
 * which onPostExecute clears the swipe data in AppState and routes on the string, null meaning
 * success.
 */
package com.elrivan.smart.swipe.task;

import com.elrivan.smart.config.ServerConfig;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import cn.common.util.codec.HexUtil;

import com.elrivan.smart.activity.ResultOfDealActivity;
import com.elrivan.smart.activity.SignatureActivity;
import com.elrivan.smart.config.AppState;
import com.elrivan.smart.base.BaseActivityTask;
import com.elrivan.smart.util.ErrorCodes;
import com.elrivan.smart.util.UserSession;
import com.elrivan.smart.util.crypto.CipherUtil;
import com.elrivan.smart.util.crypto.DigestUtil;
import com.elrivan.smart.xml.XmlMapHandler;
import com.elrivan.smart.xml.XmlWriter;
import com.fncat.xswipe.controller.DES;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/** 刷卡Task */
public final class XPosSwipeCardTask extends BaseActivityTask {
	
	/**
	 * Transaction code from the caller; runTransaction replaces it for every caller except the
	 * swipe screen, and it picks the request path.
	 */
	private String tranCode;
	
	private String macMeta;

	/**
	 * Amount as a 12-digit zero-padded string, used in macMeta and in the amount fields.
	 */
	private String amount;

	private Map params;

	private String cash; // 签单上的金额

	private String pin; // 用户输入的密码

	private Handler handler;

	private String logNo; // 买单流水号
	
	private String balance;
	
	/**
	 * Key used to DES-encrypt the PIN buffer before the device builds the PIN block.
	 */
	private byte[] desKey = { 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };

	public XPosSwipeCardTask(Activity activity, String tranCode, Handler handler, String amount, String cash, String pin) {
		super(activity);
		this.handler = handler;
		this.tranCode = tranCode;
		this.amount = amount;
		// The loop bound reads the unchanged parameter, so the count is fixed: "500" runs 9 times,
		// giving "000000000500". An amount longer than 12 is left as is; a null amount throws.
		for (int i = 0; i < 12 - amount.length(); i++) {
			this.amount = "0" + this.amount;
		}
		this.cash = cash;
		this.pin = pin;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		// runTransaction's string (null, goSign, the cancel text or a message) is what
		// onPostExecute branches on.
		return runTransaction();
	}

	@Override
	protected final void onPostExecute(Object result) {
		super.onPostExecute(result);

		// 清空刷卡相关的值
		AppState.xMerchantCode = "";
		AppState.xTerminalCode = "";
		AppState.deviceId = "";
		AppState.trackData = "";
		AppState.cardNo = "";

		// Non-null results: the cancel text closes the screen, goSign opens signing with cash and
		// params under request code 100, and anything else is an error shown on a result page for
		// the swipe screen or returned to other callers with code 101.
		if (result != null) {
			Log.e("XPosSwipeCardTask", (String) result);
			if (((String) result).equals("交易取消")) {
				Toast.makeText(activity, (String) result, Toast.LENGTH_SHORT).show();
				activity.finish();
			} else if (((String) result).equals("goSign")) {
				Intent intent = new Intent(activity, SignatureActivity.class);
				intent.putExtra("cash", cash);
				intent.putExtra("map", (Serializable) params);
				activity.startActivityForResult(intent, 100); // 去签名，之后调用立即买单
			} else {
				Log.e("XPosSwipeCardTask", (String) result);
				if (AppState.swipeFrom.equals("SwipeCardActivity")) {
					Intent it = new Intent(activity, ResultOfDealActivity.class);
					it.putExtra("result", false);
					it.putExtra("msg", (String) result);
					activity.startActivity(it);
					activity.finish();
				} else {
					Intent it = new Intent();
					it.putExtra("LOGNO", "");
					it.putExtra("result", (String) result);
					activity.setResult(101, it);
					activity.finish();
				}
			}
		} else {
			// Null is success: the swipe screen goes on to signing with request code 100, the
			// balance caller gets BALINF under the extra key blanace, and other callers get
			// RESULT_OK with an empty LOGNO.
			if (AppState.swipeFrom.equals("SwipeCardActivity")) {
				Intent intent = new Intent(activity, SignatureActivity.class);
				intent.putExtra("map", (Serializable) params);
				intent.putExtra("macMeta", macMeta);
				intent.putExtra("cash", cash);
				intent.putExtra("TRANCODE", tranCode);
				intent.putExtra("LOGNO", logNo);
				if (tranCode.equals("199006")) {
					activity.startActivityForResult(intent, 100);
				} else {
					activity.startActivityForResult(intent, 100);
				}
			}else if(AppState.swipeFrom.equals("AccountBlanaceActivity")){
				Intent it = new Intent();
				it.putExtra("blanace", balance);
				activity.setResult(Activity.RESULT_OK, it);
				activity.finish();
			}
			else{
				Intent it = new Intent();
				it.putExtra("LOGNO", "");
				activity.setResult(Activity.RESULT_OK, it);
				activity.finish();
			}
		}
	}

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
	}
	
	/**
	 * Returns null after a 00 reply, "goSign" when the signature screen must send the request, the
	 * cancel text if the wait is abandoned, or an error message; it fills params along the way.
	 */
	private String runTransaction() {
		// Each caller gets its own code; the swipe screen keeps the one from the constructor.
		if (AppState.swipeFrom.equals("RepayCreditCardActivity")) {
			tranCode = "708102"; //代还款
		} else if (AppState.swipeFrom.equals("TransferActivity")) {
			tranCode = "708101"; // 转账
		} else if (AppState.swipeFrom.equals("PhoneRechargeAcitivity")) {
			tranCode = "708103"; // 手机充值
		} else if (AppState.swipeFrom.equals("AccountBlanaceActivity")) {
			tranCode = "199007"; // 账户余额查询
		} else if (AppState.swipeFrom.equals("SuperAuthActivity2")) {
			tranCode = "199054"; // 超级授权
		} else if (AppState.swipeFrom.equals("SwipeCardActivity")) {
			// tranCode 不变
		}
		// 日志记录
		Log.i("XPosSwipeCardTask", "Track=" + (AppState.trackData == null ? "null" : "***"));
		// 业务相关参数
		String tseqno = "000001"; // 流水号
		params = new LinkedHashMap(); // 请求参数
		SimpleDateFormat sdf_date = new SimpleDateFormat("MMdd");// 日期
		SimpleDateFormat sdf_time = new SimpleDateFormat("HHmmss");// 时间
		Date d = new Date();
		String time = sdf_time.format(d);
		String date = sdf_date.format(d);
		// 仅用于 macMeta 的补齐交易码，tranCode 本身不变
		String paddedTranCode = tranCode;
		if (tranCode.length() % 2 != 0) {
			paddedTranCode = "0" + tranCode;
		}
		if (tseqno.length() % 2 != 0) {
			tseqno = "0" + tseqno;
		}
		if (time.length() % 2 != 0) {
			time = "0" + time;
		}
		if (date.length() % 2 != 0) {
			date = "0" + date;
		}

		// 获取设备信息使用
		int[] pSNDataLen = new int[2];
		// Out-parameters filled by getDeviceInfo; of these only chip_sn is read afterwards.
		String[] sN = new String[1];
		byte[] TMKeyVersion = new byte[9];
		byte[] chip_sn = new byte[8];

		// 记录刷卡标志MAC
		String MAC = null;

		// 在这里等待刷卡监听结束
		while (AppState.trackData == null || AppState.trackData.equals("")) {
			// The loop polls every 100 ms until another part of the app stores the track in
			// AppState.trackData. A cancelled task or a finishing activity ends the wait with the
			// cancel text. An interrupt is printed and polling continues.
			if (isCancelled() || activity.isFinishing()) { // 读卡失败，界面已关闭
				return "交易取消";
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		Log.i("XPosSwipeCardTask", "AppConfig.Track" + (AppState.trackData == null ? "null" : "***"));

		/** 步骤一：获取设备信息 */
		int ret = AppState.posManager.getDeviceInfo(pSNDataLen, sN,
				chip_sn, TMKeyVersion);
		// Each device step must return 0; otherwise its code is looked up in ErrorCodes.MESSAGES
		// and that text is returned.
		if (ret == 0) {
			Log.i("XPosSwipeCardTask", "getDeviceInfo ret" + ret);
			String pOSID = HexUtil.bytesToHex(chip_sn);
			// 保存终端号
			AppState.deviceId = pOSID;
			// AppState.deviceId keeps the plain hex serial. For the MAC, the first two characters
			// are dropped and each remaining one is replaced by the hex of its character code: "3"
			// (0x33) becomes "33" and "B" (0x42) becomes "42", so every character doubles in
			// length.
			char s[] = pOSID.toCharArray();
			StringBuffer b = new StringBuffer();
			for (int i = 2; i < s.length; i++) {
				b.append(Integer.toHexString(s[i]));
			}
			pOSID = b.toString().toUpperCase();

			// macMeta拼装
			String macMeta;
			// macMeta joins the code, the amount, the sequence, the time, the date and the
			// converted serial; the balance query leaves out the amount.
			if (AppState.swipeFrom.equals("AccountBlanaceActivity")) {
				// 查询余额不需要交易金额
				macMeta = paddedTranCode + tseqno + time + date + pOSID;
			} else {
				macMeta = paddedTranCode + amount + tseqno + time + date + pOSID;
			}

			/** 步骤二：获取MAC */
			Log.i("XPosSwipeCardTask", "--macMeta = " + macMeta);
			String[] pOutMacBlock = new String[1];
			// The device writes the MAC into pOutMacBlock[0]; it is sent later as MAC or MAC_B.
			ret = AppState.posManager.GetMAC(macMeta, pOutMacBlock);
			if (ret == 0) {
				Log.i("XPosSwipeCardTask", "MAC = " + pOutMacBlock[0]);
				MAC = pOutMacBlock[0];

				/** 步骤三：获取PIN Block */
				// 加密需要的数据准备
				StringBuilder sb = new StringBuilder();
				// The PIN buffer is hex: "06", "00", then each digit with a leading 0, padded with
				// "0F" pairs to 16 bytes. For "123456", "0600" plus "010203040506" is 16 hex chars
				// (8 bytes), so autoFillLen is 8 and eight "0F" pairs give 32 hex chars. A PIN
				// over 14 digits makes autoFillLen negative, and no padding is added.
				int pinLen = pin.length();
				// 格式：06+PIN+自定义补齐
				sb.append("06" + "00");
				for (int i = 0; i < pinLen; i++) {
					sb.append("0" + pin.charAt(i));
				}
				int autoFillLen = 16 - sb.length() / 2;
				for (int i = 0; i < autoFillLen; i++) {
					sb.append("0F");
				}

				// 加密 PIN 数据
				byte[] pinData = DES.encrypt(desKey, HexUtil.hexToBytes(sb.toString()));

				// 获取pinBlock
				String[] pinBlock = new String[1];
				// The encrypted buffer goes to the device, which writes the PIN block into
				// pinBlock[0]; it is sent as TPINBLK or CRDNOJLN_B.
				ret = AppState.posManager.GetPinBlock(pinData, pinBlock);
				Log.i("XPosSwipeCardTask", "GetPinBlock  ret = " + ret);
				if (ret != 0) {
					return ErrorCodes.MESSAGES.get(ret);
				}
				if (ret == 0) {
					// 联网 需要两个结果 是否成功与签名页面
					if (AppState.swipeFrom.equals("SwipeCardActivity")
							|| AppState.swipeFrom
									.equals("SuperAuthActivity2")) {
						// Swipe and super-authorisation put the device MAC and PIN block into
						// params and return goSign before any request, and the signature screen
						// receives the map; CRDSQN gets a "0" prefix.
						params.put("TRANCODE", tranCode);
						params.put("PHONENUMBER", UserSession.getInstance().getPhoneNumber());
						params.put("IDFID", AppState.channelId);
						params.put("TERMINALNUMBER", AppState.deviceId);
						params.put("PCSIM", "获取不到");
						params.put("APPTOKEN", "apptoken");
						params.put("CRDNO", "11111111");
						Log.i("XPosSwipeCardTask", "Track=" + (AppState.trackData == null ? "null" : "***"));
						params.put("TRACK", AppState.trackData);
						Log.i("XPosSwipeCardTask", "AppConfig.XTrack = " + (AppState.trackData == null ? "null" : "***"));
						params.put("TPINBLK", pinBlock[0]);
						params.put("CHECKX", AppState.longitude);
						params.put("CHECKY", AppState.latitude);
						params.put("TSEQNO", tseqno);
						params.put("CTXNAT", amount);
						// 增加序列号
						params.put("PSAMCARDNO", AppState.deviceId);
						params.put("TTXNTM", sdf_time.format(d));
						params.put("TTXNDT", sdf_date.format(d));
						if (AppState.cardSeqNo !=null && !AppState.cardSeqNo.equals("")) {
							params.put("CRDSQN", "0"+AppState.cardSeqNo);
							params.put("ICDAT", AppState.iccData);
							params.put("InMod", "051");
						}
						params.put("MAC", "" + MAC);
						
						Log.i("XPosSwipeCardTask", "goSign map keys = " + params.keySet().toString());
						
						// CREDITPIC is put after the key log line, so that line does not show it.
						if (AppState.swipeFrom.equals("SuperAuthActivity2")) {
							params.put("CREDITPIC", AppState.creditCardPath);
						}
						return "goSign";
					} else if (AppState.swipeFrom
							.equals("RepayCreditCardActivity")
							|| AppState.swipeFrom.equals("TransferActivity")
							|| AppState.swipeFrom
									.equals("PhoneRechargeAcitivity")) {
						// 不同交易中的不同字段
						if (AppState.swipeFrom
								.equals("RepayCreditCardActivity")) { // 代还款
							// Repay, transfer and recharge set tranCode again to the same values
							// as above. They use _B fields with POSTYPE_B "1", the padded
							// sequence, time and date, and the device MAC.
							params.put("phoneNumber_B",
									AppState.repayPhone);
							params.put("CRDNO1_B", AppState.repayCardNo); // 信用卡卡号
							tranCode = "708102";
							params.put("TRANCODE", tranCode);
						} else if (AppState.swipeFrom
								.equals("TransferActivity")) { // 转账
							params.put("phoneNumber_B", AppState.transferPhone); // 收款人的电话
							params.put("CRDNO1_B", AppState.transferCardNo); // 卡号
							params.put("INCARDNAM_B",AppState.transferInName);
							params.put("OUTCARDNAM_B", AppState.transferOutName);
							params.put("OUT_IDTYP_B", AppState.transferIdType); // 类型
							params.put("OUT_IDTYPNAM_B", AppState.transferIdTypeName); // 类型名称
							params.put("OUT_IDCARD_B", AppState.transferIdNumber); // 证件号码，身份证
							tranCode = "708101";
						} else if (AppState.swipeFrom.equals("PhoneRechargeAcitivity")) { // 手机充值
							params.put("phoneNumber_B", AppState.rechargePhone); //充值的电话
							tranCode = "708103";
						}
						params.put("SELLTEL_B", UserSession.getInstance().getPhoneNumber());
						params.put("TRANCODE", tranCode);
						params.put("Track2_B", AppState.trackData);
						params.put("CRDNOJLN_B", pinBlock[0]);
						params.put("CHECKX_B", AppState.longitude);
						params.put("CHECKY_B", AppState.latitude);
						params.put("TXNAMT_B", amount);
						params.put("POSTYPE_B", "1");
						params.put("TERMINALNUMBER_B", AppState.deviceId);
						params.put("TSeqNo_B", tseqno);
						params.put("TTxnTm_B", time);
						params.put("TTxnDt_B", date);
						params.put("MAC_B", "" + MAC);
						if (AppState.cardSeqNo !=null && !AppState.cardSeqNo.equals("")) {
							params.put("CRDSQN", "0"+AppState.cardSeqNo);
							params.put("ICDAT", AppState.iccData);
							params.put("InMod", "051");
						}
					} else if (AppState.swipeFrom.equals("AccountBlanaceActivity")) { // 查询余额
						// 不参与签名校验
						params.put("TRANCODE", tranCode);
						// Balance query: CRDNO comes from AppState.cardNo and no amount is sent,
						// matching the macMeta built without an amount.
						params.put("PHONENUMBER", UserSession.getInstance().getPhoneNumber());
						params.put("TERMINALNUMBER", AppState.deviceId);
						params.put("PCSIM", "获取不到");
						params.put("APPTOKEN", "apptoken");
						params.put("CRDNO", AppState.cardNo);
						params.put("TRACK", AppState.trackData);
						params.put("TPINBLK", pinBlock[0]);
						params.put("TSEQNO", "000001");
						params.put("MAC", "" + MAC); 
						
						params.put("PSAMCARDNO", AppState.deviceId);
						params.put("TTXNTM", sdf_time.format(d));
						params.put("TTXNDT", sdf_date.format(d));
						if (AppState.cardSeqNo !=null && !AppState.cardSeqNo.equals("")) {
							params.put("CRDSQN", "0"+AppState.cardSeqNo);
							params.put("ICDAT", AppState.iccData);
							params.put("InMod", "051");
						}
					}
					// 对params参数进行签名
					String str = XmlWriter.toXml(params);
					// The digest covers the XML of all fields before PACKAGEMAC is added; the XML
					// is then rebuilt with it and encrypted whole into requestParam.
					Log.i("XPosSwipeCardTask", "macStr length=" + str.length());
					// 原始签名
					str = DigestUtil.digest(str);
					// 放进去参与联网
					params.put("PACKAGEMAC", str);
					Log.i("XPosSwipeCardTask", "swipe requestparam keys = " + params.keySet().toString());
					// 对签名后的参数进行加密的请求
					String requestXml = XmlWriter.toXml(params);
					List<NameValuePair> nvps = new ArrayList<NameValuePair>();
					requestXml = CipherUtil.encrypt(requestXml, DigestUtil.digest("dynamicode"));
					nvps.add(new BasicNameValuePair("requestParam", requestXml));

					try {
						// 联网Begin
						Message msg = new Message();
						msg.obj = "dealing";
						// Tells the handler's owner that the request has started, before the
						// blocking HTTP call.
						handler.sendMessage(msg);
						// The path is the ServerConfig.url base plus tranCode and ".tranp".
						HttpPost request = new HttpPost(
								ServerConfig.url("http://203.0.113.20:8092/Vpm/") + tranCode + ".tranp");
						request.setEntity(new UrlEncodedFormEntity(nvps,
								HTTP.UTF_8));
						HttpResponse res = new DefaultHttpClient()
								.execute(request);
						// 将返回的xml对象分析处理
						if (res.getStatusLine().getStatusCode() == 200) {
							String responseXml = EntityUtils.toString(res.getEntity());
							// 解密返回的结果
							responseXml = CipherUtil.decrypt(responseXml, DigestUtil.digest("dynamicode"));
							Log.i("XPosSwipeCardTask", "swipe result = " + responseXml);

							// SAX（simple API for XML)一种XML解析的替代方法。
							// 相比于DOM，SAX可以以更加轻量的方式来解析xml文档
							// 不需要解析整个文档，文档可以按自己的需要来分段解析
							SAXParserFactory factory = SAXParserFactory
									.newInstance();
							SAXParser parser = factory.newSAXParser();
							XMLReader xmlReader = parser.getXMLReader();
							// 不处理外部实体
							try {
								// External entities are switched off where the parser supports it;
								// an unsupported feature is ignored and parsing continues with the
								// defaults.
								xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
								xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
							} catch (SAXException ignored) {
								// 解析器不支持该特性时保持默认
							}
							XmlMapHandler xmlHandler = new XmlMapHandler();
							xmlReader.setContentHandler(xmlHandler);
							// 把字符串转换为xml对象
							xmlReader.parse(new InputSource(new StringReader(responseXml)));
							Map values = xmlHandler.getValues(); // 获取所有结果

							// RSPCOD "00" is success, and the method falls through to return null;
							// LOGNO is kept for 199053 and BALINF for the balance code 199007. Any
							// other code returns the reply's RSPMSG.
							String rspCode = (String) values.get("RSPCOD");
							if (rspCode != null && rspCode.equals("00")) {
								// 响应码操作
								if(tranCode.equals("199053")){
									// 保存流水号
									logNo = (String) values.get("LOGNO");
								}else if(tranCode.equals("199007")){ //余额查询
									balance = (String) values.get("BALINF");
								}
							}else{
								// 服务端报错信息
								return (String) values.get("RSPMSG");
							}
						} else {
							// A status other than 200 returns the server-error text.
							return "服务器异常";
						}
					} catch (ClientProtocolException e) {
						// Each exception here, network failures included, returns the same
						// system-error text.
						Log.e("XPosSwipeCardTask", String.valueOf(e.getMessage()));
						return "系统异常";
					} catch (IOException e) {
						Log.e("XPosSwipeCardTask", String.valueOf(e.getMessage()));
						return "系统异常";
					} catch (ParserConfigurationException e) {
						Log.e("XPosSwipeCardTask", String.valueOf(e.getMessage()));
						return "系统异常";
					} catch (SAXException e) {
						Log.e("XPosSwipeCardTask", String.valueOf(e.getMessage()));
						return "系统异常";
					}
				} else {
					return ret == 10100 ? "设备忙" : "获取设备信息checkCode加密失败，" + "错误码信息："
							+ ErrorCodes.MESSAGES.get(ret) + "~错误码：" + ret;
				}
			} else {
				return ErrorCodes.MESSAGES.get(ret);
			}
		} else {
			return ErrorCodes.MESSAGES.get(ret);
		}
		// Reached only after a 00 reply from the server.
		return null;
	}
}
