/*
 * Completes a BBposEmv card deal after the card has been read. The background step picks the
 * transaction code from AppState.swipeFrom, asks the reader for a PIN block and a MAC, and waits
 * until BbposDeviceListener puts them in AppState. It then builds an ordered field map: plain
 * swipes and super-auth hand that map to the signature screen, while repayment, transfer, recharge
 * and balance query sign, encrypt and post it and parse the encrypted XML reply. onPostExecute
 * clears the shared card fields, then shows a toast, opens the signature or result screen, or
 * calls setResult.
 */
package com.elrivan.smart.swipe.task;

import com.elrivan.smart.config.ServerConfig;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.bbpos.a.i;
import com.bbpos.a.k;
import com.bbpos.a.l;
import com.elrivan.smart.activity.ResultOfDealActivity;
import com.elrivan.smart.activity.SignatureActivity;
import com.elrivan.smart.config.AppState;
import com.elrivan.smart.base.BaseActivityTask;
import com.elrivan.smart.util.UserSession;
import com.elrivan.smart.util.crypto.CipherUtil;
import com.elrivan.smart.util.crypto.DigestUtil;
import com.elrivan.smart.xml.XmlMapHandler;
import com.elrivan.smart.xml.XmlWriter;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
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
import org.apache.http.util.EntityUtils;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public final class BBPosEmvSwipeCardTask extends BaseActivityTask {

	private Handler handler = null;

	/**
	 * The constructor's code replaces this, and swipeCardTransaction may overwrite it again from
	 * AppState.swipeFrom; it also names the URL path that is posted to.
	 */
	private String transCode = "199053";
	private String cash = "";
	private String amount = "";
	private String pin = "";
	/**
	 * Built by the background step and read by onPostExecute, which passes it to
	 * SignatureActivity; it stays null until then.
	 */
	private Map dataMap = null;
	/**
	 * Filled from LOGNO only when a 199053 request succeeds over the network.
	 */
	private String logNo = "";
	private String macMeta = "";
	/**
	 * BALINF of a successful 199007 reply, handed back to the caller as the "blanace" extra.
	 */
	private String balance = "";

	/**
	 * 有参构造赋值
	 * 
	 * @param activity
	 *            上下文环境
	 * @param transCode
	 *            交易码
	 * @param handler
	 *            用于发送处理中消息
	 * @param trxAmount
	 *            交易金额（单位为分）
	 * @param cash
	 *            （显示金额）
	 * 
	 * @param pin
	 *            密码
	 */
	public BBPosEmvSwipeCardTask(final Activity activity, final String transCode,
			final Handler handler, final String trxAmount, final String cash,
			final String pin) {
		super(activity);
		this.handler = handler;
		this.transCode = transCode;
		amount = trxAmount;
		final int len = amount.length(); // 保证交易金额12位src字符串的长度

		// Left-pads with zeros to 12 digits, e.g. "100" becomes "000000000100"; a longer value is
		// kept unchanged.
		for (int i = 0; i < (12 - len); i++) {
			amount = "0" + amount;
		}
		this.cash = cash;
		this.pin = pin;
	}

	/**
	 * 加密PIN、计算MAC并组装交易报文，需要时提交到后台
	 * 
	 * @return 错误信息；成功时为null，需要签名时为"goSign"
	 */
	private String swipeCardTransaction() {
		Log.i("BBPosEmvSwipeCardTask", "from = " + AppState.swipeFrom);
		// Maps the calling screen to its transaction code; a swipeFrom that matches none of these
		// keeps the code passed to the constructor.
		if (AppState.swipeFrom.equals("RepayCreditCardActivity")) // 信用卡还款
		{
			transCode = "708102";
		} else if (AppState.swipeFrom.equals("TransferActivity")) // 卡转账
		{
			transCode = "708101";
		} else if (AppState.swipeFrom.equals("PhoneRechargeAcitivity")) // 手机话费充值
		{
			transCode = "708103";
		} else if (AppState.swipeFrom.equals("AccountBlanaceActivity")) // 余额查询
		{
			transCode = "199007";
		} else if (AppState.swipeFrom.equals("SuperAuthActivity2"))
		{
			transCode = "199054";
		} else if (AppState.swipeFrom
				.equals("SwipeCardActivity")) // 普通交易
		{
			transCode = "199053";
		}

		String time = null;
		String date = null;
		// Both formatters use the device's default time zone and are reused below for TTXNTM and
		// TTXNDT, so the MAC data and the fields come from the same instant d.
		final SimpleDateFormat dateFormat = new SimpleDateFormat("MMdd");// 日期格式化器
		final SimpleDateFormat timeFormat = new SimpleDateFormat("HHmmss");// 时间格式化

		final Date d = new Date();
		time = timeFormat.format(d);
		date = dateFormat.format(d);

		// 交易码长度判断（只用于MAC数据，不改变交易码本身）
		final String processingCode;
		// A leading 0 gives the field an even number of digits; "199053" already has six, so it is
		// used unchanged.
		if (transCode.length() % 2 != 0) {
			processingCode = "0" + transCode;
		} else {
			processingCode = transCode;
		}

		// 交易流水号长度判断
		String System_Trace_Audit_Number = "000001";
		if (System_Trace_Audit_Number.length() % 2 != 0) {
			System_Trace_Audit_Number = "0" + System_Trace_Audit_Number;
		}

		// 交易时间长度判断
		if (time.length() % 2 != 0) {
			time = "0" + time;
		}
		// 交易日期

		if (date.length() % 2 != 0) {
			date = "0" + date;
		}
		// AppState.deviceId must hold the reader's key serial number here; a null value would
		// throw on toCharArray.
		final String PSAMCARDNO = AppState.deviceId; // psam物理卡号

		final char[] psamCard = PSAMCARDNO.toCharArray();
		final StringBuffer psamCardHex = new StringBuffer();
		// Skips the first four characters and writes each remaining one as the hex of its
		// character code, e.g. "ABCD1234" gives "31323334".
		for (int i = 4; i < psamCard.length; i++) {
			psamCardHex.append(Integer.toHexString(psamCard[i]));
		}
		final String PSAMCARDNOhex = psamCardHex.toString().toUpperCase();

		Log.i("BBPosEmvSwipeCardTask", "Processing_Code = " + processingCode
				+ "--CTXNAT = " + amount + "--System_Trace_Audit_Number = "
				+ System_Trace_Audit_Number + "--Time_Local_Transaction = "
				+ time + "--Date_Local_Transaction = " + date
				+ "--PSAMCARDNO = " + PSAMCARDNO + "--AppConfig.devId = "
				+ AppState.deviceId + "--PSAMCARDNOhex = " + PSAMCARDNOhex);

		// mac数据
		final String macData;
		// A balance query carries no amount, so its MAC data drops the 12 amount digits and ends
		// in 14 zeros instead of 2, which keeps the same total length.
		if (AppState.swipeFrom.equals("AccountBlanaceActivity")) {
			macData = processingCode + System_Trace_Audit_Number + time + date
					+ PSAMCARDNOhex + "00000000000000";
		} else {
			macData = processingCode + amount + System_Trace_Audit_Number + time
					+ date + PSAMCARDNOhex + "00";
		}
		Log.i("BBPosEmvSwipeCardTask", "macMeta = " + macData);

		// 不在日志中输出明文密码和卡号
		Log.i("BBPosEmvSwipeCardTask", "encryptPin pwd:******   CardNo:******");
		// Hashtable rejects null values, so pin, AppState.cardNo and AppState.pinKey must be set;
		// the reader's answer arrives later in AppState.pinBlock through
		// BbposDeviceListener.onPinEncrypted.
		final Hashtable params = new Hashtable();
		params.put("pin", pin);
		params.put("pan", AppState.cardNo);
		params.put("encPinKey", AppState.pinKey);
		AppState.bbposController.encryptPin(params);
		// Polls every 100 ms with no time limit, and only cancelling the task or finishing the
		// screen ends it early. It relies on the previous onPostExecute having cleared pinBlock;
		// otherwise a stale block would pass at once.
		while (true) {
			if (AppState.pinBlock == null || AppState.pinBlock.equals("")) {
				if (isCancelled() || activity.isFinishing()) { // 读卡器无应答，界面已关闭
					return "交易取消";
				}
				try {
					Thread.sleep(100);
				} catch (final InterruptedException e) {
					e.printStackTrace();
				}
			} else {
				break;
			}
		}

		// BBPos计算MAC
		final Hashtable encryMacData = new Hashtable();
		encryMacData.put("data", macData);
		encryMacData.put("encWorkingKey", AppState.macKey);
		// The MAC covers macData under the encrypted working key AppState.macKey with zero
		// padding, using the method and key-source constants of the reader library.
		encryMacData.put("encryptionMethod", k.MAC_METHOD_2);
		encryMacData.put("encryptionKeySource",
				i.BY_SERVER_8_BYTES_WORKING_KEY);
		encryMacData.put("encryptionPaddingMethod", l.ZERO_PADDING);
		encryMacData.put("macLength", "8");
		Log.i("BBPosEmvSwipeCardTask", "encryptDataWithSettings mac_data:"
				+ encryMacData.keySet());
		AppState.bbposController.encryptDataWithSettings(encryMacData);
		// Same wait as for the PIN block, this time on AppState.mac, which onMacCalculated sets.
		while (true) {
			if (AppState.mac == null || AppState.mac.equals("")) {
				if (isCancelled() || activity.isFinishing()) { // 读卡器无应答，界面已关闭
					return "交易取消";
				}
				try {
					Thread.sleep(100);
				} catch (final InterruptedException e) {
					e.printStackTrace();
				}
			} else {
				break;
			}
		}

		// Insertion order is kept, so the XML and the PACKAGEMAC digest over it list the fields in
		// the order they are put.
		dataMap = new LinkedHashMap(); // 有序的map
		String requestParam = "";// 最终要传递给后台加密的签名的requestParam
		String result = null; // 记录请求的后台返回的结果代码及交易状态

		// These two sources post nothing here; the map with PIN block and MAC goes to
		// SignatureActivity through the "goSign" result.
		if (AppState.swipeFrom
				.equals("SwipeCardActivity") || AppState.swipeFrom
				.equals("SuperAuthActivity2")) // 普通刷卡
		{

			dataMap.put("TRANCODE", transCode);
			dataMap.put("PHONENUMBER", UserSession.getInstance().getPhoneNumber());
			dataMap.put("IDFID", AppState.channelId);
			dataMap.put("TERMINALNUMBER", AppState.deviceId);
			dataMap.put("PCSIM", "获取不到");
			dataMap.put("APPTOKEN", "apptoken");
			dataMap.put("CRDNO", AppState.cardNo);
			dataMap.put("TRACK", AppState.encTrack.toUpperCase());// 大写
			dataMap.put("TPINBLK", AppState.pinBlock.toUpperCase());// 大写
			dataMap.put("CHECKX", AppState.longitude);
			dataMap.put("CHECKY", AppState.latitude);
			dataMap.put("TSEQNO", "000001");
			dataMap.put("CTXNAT", amount);
			dataMap.put("PSAMCARDNO", AppState.deviceId);
			dataMap.put("TTXNTM", timeFormat.format(d)); // 时间 HHmmss
			dataMap.put("TTXNDT", dateFormat.format(d));// 日期 mmdd
			// Only the first 8 characters of the reader's MAC are sent, uppercased; a MAC shorter
			// than 8 characters would throw.
			dataMap.put("MAC", ""
					+ AppState.mac.substring(0, 8).toUpperCase());

			if (AppState.swipeFrom.equals("SuperAuthActivity2")) {
				dataMap.put("CREDITPIC", AppState.creditCardPath);
			}
			Log.i("BBPosEmvSwipeCardTask", "AppConfig.carsnq = "
					+ AppState.cardSeqNo);
			// A stripe card leaves cardSeqNo empty, so CRDSQN, ICDAT and InMod are added only for
			// a chip card; the sequence number gets a leading 0.
			if (AppState.cardSeqNo != null
					&& !AppState.cardSeqNo.equals("")) {
				dataMap.put("CRDSQN", "0" + AppState.cardSeqNo);
				dataMap.put("ICDAT", AppState.iccData);
				dataMap.put("InMod", "051");
			}
			result = "goSign";
			Log.i("BBPosEmvSwipeCardTask", "SwipeCardActivity-- mapStr = "
					+ dataMap.keySet());
		} else // 信用卡还款、 转账、 手机充值
		if (AppState.swipeFrom
				.equals("RepayCreditCardActivity") || AppState.swipeFrom
				.equals("TransferActivity") || AppState.swipeFrom
				.equals("PhoneRechargeAcitivity")) {
			if (AppState.swipeFrom.equals("RepayCreditCardActivity")) {
				dataMap.put("phoneNumber_B", AppState.repayPhone); // 手机号
				dataMap.put("CRDNO1_B", AppState.repayCardNo); // 卡号
				// The later put of TRANCODE replaces this value but keeps this first position in
				// the LinkedHashMap.
				dataMap.put("TRANCODE", "708102"); // 交易代码
			} else {
				if (AppState.swipeFrom.equals("TransferActivity")) {
					dataMap.put("phoneNumber_B", AppState.transferPhone);
					dataMap.put("CRDNO1_B", AppState.transferCardNo);
					dataMap.put("INCARDNAM_B", AppState.transferInName); // 姓名
					dataMap.put("OUTCARDNAM_B", AppState.transferOutName);
					dataMap.put("OUT_IDTYP_B", AppState.transferIdType);
					dataMap.put("OUT_IDTYPNAM_B", AppState.transferIdTypeName);
					dataMap.put("OUT_IDCARD_B", AppState.transferIdNumber);
					transCode = "708101"; // 交易代码
				} else if (AppState.swipeFrom
						.equals("PhoneRechargeAcitivity")) {
					dataMap.put("phoneNumber_B", AppState.rechargePhone);// 手机号
					transCode = "708103";
				}
			}
			dataMap.put("SELLTEL_B", UserSession.getInstance().getPhoneNumber()); // 登录用户手机号
			dataMap.put("TRANCODE", transCode);
			dataMap.put("Track2_B", AppState.encTrack.toUpperCase());
			dataMap.put("CRDNOJLN_B", AppState.pinBlock.toUpperCase());
			dataMap.put("CHECKX_B", AppState.longitude);
			dataMap.put("CHECKY_B", AppState.latitude);
			dataMap.put("TXNAMT_B", amount); // 金额
			dataMap.put("POSTYPE_B", "1");
			dataMap.put("TERMINALNUMBER_B", AppState.deviceId);
			dataMap.put("TSeqNo_B", System_Trace_Audit_Number);
			dataMap.put("TTxnTm_B", time);
			dataMap.put("TTxnDt_B", date);
			dataMap.put("MAC_B", ""
					+ AppState.mac.substring(0, 8).toUpperCase());

			if (AppState.cardSeqNo != null
					&& !AppState.cardSeqNo.equals("")) {
				dataMap.put("CRDSQN", "0" + AppState.cardSeqNo);
				dataMap.put("ICDAT", AppState.iccData);
				dataMap.put("InMod", "051");
			}
			Log.i("BBPosEmvSwipeCardTask", "mapStr = " + dataMap.keySet());
			requestParam = XmlWriter.toXml(dataMap);
			// PACKAGEMAC is the digest of the XML built without it; the XML is then rebuilt with
			// PACKAGEMAC as its last field, so no field may be added after it.
			final String packageMAC = DigestUtil.digest(requestParam);

			dataMap.put("PACKAGEMAC", packageMAC);
			requestParam = XmlWriter.toXml(dataMap);

			final String factor = "YOUR_KEY_FACTOR"; // 加密因子
			// requestParam进行加密

			final String requestParamSign = CipherUtil.encrypt(requestParam,
					DigestUtil.digest(factor));

			// 给后台传递加密后的请求参数
			final List<NameValuePair> paramsXml = new ArrayList<NameValuePair>();
			// The whole encrypted XML travels as one form field; its key is the digest of factor,
			// and the same key decrypts the reply.
			paramsXml.add(new BasicNameValuePair("requestParam",
					requestParamSign));

			String resultXml = null;
			try {
				Log.i("BBPosEmvSwipeCardTask", "dealing");
				// Sent with what 0, the default of a new Message, before the request goes out.
				final Message message = new Message();
				message.obj = "dealing";
				handler.sendMessage(message);
				// The path is the transaction code plus ".tranm" under the address chosen by
				// ServerConfig, e.g. ".../708101.tranm" for a transfer.
				final HttpPost postXml = new HttpPost(ServerConfig.url("http://203.0.113.10:8092/Vpm/")
						+ transCode + ".tranm");
				postXml.setEntity(new UrlEncodedFormEntity(paramsXml, "UTF-8"));
				final DefaultHttpClient httpClient = new DefaultHttpClient();
				final HttpResponse httpResponse = httpClient.execute(postXml);
				// Any status other than 200 becomes "服务器异常" without reading the body.
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					// 请求成功并返回后台返回的数据，进行业务操作
					final String resXml = EntityUtils.toString(httpResponse
							.getEntity());
					// 将接受到的后台返回的result值解密
					resultXml = CipherUtil.decrypt(resXml, DigestUtil.digest(factor));
					// 利用SAX解析解密后的resultXml
					final SAXParserFactory factory = SAXParserFactory.newInstance();
					final SAXParser parser = factory.newSAXParser();
					final XMLReader reader = parser.getXMLReader();
					// External entities are turned off, and any entity the reply still names
					// resolves to empty input, so only the decrypted text is parsed.
					reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
					reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					// 不解析外部实体
					reader.setEntityResolver(new EntityResolver() {
						@Override
						public InputSource resolveEntity(final String publicId,
								final String systemId) {
							return new InputSource(new StringReader(""));
						}
					});
					final XmlMapHandler xmlHandler = new XmlMapHandler();
					reader.setContentHandler(xmlHandler);
					reader.parse(new InputSource(new StringReader(resultXml)));
					final Map values = xmlHandler.getValues();
					// 网络请求结束

					/**
					 * 根据返回的资源码判断请求是否成功
					 */

					final String RSPCOD = (String) values.get("RSPCOD");
					Log.i("BBPosEmvSwipeCardTask", "result = " + resultXml);

					// Only RSPCOD "00" sets result to null; a missing RSPCOD or any other code
					// falls to resolveErrorMessage, which gets RSPMSG when the reply has one and
					// null otherwise.
					if (RSPCOD != null && RSPCOD.equals("00")) // 网络请求成功
					{
						result = null;

						if (transCode.equals("199053")) {
							logNo = (String) values.get("LOGNO");
						} else {
							if (transCode.equals("199007")) {
								balance = (String) values.get("BALINF");
							}
						}

					} else if (values.containsKey("RSPMSG")) {
						result = resolveErrorMessage(RSPCOD,
								(String) values.get("RSPMSG"));
					} else {
						result = resolveErrorMessage(RSPCOD, null);
					}

				} else {
					result = "服务器异常";
				}
			} catch (final ClientProtocolException e) {
				result = "系统异常";
				Log.e("BBPosEmvSwipeCardTask", String.valueOf(e.getMessage()));
			} catch (final IOException e) {
				result = "网络连接出错，请检查您的网络";
				Log.e("BBPosEmvSwipeCardTask", String.valueOf(e.getMessage()));
			} catch (final ParserConfigurationException e) {
				result = "系统异常";
				Log.e("BBPosEmvSwipeCardTask", String.valueOf(e.getMessage()));
			} catch (final SAXException e) {
				result = "系统异常";
				Log.e("BBPosEmvSwipeCardTask", String.valueOf(e.getMessage()));
			}
		} else {
			// The balance query fills its own fields here and then signs, encrypts and posts the
			// map in the same steps as the branch above.
			if (AppState.swipeFrom
					.equals("AccountBlanaceActivity")) // 余额查询
			{
				dataMap.put("TRANCODE", transCode);
				dataMap.put("PHONENUMBER", UserSession.getInstance().getPhoneNumber());
				dataMap.put("TERMINALNUMBER", AppState.deviceId);
				dataMap.put("PCSIM", "获取不到");
				dataMap.put("APPTOKEN", "apptoken");
				dataMap.put("CRDNO", AppState.cardNo);
				dataMap.put("TRACK", AppState.encTrack.toUpperCase());// 大写
				dataMap.put("TPINBLK", AppState.pinBlock.toUpperCase());// 大写
				dataMap.put("MAC", "" +
						AppState.mac.substring(0, 8).toUpperCase());
				dataMap.put("TSEQNO", "000001");
				dataMap.put("PSAMCARDNO", AppState.deviceId);
				dataMap.put("TTXNTM", timeFormat.format(d)); // 时间 HHmmss
				dataMap.put("TTXNDT", dateFormat.format(d));// 日期 mmdd

				if (AppState.cardSeqNo != null
						&& !AppState.cardSeqNo.equals("")) {
					dataMap.put("CRDSQN", "0" + AppState.cardSeqNo);
					dataMap.put("ICDAT", AppState.iccData);
					dataMap.put("InMod", "051");
				}
			}
			Log.i("BBPosEmvSwipeCardTask", "mapStr = " + dataMap.keySet());
			requestParam = XmlWriter.toXml(dataMap);
			final String packageMAC = DigestUtil.digest(requestParam);
			dataMap.put("PACKAGEMAC", packageMAC);
			requestParam = XmlWriter.toXml(dataMap);

			final String factor = "YOUR_KEY_FACTOR"; // 加密因子
			// requestParam进行加密
			final String requestParamSign = CipherUtil.encrypt(requestParam,
					DigestUtil.digest(factor));

			// 给后台传递加密后的请求参数
			final List<NameValuePair> paramsXml = new ArrayList<NameValuePair>();
			paramsXml.add(new BasicNameValuePair("requestParam",
					requestParamSign));

			String resultXml = null;
			try {
				Log.i("BBPosEmvSwipeCardTask", "dealing");
				final Message message = new Message();
				message.obj = "dealing";
				handler.sendMessage(message);
				// For a balance query transCode is 199007 here, so the path ends in
				// "199007.tranm".
				final HttpPost postXml = new HttpPost(ServerConfig.url("http://203.0.113.10:8092/Vpm/")
						+ transCode + ".tranm");
				postXml.setEntity(new UrlEncodedFormEntity(paramsXml, "UTF-8"));
				final DefaultHttpClient httpClient = new DefaultHttpClient();
				final HttpResponse httpResponse = httpClient.execute(postXml);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					// 请求成功并返回后台返回的数据，进行业务操作
					final String resXml = EntityUtils.toString(httpResponse
							.getEntity());
					// 将接受到的后台返回的result值解密
					resultXml = CipherUtil.decrypt(resXml, DigestUtil.digest(factor));
					// 利用SAX解析解密后的resultXml
					final SAXParserFactory factory = SAXParserFactory.newInstance();
					final SAXParser parser = factory.newSAXParser();
					final XMLReader reader = parser.getXMLReader();
					reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
					reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					// 不解析外部实体
					reader.setEntityResolver(new EntityResolver() {
						@Override
						public InputSource resolveEntity(final String publicId,
								final String systemId) {
							return new InputSource(new StringReader(""));
						}
					});
					final XmlMapHandler xmlHandler = new XmlMapHandler();
					reader.setContentHandler(xmlHandler);
					reader.parse(new InputSource(new StringReader(resultXml)));
					final Map values = xmlHandler.getValues();
					// 网络请求结束

					/**
					 * 根据返回的资源码判断请求是否成功
					 */

					final String RSPCOD = (String) values.get("RSPCOD");
					Log.i("BBPosEmvSwipeCardTask", "result = " + resultXml);

					// Same reply handling as above; for a balance query, the BALINF kept here is
					// what onPostExecute hands back.
					if (RSPCOD != null && RSPCOD.equals("00")) // 网络请求成功
					{
						result = null;

						if (transCode.equals("199053")) {
							logNo = (String) values.get("LOGNO");
						} else {
							if (transCode.equals("199007")) {
								balance = (String) values.get("BALINF");
							}
						}

					} else if (values.containsKey("RSPMSG")) {
						result = resolveErrorMessage(RSPCOD,
								(String) values.get("RSPMSG"));
					} else {
						result = resolveErrorMessage(RSPCOD, null);
					}

				} else {
					result = "服务器异常";
				}
			} catch (final ClientProtocolException e) {
				result = "系统异常";
				Log.e("BBPosEmvSwipeCardTask", String.valueOf(e.getMessage()));
			} catch (final IOException e) {
				result = "网络连接出错，请检查您的网络";
				Log.e("BBPosEmvSwipeCardTask", String.valueOf(e.getMessage()));
			} catch (final ParserConfigurationException e) {
				result = "系统异常";
				Log.e("BBPosEmvSwipeCardTask", String.valueOf(e.getMessage()));
			} catch (final SAXException e) {
				result = "系统异常";
				Log.e("BBPosEmvSwipeCardTask", String.valueOf(e.getMessage()));
			}
		}
		// null means the server accepted the request; otherwise this is an error text, "交易取消" or
		// "goSign", and onPostExecute branches on it.
		return result;
	}

	@Override
	protected final Object doInBackground(final Object... code) {
		return swipeCardTransaction();
	}

	@Override
	protected final void onPostExecute(final Object result) {
		final String response = (String) result;
		super.onPostExecute(response);
		// 清空卡片信息
		AppState.mac = "";
		// Clearing mac and these fields makes the next task's PIN and MAC waits block until the
		// reader answers again, and makes StartBBSwiperThread ask for the key serial number again;
		// cardSeqNo and iccData stay until the next card read replaces them.
		AppState.pinBlock = "";
		AppState.deviceId = "";
		AppState.encTrack = "";
		AppState.cardNo = "";
		Log.i("BBPosEmvSwipeCardTask", "onPostExecute---设置卡片信息为空");
		if (response != null) // 返回错误信息或签名指令
		{
			Log.e("BBPosEmvSwipeCardTask", response);
			// A cancelled deal shows a toast and closes the screen without setting a result.
			if (response.equals("交易取消")) {
				Toast.makeText(activity, response, Toast.LENGTH_SHORT).show();
				activity.finish();
			} else {
				if (response.equals("goSign")) // 引导签名界面
				{
					// Opened with request code 100; the signature screen gets cash and the field
					// map that has not been sent yet.
					final Intent intent = new Intent(activity,
							SignatureActivity.class);
					intent.putExtra("cash", cash);
					intent.putExtra("map", (Serializable) dataMap);
					activity.startActivityForResult(intent, 100);
				} else {

					Log.e("BBPosEmvSwipeCardTask", response);
					// A plain swipe shows the failure on ResultOfDealActivity; other callers get
					// result code 101 with the message under "result" and an empty LOGNO.
					if (AppState.swipeFrom
							.equals("SwipeCardActivity")) {
						final Intent intent = new Intent(activity,
								ResultOfDealActivity.class);
						intent.putExtra("result", false);
						intent.putExtra("msg", response);
						activity.startActivity(intent);
						activity.finish();
					} else {
						final Intent intent = new Intent();
						intent.putExtra("LOGNO", "");
						intent.putExtra("result", response);
						activity.setResult(101, intent);
						activity.finish();
					}
				}
			}
		} else {
			if (AppState.swipeFrom
					.equals("SwipeCardActivity")) // 成功刷卡后引
			{
				// 导至签名界面
				final Intent intent = new Intent(activity,
						SignatureActivity.class);
				intent.putExtra("map",
						(Serializable) dataMap);
				intent.putExtra("macMeta", macMeta);
				intent.putExtra("cash", cash);
				intent.putExtra("TRANCODE", transCode);
				intent.putExtra("LOGNO", logNo);
				if (transCode.equals("199006")) {
					activity.startActivityForResult(intent, 100);
				} else {
					activity.startActivityForResult(intent, 100);
				}
			} else if (AppState.swipeFrom
					.equals("AccountBlanaceActivity")) {
				// A balance query returns RESULT_OK with the server's BALINF under the "blanace"
				// key.
				final Intent intent = new Intent();
				intent.putExtra("blanace", balance);
				activity.setResult(Activity.RESULT_OK, intent);
				activity.finish();
			} else {
				// Repayment, transfer and recharge return RESULT_OK with an empty LOGNO.
				final Intent intent = new Intent();
				intent.putExtra("LOGNO", "");
				activity.setResult(Activity.RESULT_OK, intent);
				activity.finish();
			}
		}
	}

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
	}

}
