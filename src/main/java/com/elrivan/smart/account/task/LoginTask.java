/*
 * Runs a login request off the UI thread and reports the outcome on screen. onPreExecute shows a
 * progress dialog the user cannot cancel, and doInBackground calls requestLogin. requestLogin
 * signs, encrypts and posts the phone number and password, then decrypts and parses the reply; on
 * success it stores terminal data in AppState and copies a bundled database into app storage. It
 * returns null on success or a message otherwise. onPostExecute dismisses the dialog and either
 * shows that message or passes termType, written in the background step, to LoginActivity.
 */
package com.elrivan.smart.account.task;

import com.elrivan.smart.config.ServerConfig;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import com.elrivan.smart.base.BaseActivityTask;
import com.elrivan.smart.activity.name.LoginActivity;
import com.elrivan.smart.config.AppState;
import com.elrivan.smart.util.ResourceUtil;
import com.elrivan.smart.util.crypto.CipherUtil;
import com.elrivan.smart.util.crypto.DigestUtil;
import com.elrivan.smart.xml.XmlMapHandler;
import com.elrivan.smart.xml.XmlWriter;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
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
import org.xml.sax.SAXException;

public final class LoginTask extends BaseActivityTask {

	/**
	 * Created in onPreExecute and dismissed in onPostExecute, so it is null until onPreExecute has
	 * run.
	 */
	private ProgressDialog progressDialog = null;
	private Activity hostActivity = null;
	/**
	 * Sent as the TRANCODE field and also used as the last URL path segment, so the request goes
	 * to a path ending in 199002.tranm.
	 */
	private String transCode = "199002";
	private String phoneNumber = "";
	private String password = "";
	private String pcSim = "";
	/**
	 * Size in bytes of each chunk read while copying the bundled database.
	 */
	private final int bufferSize = 400000;
	/**
	 * Set from TERMTYPE only when the reply code is 00; otherwise it stays empty.
	 */
	private String termType = "";

	public LoginTask(Activity activity, String phoneNumber, String password) {
		super(activity);

		this.phoneNumber = phoneNumber;
		this.password = password;
		hostActivity = activity;
	}

