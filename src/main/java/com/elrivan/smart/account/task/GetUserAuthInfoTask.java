/*
 * Fetches the signed-in phone number's verification record from a server in the background and
 * stores it in static app state. onPreExecute shows a non-cancellable dialog, doInBackground runs
 * requestAuthInfo, and onPostExecute dismisses the dialog and either shows the returned error text
 * or has the activity reload. requestAuthInfo signs, encrypts and posts the request, decrypts and
 * parses the XML answer, and fills AppState.realNameStatus and MerchantInfo's static fields, which
 * the activity's reload then follows.
 */
package com.elrivan.smart.account.task;

import com.elrivan.smart.config.ServerConfig;
import android.app.ProgressDialog;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import com.elrivan.smart.base.BaseActivityTask;
import com.elrivan.smart.activity.name.AuthInfoActivity1;
import com.elrivan.smart.config.AppState;
import com.elrivan.smart.data.model.MerchantInfo;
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

public final class GetUserAuthInfoTask extends BaseActivityTask {

	/**
	 * Made in onPreExecute and dismissed in onPostExecute, so the two must run in that order.
	 */
	private ProgressDialog progressDialog;
	private AuthInfoActivity1 authInfoActivity;
	/**
	 * Goes both into the request body and into the URL path.
	 */
	private String transCode = "P77023";

	public GetUserAuthInfoTask(AuthInfoActivity1 activity) {
		super(activity);
		this.authInfoActivity = activity;
	}

