/*
 * Fetches the merchant's account details for the logged-in phone number and shows them on
 * whichever screen asked. requestVendorInfo signs and encrypts a two-field request, then decrypts
 * and parses the reply. On code 00 it stores the merchant fields in this task and updates AppState
 * and the application tag. onPostExecute then shows any error message, or uses the target string
 * to choose a screen and cast hostActivity to it. The fields are written in the background step
 * and read only afterwards, in onPostExecute.
 */
package com.elrivan.smart.account.task;

import com.elrivan.smart.config.ServerConfig;
import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.elrivan.smart.MyApplication;
import com.elrivan.smart.base.BaseActivityTask;
import com.elrivan.smart.activity.BmHomeActivity;
import com.elrivan.smart.activity.MyAccountActivity;
import com.elrivan.smart.activity.VendorActivity;
import com.elrivan.smart.config.AppState;
import com.elrivan.smart.util.UserSession;
import com.elrivan.smart.util.crypto.CipherUtil;
import com.elrivan.smart.util.crypto.DigestUtil;
import com.elrivan.smart.xml.XmlMapHandler;
import com.elrivan.smart.xml.XmlWriter;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public final class VendorInfoTask extends BaseActivityTask {

	private Activity hostActivity;
	/**
	 * This field and the next four stay null unless the reply code is 00, and each one also stays
	 * null if its element is missing from the reply.
	 */
	private String merchantName;
	private String accountNo;
	private String accountName;
	private String openBank;
	private String cashBalance;
	/**
	 * Chooses which screen onPostExecute updates. It must be non-null and is matched exactly
	 * against three activity names; any other value updates nothing.
	 */
	private String target;

	private String transCode = "199022";

	public VendorInfoTask(Activity activity, String target) {
		super(activity);

		this.hostActivity = activity;
		this.target = target;
	}

	private String requestVendorInfo() {

		String errorMsg = null;
		// The phone number comes from the shared UserSession, not from the caller.
		String phoneNumber = UserSession.getInstance().getPhoneNumber();

		Map<String, String> paramsMap = new LinkedHashMap<String, String>();
		paramsMap.put("TRANCODE", transCode);
		paramsMap.put("PHONENUMBER", phoneNumber);
		// The digest covers TRANCODE and PHONENUMBER in that order and is added as PACKAGEMAC
		// before the final XML is built and encrypted.
		String signStr = XmlWriter.toXml(paramsMap);
		String source = DigestUtil.digest(signStr);
		paramsMap.put("PACKAGEMAC", source);
		String requestXml = XmlWriter.toXml(paramsMap);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		String xml = CipherUtil.encrypt(requestXml, DigestUtil.digest("dynamicode"));
		params.add(new BasicNameValuePair("requestParam", xml));
		try {
			// Because transCode is appended to the base URL, the request goes to a path ending in
			// 199022.tranm.
			String requestUrl = ServerConfig.url("http://203.0.113.10:8092/Vpm/") + transCode + ".tranm";
			HttpPost httpRequest = new HttpPost(requestUrl);
			HttpEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
			httpRequest.setEntity(entity);
			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			// Any status other than 200 returns the fixed server-error message without reading the
			// body.
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				String result = EntityUtils.toString(httpResponse.getEntity());
				result = CipherUtil.decrypt(result, DigestUtil.digest("dynamicode"));

				SAXParserFactory factory = SAXParserFactory.newInstance();
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				SAXParser parser = factory.newSAXParser();
				XMLReader reader = parser.getXMLReader();
				XmlMapHandler Handler = new XmlMapHandler();
				reader.setContentHandler(Handler);
				// The SAX features above stop external entities from being resolved, and the
				// handler collects each element's text into resultmap.
				reader.parse(new InputSource(new StringReader(result)));
				Map<String, String> resultmap = Handler.getValues();
				String RSPCOD = resultmap.get("RSPCOD");
				// Starting the comparison from the literal means a missing RSPCOD falls into the
				// error branch instead of throwing.
				if ("00".equals(RSPCOD)) {
					merchantName = resultmap.get("MERNAM");
					accountNo = resultmap.get("ACTNO");
					accountName = resultmap.get("ACTNAM");
					openBank = resultmap.get("OPNBNK");
					cashBalance = resultmap.get("CASH_AC_BAL");
					// accountName, which may be null, is passed to the application-wide tag.
					MyApplication.setTag(accountName);
					AppState.realNameStatus = resultmap.get("STATUS");
					// SUPERSTATUS is stored twice, so authCode and superAuthStatus hold the same
					// value after this.
					AppState.authCode = resultmap.get("SUPERSTATUS");
					AppState.superAuthStatus = AppState.authCode;
				} else {
					String rspMsg = null;
					if (resultmap.containsKey("RSPMSG")) {
						rspMsg = resultmap.get("RSPMSG");
					}
					// rspMsg is null when RSPMSG is absent, and resolveErrorMessage receives the
					// code with that null.
					errorMsg = resolveErrorMessage(RSPCOD, rspMsg);
				}
			} else {
				errorMsg = "服务器异常";
			}
		} catch (ClientProtocolException e) {
			Log.e("InfoOfVendorAsyncTask", e.getMessage());
			errorMsg = e.getMessage();
		} catch (IOException e) {
			Log.e("InfoOfVendorAsyncTask", e.getMessage());
			errorMsg = "网络连接出错，请检查您的网络";
		} catch (ParserConfigurationException e) {
			Log.e("InfoOfVendorAsyncTask", e.getMessage());
			errorMsg = e.getMessage();
		} catch (SAXException e) {
			Log.e("InfoOfVendorAsyncTask", e.getMessage());
			errorMsg = e.getMessage();
		}

		return errorMsg;

	}

	@Override
	protected Object doInBackground(Object... params) {
		return this.requestVendorInfo();
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);

		// A null result means the reply code was 00 and the fields above are filled.
		String errorMsg = (String) result;
		if (errorMsg != null) {
			Toast.makeText(hostActivity, errorMsg, Toast.LENGTH_SHORT).show();
			Log.e("InfoOfVendorAsyncTask", errorMsg);
		} else {
			// Each branch casts hostActivity to the activity it names, so target must match the
			// activity's real type or the cast throws.
			if (target.equals("vendorActivity")) {
				VendorActivity vendorActivity = ((VendorActivity) hostActivity);
				vendorActivity.updateStatusTexts();
				// A null or empty balance hides the balance row; otherwise the amount is wrapped
				// with ￥ and 元, so 12.50 shows as ￥12.50元.
				if (cashBalance == null || cashBalance.equals("")) {
					vendorActivity.balanceLayout.setVisibility(View.GONE);
				} else {
					vendorActivity.myBalanceTxt.setText("￥" + cashBalance + "元");
				}
				// Status 6 or 3 colors the auth text red, and any other status colors it black.
				// realNameStatus must be non-null here, because equals is called on it.
				if (AppState.realNameStatus.equals("6") || AppState.realNameStatus.equals("3")) {
					vendorActivity.authTxt.setTextColor(Color.RED);
				} else {
					vendorActivity.authTxt.setTextColor(Color.BLACK);
				}
			} else if (target.equals("BmHomeActivity")) {
				((BmHomeActivity) hostActivity).setShopName(accountName);
			} else if (target.equals("MyAccountActivity")) {
				((MyAccountActivity) hostActivity).showAccountInfo(merchantName, accountNo, accountName, openBank);
			}
		}
	}
}
