/*
 * Prepares a card-swipe transaction from a PIN, a track and an amount. It then either hands the
 * fields to the signature screen or sends them to the server itself. AppState.swipeFrom picks the
 * transaction code, which fields go into the ordered params map, and whether a request is sent.
 * For the swipe and super-authorisation screens runTransaction only fills params and returns
 * "goSign". For repay, transfer, recharge and balance it digests the fields, encrypts the XML,
 * posts it and reads RSPCOD from the decrypted reply. onPostExecute then clears the card data in
 * AppState and routes on the returned string: null is success, "goSign" opens SignatureActivity,
 * and anything else is an error message.
 */
package com.elrivan.smart.swipe.task;

import com.elrivan.smart.config.ServerConfig;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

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
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * 刷卡类交易任务
 */
public final class SPosSwipeCardTask extends BaseActivityTask {
	/**
	 * Default code, kept when swipeFrom is SwipeCardActivity or matches no branch; runTransaction
	 * overwrites it for the other callers, and it also selects the request path and which reply
	 * field is kept.
	 */
	private String transCode = "1990052";
	private Handler handler;
	private String cash;
	private String pin;
	private String track2;
	private String logNo;
	private String balance;
	private String terminalNumber;
	private String randomNumber;
	private String macMeta;
	/**
	 * Request fields in insertion order; runTransaction builds the map and onPostExecute passes
	 * the same map to SignatureActivity, so it must be filled before routing.
	 */
	private Map params;

	protected final void onPreExecute() {
		super.onPreExecute();
	}

	/**
	 * runTransaction's string (null for success, the goSign marker, or a message) is what
	 * onPostExecute branches on.
	 */
	protected final Object doInBackground(Object... parameters) {

		return runTransaction();
	}

	protected final void onPostExecute(Object result) {
		String response = (String) result;
		super.onPostExecute(response);
		// Card data from this swipe is cleared first, on every outcome, so a later swipe cannot
		// pick it up.
		AppState.mac = "";
		AppState.pinBlock = "";
		AppState.deviceId = "";
		AppState.encTrack = "";
		AppState.cardNo = "";
		Log.i("SPosSwipeCardTask", "onPostExecute  result = " + response);
		String value = "goSign";
		if (response != null) {
			Log.e("SPosSwipeCardTask", response);
			// The cancel text closes the screen without a result; goSign forwards cash and params
			// to signing with request code 100; any other string is an error message.
			if (response.equals("交易取消")) {
				Toast.makeText(activity, response, Toast.LENGTH_SHORT).show();
				activity.finish();
			} else if (response.equals(value)) {
				Log.i("SPosSwipeCardTask", "onPostExecute  " + value);
				Intent i = new Intent(activity, SignatureActivity.class);
				i.putExtra("cash", cash);
				i.putExtra("map", (Serializable) params);
				activity.startActivityForResult(i, 100);
			} else {
				Log.e("SPosSwipeCardTask", response);
				// For the swipe screen an error opens a failed-result page; other callers get the
				// message back with result code 101 and an empty LOGNO.
				if (AppState.swipeFrom.equals("SwipeCardActivity")) {
					Intent i = new Intent(activity, ResultOfDealActivity.class);
					i.putExtra("result", false);
					i.putExtra("msg", response);
					activity.startActivity(i);
					activity.finish();
				} else {
					Intent intent = new Intent();
					intent.putExtra("LOGNO", "");
					intent.putExtra("result", response);
					activity.setResult(101, intent);
					activity.finish();
				}
			}
		} else if (AppState.swipeFrom.equals("SwipeCardActivity")) {
			// Null means the server answered 00: the swipe screen goes on to signing with logNo,
			// the balance caller receives BALINF under the extra key blanace, and other callers
			// get RESULT_OK with logNo.
			Intent i = new Intent(activity, SignatureActivity.class);
			i.putExtra("map", (Serializable) params);
			i.putExtra("macMeta", macMeta);
			i.putExtra("cash", cash);
			i.putExtra("TRANCODE", transCode);
			i.putExtra("LOGNO", logNo);
			activity.startActivityForResult(i, 100);
		} else if (AppState.swipeFrom.equals("AccountBlanaceActivity")) {
			Intent intent = new Intent();
			intent.putExtra("blanace", balance);
			activity.setResult(Activity.RESULT_OK, intent);
			activity.finish();
		} else {
			Log.i("SPosSwipeCardTask", "onPostExecute = " + logNo);
			Intent intent = new Intent();
			intent.putExtra("LOGNO", logNo);
			activity.setResult(Activity.RESULT_OK, intent);
			activity.finish();
		}
	}