	/**
	 * Returns null on success and the text to show otherwise; every failure path sets errorMsg
	 * instead of throwing.
	 */
	private String requestAuthInfo() {

		String errorMsg = null;
		String phoneNumber = UserSession.getInstance().getPhoneNumber();

		// A LinkedHashMap keeps insertion order, so the two fields appear in the same order in the
		// XML that is digested and in the one that is sent.
		Map<String, String> paramsMap = new LinkedHashMap<String, String>();
		paramsMap.put("TRANCODE", transCode);
		paramsMap.put("PHONENUMBER", phoneNumber);
		String signStr = XmlWriter.toXml(paramsMap);
		String source = DigestUtil.digest(signStr);
		// The digest covers only the two fields; the XML is then rebuilt with PACKAGEMAC as its
		// last element.
		paramsMap.put("PACKAGEMAC", source);
		String requestXml = XmlWriter.toXml(paramsMap);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The key is the digest of a fixed string; the same key decrypts the answer below.
		String xml = CipherUtil.encrypt(requestXml, DigestUtil.digest("dynamicode"));
		params.add(new BasicNameValuePair("requestParam", xml));
		try {
			// The base address comes from ServerConfig.url and the path ends in the code, as in
			// "P77023.tranm".
			String requestUrl = ServerConfig.url("http://203.0.113.10:8092/Vpm/") + transCode + ".tranm";
			HttpPost httpRequest = new HttpPost(requestUrl);
			HttpEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
			httpRequest.setEntity(entity);
			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			// Any status but 200 gives the fixed server message without reading the body.
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				String result = EntityUtils.toString(httpResponse.getEntity());
				result = CipherUtil.decrypt(result, DigestUtil.digest("dynamicode"));
				SAXParserFactory factory = SAXParserFactory.newInstance();
				// Both entity features are off, so the parser does not fetch external entities
				// that the decrypted answer names.
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				SAXParser parser = factory.newSAXParser();
				XMLReader reader = parser.getXMLReader();
				XmlMapHandler Handler = new XmlMapHandler();
				reader.setContentHandler(Handler);
				reader.parse(new InputSource(new StringReader(result)));
				// RSPCOD "00" means success; any other code becomes an error text.
				Map<String, String> resultmap = Handler.getValues();
				String RSPCOD = resultmap.get("RSPCOD");
				Log.i("GetUserAuthInfoAsyncTask", "resultmap" + resultmap.toString());
				if ("00".equals(RSPCOD)) {
					// STATUS is stored whatever it is; "0", "2", "3", "5" and "7" fill the
					// merchant fields, with "3" and "7" leaving them editable, so "2" gives
					// hasAuthInfo true and editable false, while any other value, such as "1",
					// clears MerchantInfo and makes it editable.
					AppState.realNameStatus = resultmap.get("STATUS");
					// only these statuses carry the merchant details
					if (AppState.realNameStatus.equals("0") || AppState.realNameStatus.equals("2") || AppState.realNameStatus.equals("5") || AppState.realNameStatus.equals("7") || AppState.realNameStatus.equals("3")) {
						MerchantInfo.hasAuthInfo = true;
						MerchantInfo.editable = false;
						if (AppState.realNameStatus.equals("3") || AppState.realNameStatus.equals("7")) {
							MerchantInfo.editable = true;
						}
						MerchantInfo.merName = resultmap.get("MERCNAM");
						MerchantInfo.accountName = resultmap.get("ACTNAM");
						// ACTNAM fills both the account name and the user name.
						MerchantInfo.userName = resultmap.get("ACTNAM");
						MerchantInfo.merScope = resultmap.get("SCOBUS");
						MerchantInfo.merAddr = resultmap.get("ADDRESS");
						MerchantInfo.bankName = resultmap.get("BIGBANKNAM");
						MerchantInfo.bankCode = resultmap.get("BIGBANKCOD");
						MerchantInfo.branchBankName = resultmap.get("OPNBNK");
						MerchantInfo.cardNo = resultmap.get("ACTNO");
						MerchantInfo.idNumber = resultmap.get("CORPORATEIDENTITY");
						MerchantInfo.termId = resultmap.get("TERMNO");
						MerchantInfo.cityCode = resultmap.get("BANKAREA");
						MerchantInfo.provinceCode = resultmap.get("PROCOD");
					} else {
						MerchantInfo.hasAuthInfo = false;
						MerchantInfo.editable = true;
						MerchantInfo.reset();
					}
				} else {
					// RSPMSG is optional; resolveErrorMessage gets null when the answer lacks it.
					String rspMsg = null;
					if (resultmap.containsKey("RSPMSG")) {
						rspMsg = resultmap.get("RSPMSG");
					}
					errorMsg = resolveErrorMessage(RSPCOD, rspMsg);
				}
			} else {
				errorMsg = "服务器异常";
			}
		} catch (ClientProtocolException e) {
			Log.e("GetUserAuthInfoAsyncTask", e.getMessage());
			errorMsg = e.getMessage();
		} catch (IOException e) {
			Log.e("GetUserAuthInfoAsyncTask", e.getMessage());
			errorMsg = "网络连接出错，请检查您的网络";
		} catch (ParserConfigurationException e) {
			Log.e("GetUserAuthInfoAsyncTask", e.getMessage());
			errorMsg = e.getMessage();
		} catch (SAXException e) {
			Log.e("GetUserAuthInfoAsyncTask", e.getMessage());
			errorMsg = e.getMessage();
		}

		return errorMsg;

	}

	@Override
	protected Object doInBackground(Object... params) {
		return this.requestAuthInfo();
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		// Dismissed before branching, so the dialog closes on success and on failure alike.
		progressDialog.dismiss();

		String errorMsg = (String) result;
		// Null means the fields are stored, so the activity reloads from them.
		if (errorMsg != null) {
			Toast.makeText(activity, errorMsg, Toast.LENGTH_SHORT).show();
			Log.e("GetUserAuthInfoAsyncTask", errorMsg);
		} else {
			authInfoActivity.loadSavedInfo();
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		progressDialog = new ProgressDialog(activity);
		progressDialog.setMessage("请稍后...");
		// Not cancellable: the user waits until onPostExecute dismisses it.
		progressDialog.setCancelable(false);
		Window window = progressDialog.getWindow();
		android.view.WindowManager.LayoutParams lp = window.getAttributes();
		// Only the dialog window's alpha changes, to half transparent.
		lp.alpha = 0.5f;
		window.setAttributes(lp);
		progressDialog.show();
	}
}
