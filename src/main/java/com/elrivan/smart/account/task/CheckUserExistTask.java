/*
 * Checks with the server's 199016 transaction whether a phone number is registered; how the answer
 * is read depends on type. For "register", RSPCOD "00" passes and "01" means the number is already
 * taken. For "forget" it is the reverse: "01" passes and "00" means the number is not registered.
 * checkUserExist returns null when the check passes and error text otherwise. onPostExecute then
 * either starts GetVerCodeTask for the same number and type, or resets the screen's code button,
 * dismisses its dialog and toasts the error.
 */
package com.elrivan.smart.account.task;

import com.elrivan.smart.config.ServerConfig;
import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.elrivan.smart.async.GetVerCodeTask;
import com.elrivan.smart.base.BaseActivityTask;
import com.elrivan.smart.activity.name.ForgetPwdActivity;
import com.elrivan.smart.activity.name.RegisterActivity;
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

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * check whether the user already exists. if the check passes (register: not
 * registered yet, forget: already registered), request a verification code;
 * otherwise toast the error message
 */
public final class CheckUserExistTask extends BaseActivityTask {

	private String tranCode = "199016";
	private String phoneNumber;
	/**
	 * Expected to be "register" or "forget". It is dereferenced, so it must not be null. Any other
	 * value leaves result null on a 200 reply, and onPostExecute acts on neither branch.
	 */
	private String type;

	public CheckUserExistTask(Activity activity, String phoneNumber,
			String type) {
		super(activity);
		this.phoneNumber = phoneNumber;
		this.type = type;
	}

	private String checkUserExist() {
		String result = null;
		Map<String, String> map = new LinkedHashMap<String, String>();
		map.put("TRANCODE", tranCode);
		map.put("PHONENUMBER", phoneNumber);
		// PACKAGEMAC is the digest of the XML holding TRANCODE and then PHONENUMBER. The map is
		// serialized again afterwards with the digest appended last.
		map.put("PACKAGEMAC", DigestUtil.digest(XmlWriter.toXml(map)));
		String xml = XmlWriter.toXml(map);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The same digest-derived key encrypts this request and decrypts the reply below.
		String requestParam = CipherUtil.encrypt(xml,
				DigestUtil.digest("dynamicode"));
		params.add(new BasicNameValuePair("requestParam", requestParam));
		try {
			HttpPost request = new HttpPost(ServerConfig.url("http://203.0.113.20:8092/Vpm/") + tranCode
					+ ".tranm");
			request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse response = new DefaultHttpClient().execute(request);
			if (response.getStatusLine().getStatusCode() == 200) {
				String res = CipherUtil.decrypt(
						EntityUtils.toString(response.getEntity()),
						DigestUtil.digest("dynamicode"));
				SAXParserFactory factory = SAXParserFactory.newInstance();
				SAXParser parser = factory.newSAXParser();
				XMLReader reader = parser.getXMLReader();
				reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				XmlMapHandler handler = new XmlMapHandler();
				reader.setContentHandler(handler);
				reader.parse(new InputSource(new StringReader(res)));
				Map<String, String> resultMap = handler.getValues();
				String rspcod = resultMap.get("RSPCOD");
				if (type.equals("register")) {
					// Empty branch: for register, "00" is the passing case, so result stays null.
					if ("00".equals(rspcod)) {

					} else if ("01".equals(rspcod)) {
						result = "该手机号已注册";
					} else {
						String msg = null;
						if (resultMap.containsKey("RSPMSG"))
							msg = resultMap.get("RSPMSG");
						result = resolveErrorMessage(rspcod, msg);
					}
				} else if (type.equals("forget")) {
					// For forget, "00" is the failure case and gets a fixed not-registered message
					// rather than resolveErrorMessage.
					if ("00".equals(rspcod)) {
						result = "该手机还未注册";
					} else if ("01".equals(rspcod)) {

					} else {
						String msg = null;
						if (resultMap.containsKey("RSPMSG"))
							msg = resultMap.get("RSPMSG");
						result = resolveErrorMessage(rspcod, msg);
					}
				}
			} else
				result = "服务器异常";
		} catch (ClientProtocolException e) {
			Log.e("CheckUserExistAsyncTask", e.getMessage());
			result = e.getMessage();
		} catch (IOException e) {
			Log.e("CheckUserExistAsyncTask", e.getMessage());
			result = "网络连接出错，请检查您的网络";
		} catch (ParserConfigurationException e) {
			// These two parser catches set the message without logging it; the text still reaches
			// the toast in onPostExecute.
			result = e.getMessage();
		} catch (SAXException e) {
			result = e.getMessage();
		}
		return result;
	}

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected final Object doInBackground(Object... params) {
		return checkUserExist();
	}

	@Override
	protected final void onPostExecute(Object result) {
		String res = (String) result;
		super.onPostExecute(res);
		// On failure, activity is cast to RegisterActivity for "register" and to ForgetPwdActivity
		// for "forget", so the activity passed in must match type.
		if (type.equals("register")) {
			// Null means the check passed. This task dismisses no dialog here; it only starts the
			// verification-code request for the same number.
			if (res == null)
				new GetVerCodeTask(activity, phoneNumber, "register")
						.execute();
			else {
				((RegisterActivity) activity).resetVerCodeButton();
				((RegisterActivity) activity).progressDialog.dismiss();
				Toast.makeText(activity, res, Toast.LENGTH_SHORT).show();
				Log.e("CheckUserExistAsyncTask", res);
			}
		} else if (type.equals("forget")) {
			// Same as above for the forget flow, with "forget" passed to GetVerCodeTask.
			if (res == null)
				new GetVerCodeTask(activity, phoneNumber, "forget").execute();
			else {
				((ForgetPwdActivity) activity).resetCodeButton();
				((ForgetPwdActivity) activity).progressDialog.dismiss();
				Toast.makeText(activity, res, Toast.LENGTH_SHORT).show();
				Log.e("CheckUserExistAsyncTask", res);
			}
		}
	}
}