	/**
	 * randomNumber is sent as the card-number field (CRDNO or RAND_B), and terminalNumber fills
	 * both the terminal and the PSAM fields.
	 */
	public SPosSwipeCardTask(Activity activity, Handler handler,
			String terminalNumber, String randomNumber, String cash,
			String pin, String track2) {
		super(activity);
		this.handler = handler;
		this.cash = cash;
		this.pin = pin;
		this.track2 = track2;
		this.terminalNumber = terminalNumber;
		this.randomNumber = randomNumber;
	}

	/**
	 * Returns null on server success, "goSign" when the signature screen is left to send the
	 * request, or a message to show; it fills params, and on success logNo or balance.
	 */
	private String runTransaction() {
		String result = null;
		Log.i("SPosSwipeCardTask", "from = " + AppState.swipeFrom);
		// Each caller gets its own code; super-authorisation uses 1990055 and the swipe screen
		// keeps the default.
		if (AppState.swipeFrom.equals("RepayCreditCardActivity")) {
			transCode = "708102";
		} else if (AppState.swipeFrom.equals("TransferActivity")) {
			transCode = "708101";
		} else if (AppState.swipeFrom.equals("PhoneRechargeAcitivity")) {
			transCode = "708103";
		} else if (AppState.swipeFrom.equals("AccountBlanaceActivity")) {
			transCode = "199071";
		} else if (AppState.swipeFrom.equals("SuperAuthActivity2")) {
			// 超级授权
			transCode = "1990055";
		} else if (AppState.swipeFrom.equals("SwipeCardActivity")) {
			// 刷卡交易
			// 1990052 保留
		}

		SimpleDateFormat MMdd = new SimpleDateFormat("MMdd");
		SimpleDateFormat hhmmss = new SimpleDateFormat("HHmmss");
		Date date = new Date();
		hhmmss.format(date);
		MMdd.format(date);
		// Locale.US keeps a dot as the separator, which the split below relies on. For cash
		// "12.5": it formats as "12.50", splits into "12" and "50", joins to "1250" (len 4), and
		// eight zeros are prepended to give "000000001250". A cash string that is not a number
		// makes Double.valueOf throw; more than 12 digits are neither padded nor cut. The
		// formatted value also replaces the cash field sent to SignatureActivity.
		DecimalFormat df = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
		cash = df.format(Double.valueOf(cash));
		int dotIndex = cash.indexOf('.');
		String leftDot = cash.substring(0, dotIndex);
		String rightDot = cash.substring(dotIndex + 1);
		int len = leftDot.length() + rightDot.length();
		String newCash = leftDot + rightDot;
		// 金额去掉小数点后左补零到12位
		for (int i = 0; i < 12 - len; i++) {
			Log.i("SPosSwipeCardTask", "newCash = " + newCash);
			newCash = "0" + newCash;
		}

		// A new LinkedHashMap on each run, so iteration follows the order in which fields are put.
		params = new LinkedHashMap();
		// Swipe and super-authorisation only fill params here; no network request is made in this
		// branch.
		if (AppState.swipeFrom.equals("SwipeCardActivity")
				|| AppState.swipeFrom.equals("SuperAuthActivity2")) {
			params.put("TRANCODE", transCode);
			params.put("PHONENUMBER", UserSession.getInstance().getPhoneNumber());
			params.put("IDFID", AppState.channelId);

			params.put("TERMINALNUMBER", terminalNumber);
			params.put("PCSIM", "获取不到");
			params.put("APPTOKEN", "apptoken");
			Log.i("SPosSwipeCardTask", "randomNumber = " + randomNumber);
			params.put("CRDNO", randomNumber);

			// The PIN is encrypted with a key digested from a fixed string; the request body and
			// the reply use the same key.
			String encryptedPin = CipherUtil.encrypt(pin,
					DigestUtil.digest("dynamicode"));

			params.put("TPINBLK", encryptedPin);
			params.put("CHECKX", AppState.longitude);
			params.put("CHECKY", AppState.latitude);
			params.put("TSEQNO", "000001");
			params.put("CTXNAT", newCash);
			params.put("PSAMCARDNO", terminalNumber);
			params.put("TRACK", track2);
			params.put("TTXNTM", hhmmss.format(date));
			params.put("TTXNDT", MMdd.format(date));
			// MAC is sent empty in this branch.
			params.put("MAC", "");
			Log.i("SPosSwipeCardTask", "AppConfig.swipeFrom.equals");
			if (AppState.swipeFrom.equals("SuperAuthActivity2")) {
				// 超级授权的照片
				params.put("CREDITPIC", AppState.creditCardPath);
			}

			Log.i("SPosSwipeCardTask", "AppConfig.carsnq = "
					+ AppState.cardSeqNo);
			// Chip-card fields are added only when a card sequence number exists. Adding char 0x30
			// to a String concatenates, so "01" becomes "001".
			if (AppState.cardSeqNo != null
					&& !AppState.cardSeqNo.equals("")) {
				params.put("CRDSQN", (char) 0x30 + AppState.cardSeqNo);// 卡序号
				params.put("ICDAT", AppState.iccData);// IC卡相关数据
				params.put("InMod", "051");// 服务点输入方式码
			}

			// 刷卡与超级授权不在此发送请求，先去签名
			result = "goSign";
		} else {
			// Repay, transfer and recharge use _B field names with POSTYPE_B "2"; each first adds
			// its own payee fields.
			if (AppState.swipeFrom.equals("RepayCreditCardActivity")
					|| AppState.swipeFrom.equals("TransferActivity")
					|| AppState.swipeFrom.equals("PhoneRechargeAcitivity")) {
				if (AppState.swipeFrom.equals("RepayCreditCardActivity")) {
					params.put("phoneNumber_B", AppState.repayPhone);
					params.put("CRDNO1_B", AppState.repayCardNo);
					params.put("TRANCODE", "708102");

				} else if (AppState.swipeFrom.equals("TransferActivity")) {
					params.put("phoneNumber_B", AppState.transferPhone);
					params.put("CRDNO1_B", AppState.transferCardNo);
					params.put("INCARDNAM_B", AppState.transferInName);
					params.put("OUTCARDNAM_B", AppState.transferOutName);
					params.put("OUT_IDTYP_B", AppState.transferIdType);
					params.put("OUT_IDTYPNAM_B", AppState.transferIdTypeName);
					params.put("OUT_IDCARD_B", AppState.transferIdNumber);
				} else if (AppState.swipeFrom.equals("PhoneRechargeAcitivity")) {
					params.put("phoneNumber_B", AppState.rechargePhone);
				}
				params.put("SELLTEL_B", UserSession.getInstance().getPhoneNumber());
				params.put("Track2_B", track2);
				String encryptedPin = CipherUtil.encrypt(pin,
						DigestUtil.digest("dynamicode"));
				params.put("CRDNOJLN_B", encryptedPin);
				params.put("CHECKX_B", AppState.longitude);
				params.put("CHECKY_B", AppState.latitude);
				params.put("TXNAMT_B", newCash);
				params.put("POSTYPE_B", "2");
				params.put("RAND_B", randomNumber);
				params.put("TERMINALNUMBER_B", terminalNumber);
				if (AppState.cardSeqNo != null
						&& !AppState.cardSeqNo.equals("")) {
					params.put("CRDSQN", (char) 0x30 + AppState.cardSeqNo);// 卡序号
					params.put("ICDAT", AppState.iccData);// IC卡相关数据
					params.put("InMod", "051");// 服务点输入方式码
				}

			} else if (AppState.swipeFrom.equals("AccountBlanaceActivity")) {
				// Balance query: the same layout as the swipe fields but without amount, location
				// or IDFID.
				params.put("TRANCODE", transCode);
				params.put("PHONENUMBER", UserSession.getInstance().getPhoneNumber());
				params.put("TERMINALNUMBER", terminalNumber);
				params.put("PCSIM", "获取不到");
				params.put("APPTOKEN", "apptoken");
				params.put("CRDNO", randomNumber);

				params.put("TRACK", track2);

				String encryptedPin = CipherUtil.encrypt(pin,
						DigestUtil.digest("dynamicode"));
				params.put("TPINBLK", encryptedPin);

				params.put("TSEQNO", "000001");
				params.put("MAC", "");
				params.put("PSAMCARDNO", terminalNumber);

				params.put("TTXNTM", hhmmss.format(date));
				params.put("TTXNDT", MMdd.format(date));

			}

			Log.i("SPosSwipeCardTask", "map = " + params.keySet().toString());
			// The digest covers the XML of every field before PACKAGEMAC exists; PACKAGEMAC is
			// then added and the XML rebuilt, so the digest never has to include itself.
			String packageMac = DigestUtil.digest(XmlWriter.toXml(params));

			params.put("PACKAGEMAC", packageMac);
			String requestXml = XmlWriter.toXml(params);
			List<BasicNameValuePair> nvps = new ArrayList<BasicNameValuePair>();
			// The complete XML is encrypted and sent as a single form field, requestParam.
			String encryptString = CipherUtil.encrypt(requestXml,
					DigestUtil.digest("dynamicode"));
			nvps.add(new BasicNameValuePair("requestParam", encryptString));
			try {
				Log.i("SPosSwipeCardTask", "dealing");
				// Tells the handler's owner that the request has started; it is sent before the
				// blocking HTTP call.
				Message msg = new Message();
				msg.obj = "dealing";
				handler.sendMessage(msg);

				// The path is the ServerConfig.url base plus the transaction code and ".tranm".
				HttpPost httpPost = new HttpPost(ServerConfig.url("http://203.0.113.20:8092/Vpm/")
						+ transCode + ".tranm");
				httpPost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
				HttpClient httpClient = new DefaultHttpClient();
				HttpResponse response = httpClient.execute(httpPost);

				if (response.getStatusLine().getStatusCode() == 200) {
					String responseXml = CipherUtil.decrypt(
							EntityUtils.toString(response.getEntity()),
							DigestUtil.digest("dynamicode"));

					SAXParserFactory factory = SAXParserFactory.newInstance();
					SAXParser parser = factory.newSAXParser();

					XMLReader reader = parser.getXMLReader();
					// External entities are switched off, and any that remain resolve to empty
					// text, so the reply cannot pull in outside content. A parser lacking these
					// features throws a SAXException, which is reported as a system error.
					reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
					reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

					// 不解析外部实体
					reader.setEntityResolver(new EntityResolver() {
						public InputSource resolveEntity(String publicId,
								String systemId) {
							return new InputSource(new StringReader(""));
						}
					});

					XmlMapHandler xmlHandler = new XmlMapHandler();

					reader.setContentHandler(xmlHandler);

					reader.parse(new InputSource(new StringReader(responseXml)));

					Map values = xmlHandler.getValues();

					// Only RSPCOD "00" counts as success; a missing code is treated as failure.
					String code = (String) values.get("RSPCOD");

					Log.i("SPosSwipeCardTask", "result = " + responseXml);
					if (code != null && code.equals("00")) {
						// Only the field for this code is kept: LOGNO for 1990052, BALINF for the
						// balance code 199071.
						if (transCode.equals("1990052")) {
							logNo = (String) values.get("LOGNO");
						} else if (transCode.equals("199071")) {// 余额查询 199071
																// 成功后返回帐户余额 BALINF
							balance = (String) values.get("BALINF");
						}
						result = null;

					} else {
						// RSPMSG, or null when it is absent, goes with the code to
						// resolveErrorMessage, and the string it returns becomes the result.
						if (values.containsKey("RSPMSG")) {
							result = (String) values.get("RSPMSG");
						} else {
							result = null;
						}
						result = resolveErrorMessage(code, result);
					}
				} else {
					// Any HTTP status other than 200 yields the server-error text.
					result = "服务器异常";
				}
			} catch (ClientProtocolException e) {
				Log.e("SPosSwipeCardTask", String.valueOf(e.getMessage()));
				result = "系统异常";
			} catch (IOException e) {
				Log.e("SPosSwipeCardTask", String.valueOf(e.getMessage()));
				result = "网络连接出错，请检查您的网络";
			} catch (ParserConfigurationException e) {
				Log.e("SPosSwipeCardTask", String.valueOf(e.getMessage()));
				result = "系统异常";
			} catch (SAXException e) {
				Log.e("SPosSwipeCardTask", String.valueOf(e.getMessage()));
				result = "系统异常";
			}
		}

		return result;
	}

}
