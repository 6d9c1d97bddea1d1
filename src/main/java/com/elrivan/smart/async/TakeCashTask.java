/*
 * Submits a cash withdrawal for the phone number in UserSession as transaction 199025. The request
 * carries the amount, the pay type, the password and today's date. onPreExecute shows a dialog
 * that cannot be cancelled, and submitTakeCash signs, encrypts and posts the fields, then decodes
 * the reply into null or an error message. successMessage carries the server's RSPMSG from the
 * background step to onPostExecute. There, a null result calls TakeCashActivity2.finishWithResult
 * and then toasts that message; any string result is toasted as an error.
 */
package com.elrivan.smart.async;

import com.elrivan.smart.config.ServerConfig;
import android.app.Activity;
import android.app.ProgressDialog;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.elrivan.smart.activity.TakeCashActivity2;
import com.elrivan.smart.base.BaseActivityTask;
import com.elrivan.smart.util.UserSession;
import com.elrivan.smart.util.crypto.CipherUtil;
import com.elrivan.smart.util.crypto.DigestUtil;
import com.elrivan.smart.xml.XmlMapHandler;
import com.elrivan.smart.xml.XmlWriter;

import java.io.IOException;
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
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public final class TakeCashTask extends BaseActivityTask {
	private String transCode = "199025";

	/**
	 * Created in onPreExecute and dismissed in onPostExecute.
	 */
	private ProgressDialog progressDialog;

	/**
	 * Passed through unchanged as PAYAMT; no parsing or range check happens here.
	 */
	private String amount;

	private String payType;

	/**
	 * Sent as the PASSWORD field inside the encrypted XML and covered by the MAC.
	 */
	private String password;

	/**
	 * Set only on success from RSPMSG, so it can be null when the reply has no message. It is read
	 * in onPostExecute.
	 */
	private String successMessage;

	public TakeCashTask(Activity activity,
				String amount, String payType, String password) {
		super(activity);

		this.amount = amount;
		this.payType = payType;
		this.password = password;
	}

	private String submitTakeCash() {
		String msg = null;

		Map map = new LinkedHashMap();
		map.put("TRANCODE", transCode);
		map.put("PHONENUMBER", UserSession.getInstance().getPhoneNumber());
		map.put("PAYAMT", amount);
		map.put("PAYTYPE", payType);
		map.put("PASSWORD", password);

		// PAYDATE is eight digits, year then month then day, in the device's default time zone. It
		// is computed once, so both serializations carry the same value.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
		map.put("PAYDATE", formatter.format(new Date()));

		// The MAC digests the XML of all six fields in insertion order, taken before PACKAGEMAC is
		// appended last.
		String packageMac = DigestUtil.digest(XmlWriter.toXml(map));

		map.put("PACKAGEMAC", packageMac);

		String xmlstr = XmlWriter.toXml(map);
		List nvps = new ArrayList();

		// The XML, MAC included, is encrypted under a key made by digesting a fixed seed string
		// and posted as requestParam.
		nvps.add(new BasicNameValuePair("requestParam", CipherUtil.encrypt(
				xmlstr, DigestUtil.digest("REPLACE_WITH_KEY_SEED"))));
		try {
			HttpPost httpPost = new HttpPost(ServerConfig.url("http://203.0.113.10:8092/Vpm/") + transCode + ".tranm");
			httpPost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));

			DefaultHttpClient httpClient = new DefaultHttpClient();

			HttpResponse httpResponse = httpClient.execute(httpPost);
			int statusCode = httpResponse.getStatusLine().getStatusCode();
			// Non-200 statuses give the fixed server-error text without reading the body.
			if (statusCode == 200) {
				String responseString = CipherUtil.decrypt(EntityUtils.toString(httpResponse.getEntity()),
						DigestUtil.digest("REPLACE_WITH_KEY_SEED"));

				SAXParserFactory factory = SAXParserFactory.newInstance();
				SAXParser parser = factory.newSAXParser();
				XMLReader xmlReader = parser.getXMLReader();
				xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

				XmlMapHandler handler = new XmlMapHandler();
				xmlReader.setContentHandler(handler);
				InputSource inputSource = new InputSource(new StringReader(responseString));
				xmlReader.parse(inputSource);

				Map returnMap = handler.getValues();
				String rspCod = (String) returnMap.get("RSPCOD");
				// On success the server's RSPMSG is kept as the text for the success toast, and
				// null is returned.
				if ("00".equals(rspCod)) {
					successMessage = (String) returnMap.get("RSPMSG");
					msg = null;
				} else {
					// map.get yields null when RSPMSG is absent, so resolveErrorMessage can
					// receive a null message.
					msg = resolveErrorMessage(rspCod, (String) returnMap.get("RSPMSG"));
				}
			} else {
				msg = "服务器异常";
			}
		} catch (ClientProtocolException e) {
			msg = e.getMessage();
			Log.e("TakeCashAsyncTask2", msg);
		} catch (IOException e) {
			msg = "网络连接出错，请检查您的网络";
			Log.e("TakeCashAsyncTask2", e.getMessage());
		} catch (ParserConfigurationException e) {
			msg = e.getMessage();
			Log.e("TakeCashAsyncTask2", msg);
		} catch (SAXException e) {
			msg = e.getMessage();
			Log.e("TakeCashAsyncTask2", msg);
		}

		return msg;
	}

	@Override
	protected Object doInBackground(Object... params) {
		return submitTakeCash();
	}

	@Override
	protected void onPostExecute(Object result) {
		String msg = (String) result;
		super.onPostExecute(msg);

		progressDialog.dismiss();

		// The success branch casts activity to TakeCashActivity2 and calls finishWithResult, then
		// shows successMessage as a toast.
		if (msg != null) {
			Toast.makeText(activity, msg,
					Toast.LENGTH_SHORT).show();
			Log.e("TakeCashAsyncTask2", msg);
		} else {
			((TakeCashActivity2) activity).finishWithResult();
			Toast.makeText(activity, successMessage, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		// The dialog is half transparent through an alpha of 0.5 and cannot be cancelled while the
		// request runs.
		progressDialog = new ProgressDialog(activity);
		progressDialog.setMessage("请稍候...");
		progressDialog.setCancelable(false);
		Window window = progressDialog.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.alpha = 0.5f;
		window.setAttributes(params);
		progressDialog.show();
	}
}