	/**
	 * Returns null only when the server answers with RSPCOD 00, and a message in every other case.
	 * Each caught exception becomes a returned message instead of being thrown.
	 */
	private String requestLogin() {

		String errorMsg = null;
		// LinkedHashMap keeps insertion order, so the XML lists the fields in the order they are
		// put here and the digest is always taken over that fixed order.
		Map<String, String> paramsMap = new LinkedHashMap<String, String>();
		paramsMap.put("TRANCODE", transCode);
		paramsMap.put("PHONENUMBER", phoneNumber);
		paramsMap.put("PASSWORD", password);
		pcSim = "获取不到";
		paramsMap.put("PCSIM", pcSim);
		// The digest is taken before PACKAGEMAC is added, so it covers only the four fields above;
		// the second toXml call adds the digest as a fifth field.
		String signStr = XmlWriter.toXml(paramsMap);
		String source = DigestUtil.digest(signStr);
		paramsMap.put("PACKAGEMAC", source);
		String requestXml = XmlWriter.toXml(paramsMap);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The whole XML is encrypted with a key made by digesting a fixed string, and the same key
		// decrypts the reply below.
		String xml = CipherUtil.encrypt(requestXml, DigestUtil.digest("dynamicode"));
		params.add(new BasicNameValuePair("requestParam", xml));

		String cipherSample = "a814fd982946c998af0ba9da18e7db4a";
		CipherUtil.decrypt(cipherSample, DigestUtil.digest("dynamicode"));
		try {
			String requestUrl = ServerConfig.url("http://203.0.113.10:8092/Vpm/") + transCode + ".tranm";
			HttpPost httpRequest = new HttpPost(requestUrl);
			// The encrypted text is the only form field, requestParam, URL-encoded as UTF-8.
			HttpEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
			httpRequest.setEntity(entity);
			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			// Only status 200 is parsed; any other status returns the fixed server-error message
			// without reading the body.
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				String result = EntityUtils.toString(httpResponse.getEntity());
				result = CipherUtil.decrypt(result, DigestUtil.digest("dynamicode"));
				SAXParserFactory factory = SAXParserFactory.newInstance();
				// External general and parameter entities are switched off, so the parser does not
				// resolve entities declared outside the reply.
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				SAXParser saxParser = factory.newSAXParser();
				XmlMapHandler xmlMapHandler = new XmlMapHandler();
				saxParser.parse(new ByteArrayInputStream(result.getBytes()), xmlMapHandler);
				// XmlMapHandler gathers the reply into a map keyed by element name.
				Map<String, String> resultmap = xmlMapHandler.getValues();
				String PACKAGEMAC = resultmap.get("PACKAGEMAC");
				String RSPCOD = resultmap.get("RSPCOD");
				// The comparison starts from the literal, so a reply with no RSPCOD gives null
				// here and goes to the error branch instead of throwing.
				if ("00".equals(RSPCOD)) {
					termType = resultmap.get("TERMTYPE");
					AppState.termNo = resultmap.get("TERMNO");
					AppState.realNameStatus = resultmap.get("STATUS");
					AppState.loginContent = resultmap.get("CONTENT");

					// copy the bundled database on first login
					String pathString = hostActivity.getFilesDir() + File.separator + "aishua.db";
					File file = new File(pathString);
					// The copy runs only when the file is absent, so an existing database is kept
					// on later logins.
					if (!file.exists()) {
						InputStream inputStream = hostActivity.getResources().openRawResource(ResourceUtil.getResourceId(hostActivity, "raw", "aishua"));
						FileOutputStream outputStream = hostActivity.openFileOutput("aishua.db", Context.MODE_PRIVATE);
						int count;
						byte[] temp = new byte[bufferSize];
						// read returns -1 at end of stream, which ends the loop, and each pass
						// writes only the count bytes actually read.
						while ((count = inputStream.read(temp)) > 0) {
							outputStream.write(temp, 0, count);
						}
						outputStream.close();
						inputStream.close();
					}
				} else {
					String rspMsg = null;
					// rspMsg stays null when the reply has no RSPMSG, and resolveErrorMessage then
					// receives the code together with that null.
					if (resultmap.containsKey("RSPMSG")) {
						rspMsg = resultmap.get("RSPMSG");
					}
					errorMsg = resolveErrorMessage(RSPCOD, rspMsg);
				}
			} else {
				errorMsg = "服务器异常";
			}
		} catch (ClientProtocolException e) {
			Log.e("LoginAsyncTask", e.getMessage());
			errorMsg = e.getMessage();
		} catch (IOException e) {
			Log.e("LoginAsyncTask", e.getMessage());
			errorMsg = "网络连接出错，请检查您的网络";
		} catch (ParserConfigurationException e) {
			Log.e("LoginAsyncTask", e.getMessage());
			errorMsg = e.getMessage();
		} catch (SAXException e) {
			Log.e("LoginAsyncTask", e.getMessage());
			errorMsg = e.getMessage();
		}

		return errorMsg;

	}

	@Override
	protected Object doInBackground(Object... params) {
		return this.requestLogin();
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		progressDialog.dismiss();

		// A null result from requestLogin means the login succeeded.
		String errorMsg = (String) result;
		// On success hostActivity is cast to LoginActivity, so this task must be started from that
		// activity.
		if (errorMsg != null) {
			Toast.makeText(hostActivity, errorMsg, Toast.LENGTH_SHORT).show();
			Log.e("LoginAsyncTask", errorMsg);
		} else {
			((LoginActivity) hostActivity).savePosType(termType);
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		progressDialog = new ProgressDialog(hostActivity);
		progressDialog.setMessage("正在登陆...");
		// Because the dialog cannot be cancelled, it stays up until onPostExecute dismisses it.
		progressDialog.setCancelable(false);
		Window window = progressDialog.getWindow();
		android.view.WindowManager.LayoutParams lp = window.getAttributes();
		// An alpha of 0.5 draws the dialog window half transparent.
		lp.alpha = 0.5f;
		window.setAttributes(lp);
		progressDialog.show();
	}
}
