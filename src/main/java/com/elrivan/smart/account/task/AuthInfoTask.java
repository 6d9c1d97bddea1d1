/*
 * Sends a caller-prepared request parameter to the server's P77025 transaction. On an accepted
 * reply it opens the next authentication screen; otherwise it shows the error as a toast.
 * requestAuthInfo does the network call, decrypts and parses the XML reply, and reduces it to one
 * string: null for success, error text otherwise. doInBackground returns that string, and
 * onPostExecute branches on it after dismissing the progress dialog owned by AuthInfoActivity2.
 */
package com.elrivan.smart.account.task;

import com.elrivan.smart.config.ServerConfig;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.elrivan.smart.base.BaseActivityTask;
import com.elrivan.smart.activity.name.AuthInfoActivity2;
import com.elrivan.smart.activity.name.AuthInfoActivity3;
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
 * if authentication is success, open next activity
 * if not success,toast the messages respectively
 */
public final class AuthInfoTask extends BaseActivityTask {

	/**
	 * Selects the endpoint: the request URL is ServerConfig.url(...) followed by this code and
	 * ".tranm", for example ending in "P77025.tranm".
	 */
	private String tranCode = "P77025";
	/**
	 * Posted exactly as given. Unlike the other tasks, this one builds and encrypts no XML itself,
	 * so the caller must pass the finished value.
	 */
	private String requestParam;
	private String terminalType;
	private AuthInfoActivity2 authInfoActivity;

	public AuthInfoTask(AuthInfoActivity2 authInfoActivity, String requestParam) {
		super(authInfoActivity);
		this.authInfoActivity = authInfoActivity;
		this.requestParam = requestParam;
	}

	/**
	 * Returns null only when RSPCOD is "00". An HTTP status other than 200, any other RSPCOD, or a
	 * caught exception each produce a message string instead.
	 */
	private String requestAuthInfo() {
		String result = null;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("requestParam", requestParam));
		try {
			HttpPost request = new HttpPost(ServerConfig.url("http://203.0.113.20:8092/Vpm/") + tranCode
					+ ".tranm");
			request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse response = new DefaultHttpClient().execute(request);
			if (response.getStatusLine().getStatusCode() == 200) {
				// The body is decrypted with the same digest-derived key the other tasks use
				// before it is parsed as XML.
				String res = CipherUtil.decrypt(
						EntityUtils.toString(response.getEntity()),
						DigestUtil.digest("dynamicode"));
				SAXParserFactory factory = SAXParserFactory.newInstance();
				SAXParser parser = factory.newSAXParser();
				XMLReader reader = parser.getXMLReader();
				// Turning off both external-entity features keeps the parser from pulling entity
				// content from outside the reply string.
				reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				XmlMapHandler handler = new XmlMapHandler();
				reader.setContentHandler(handler);
				reader.parse(new InputSource(new StringReader(res)));
				Map<String, String> map = handler.getValues();
				String rspcod = map.get("RSPCOD");
				if ("00".equals(rspcod)) {
					terminalType = map.get("TERMTYPE");
				} else {
					// RSPMSG is optional; when it is absent, resolveErrorMessage receives null for
					// the message.
					String msg = null;
					if (map.containsKey("RSPMSG"))
						msg = map.get("RSPMSG");
					result = resolveErrorMessage(rspcod, msg);
				}
			} else {
				result = "服务器异常";
			}
		} catch (ClientProtocolException e) {
			Log.e("AuthInfoAsyncTask", e.getMessage());
			result = e.getMessage();
		} catch (IOException e) {
			Log.e("AuthInfoAsyncTask", e.getMessage());
			result = "网络连接出错，请检查您的网络";
		} catch (ParserConfigurationException e) {
			Log.e("AuthInfoAsyncTask", e.getMessage());
			result = e.getMessage();
		} catch (SAXException e) {
			Log.e("AuthInfoAsyncTask", e.getMessage());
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
		return requestAuthInfo();
	}

	@Override
	protected final void onPostExecute(Object result) {
		String res = (String) result;
		super.onPostExecute(res);
		// The dialog belongs to the activity and this task's onPreExecute creates none, so it must
		// already be non-null when this runs.
		authInfoActivity.progressDialog.dismiss();
		if (res != null) {
			Toast.makeText(activity, res, Toast.LENGTH_SHORT).show();
			Log.e("AuthInfoAsyncTask", res);
		} else {
			// Started for a result with request code 1, so the answer returns to authInfoActivity.
			Intent intent = new Intent();
			intent.setClass(authInfoActivity, AuthInfoActivity3.class);
			authInfoActivity.startActivityForResult(intent, 1);
		}
	}
}
