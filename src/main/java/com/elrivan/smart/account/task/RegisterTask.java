/*
 * Posts a registration request off the UI thread and reports the result on the registration
 * screen. requestParam comes from the caller ready to send and is posted unchanged as the only
 * form field. requestRegister decrypts and parses the reply and returns null on code 00, or a
 * message otherwise. onPostExecute dismisses the progress dialog that RegisterActivity holds, then
 * either shows the message or shows a success toast and closes the activity. onPreExecute adds
 * nothing, so the activity must create its progressDialog before this task runs.
 */
package com.elrivan.smart.account.task;

import com.elrivan.smart.config.ServerConfig;
import android.util.Log;
import android.widget.Toast;

import com.elrivan.smart.base.BaseActivityTask;
import com.elrivan.smart.activity.name.RegisterActivity;
import com.elrivan.smart.util.crypto.CipherUtil;
import com.elrivan.smart.util.crypto.DigestUtil;
import com.elrivan.smart.xml.XmlMapHandler;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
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

public final class RegisterTask extends BaseActivityTask {

	private RegisterActivity registerActivity;
	/**
	 * Used only to build the URL path, which ends in 199001.tranm; the request body comes whole
	 * from the caller.
	 */
	private String transCode = "199001";
	/**
	 * Posted exactly as given, because this class applies no signing or encryption to it.
	 */
	private String requestParam;

	public RegisterTask(RegisterActivity activity, String requestParam) {
		super(activity);

		this.registerActivity = activity;
		this.requestParam = requestParam;
	}

	/**
	 * Returns null when the reply code is 00 and a message in every other case, including caught
	 * exceptions.
	 */
	private String requestRegister() {

		String errorMsg = null;

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("requestParam", requestParam));
		try {
			String requestUrl = ServerConfig.url("http://203.0.113.10:8092/Vpm/") + transCode + ".tranm";
			HttpPost httpRequest = new HttpPost(requestUrl);
			HttpEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
			httpRequest.setEntity(entity);
			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				String result = EntityUtils.toString(httpResponse.getEntity());
				// The reply is decrypted with the same digest-derived key that LoginTask and
				// VendorInfoTask use.
				result = CipherUtil.decrypt(result, DigestUtil.digest("dynamicode"));
				SAXParserFactory factory = SAXParserFactory.newInstance();
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				SAXParser parser = factory.newSAXParser();
				XMLReader reader = parser.getXMLReader();
				XmlMapHandler Handler = new XmlMapHandler();
				reader.setContentHandler(Handler);
				// The XMLReader reads the decrypted text through a StringReader, so it is parsed
				// as characters with no byte conversion.
				reader.parse(new InputSource(new StringReader(result)));
				Map<String, String> resultmap = Handler.getValues();
				String RSPCOD = resultmap.get("RSPCOD");
				// A successful registration needs no data from the reply, so errorMsg stays null.
				if ("00".equals(RSPCOD)) {
				} else {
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
			Log.e("RegisterAsyncTask", e.getMessage());
			errorMsg = e.getMessage();
		} catch (IOException e) {
			Log.e("RegisterAsyncTask", e.getMessage());
			errorMsg = "网络连接出错，请检查您的网络";
		} catch (ParserConfigurationException e) {
			Log.e("RegisterAsyncTask", e.getMessage());
			errorMsg = e.getMessage();
		} catch (SAXException e) {
			Log.e("RegisterAsyncTask", e.getMessage());
			errorMsg = e.getMessage();
		}

		return errorMsg;

	}

	@Override
	protected Object doInBackground(Object... params) {
		return this.requestRegister();
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		// The dialog belongs to RegisterActivity and must be non-null here, because this task
		// never creates it.
		registerActivity.progressDialog.dismiss();

		String errorMsg = (String) result;
		// On an error the message is shown and logged, and the activity stays open.
		if (errorMsg != null) {
			Toast.makeText(activity, errorMsg, Toast.LENGTH_SHORT).show();
			Log.e("RegisterAsyncTask", errorMsg);
		} else {
			Toast.makeText(registerActivity, "恭喜您，注册成功!", Toast.LENGTH_SHORT).show();
			// finish closes the registration screen, and only after a successful reply.
			registerActivity.finish();
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
}
