/*
 * Asks the server for the newest app version in the background and hands the result to an
 * UpdateManager. The constructor reads a company-name string resource. requestVersion, run from
 * doInBackground, builds a request map, signs it with a digest, encrypts it and posts it, then
 * decrypts the XML reply and parses it into a map. A reply code of 00 fills the UpdateManager's
 * version fields, and any other outcome becomes a message string. onPostExecute, on the UI thread,
 * shows that message as a toast or, when it is null, calls handleVersionInfo, so the fields are
 * always set before that call.
 */
package com.elrivan.smart.async;

import com.elrivan.smart.config.ServerConfig;
import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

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
import org.apache.http.HttpStatus;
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

import com.elrivan.smart.base.BaseActivityTask;
import com.elrivan.smart.util.ResourceUtil;
import com.elrivan.smart.util.UpdateManager;
import com.elrivan.smart.util.crypto.CipherUtil;
import com.elrivan.smart.util.crypto.DigestUtil;
import com.elrivan.smart.xml.XmlMapHandler;
import com.elrivan.smart.xml.XmlWriter;

/**
 * 检测版本更新AsyncTask
 * 
 */
public final class CheckVersionTask extends BaseActivityTask {

	/**
	 * Transaction code sent as TRANCODE and also used as the last path segment of the endpoint,
	 * giving a path ending in 199015.tranm.
	 */
	private String transCode = "199015";

	private String versionCode;

	private UpdateManager updateManager;
	
	private String companyName ;
	private Activity hostActivity;
	public CheckVersionTask(Activity activity, String versionCode,
			UpdateManager updateManager) {
		super(activity);
		this.hostActivity = activity;
		this.versionCode = versionCode;
		this.updateManager = updateManager;
		// Resolved by name through ResourceUtil on the constructing thread, so the background
		// request only reads the stored string.
		companyName = hostActivity.getString(ResourceUtil.getResourceId(hostActivity, "string", "checkVerName"));
	}

	/**
	 * 请求最新版本信息
	 * 
	 * @return String,返回null表示请求成功,否则返回错误提示信息
	 */
	private String requestVersion() {

		// Stays null unless a branch below sets it; null is what onPostExecute treats as success.
		String errorMessage = null;
		// A LinkedHashMap keeps insertion order, so the serialized XML lists fields in the order
		// they are put, with PACKAGEMAC last.
		Map<String, String> requestXmlParams = new LinkedHashMap<String, String>();
		requestXmlParams.put("TRANCODE", transCode);
		requestXmlParams.put("PHONETYPE", "ANDROID");
		requestXmlParams.put("COMPANYNAME", companyName);
		requestXmlParams.put("VERSIONCODE", versionCode);
		// The digest covers the XML of the four fields above, built before PACKAGEMAC exists; the
		// map is then serialized again with the digest appended, so PACKAGEMAC must stay the last
		// entry put.
		requestXmlParams.put("PACKAGEMAC", DigestUtil.digest(XmlWriter.toXml(requestXmlParams)));
		String requestXml = XmlWriter.toXml(requestXmlParams);
		List<NameValuePair> requestBlock = new ArrayList<NameValuePair>();
		// The whole signed XML is encrypted with a key made by digesting a fixed string and sent
		// as the single form field requestParam; the reply is decrypted below with the same key.
		String encryptedReqXml = CipherUtil.encrypt(requestXml,DigestUtil.digest("dynamicode"));
		requestBlock.add(new BasicNameValuePair("requestParam",encryptedReqXml));
		try {
			HttpPost request = new HttpPost(ServerConfig.url("http://203.0.113.10:8092/Vpm/") + transCode + ".tranm");
			request.setEntity(new UrlEncodedFormEntity(requestBlock, HTTP.UTF_8));
			HttpResponse response = new DefaultHttpClient().execute(request);
			// Any status other than 200 skips parsing and yields a generic server error message.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String responseText = EntityUtils.toString(response.getEntity());
				String responseXml = CipherUtil.decrypt(responseText,DigestUtil.digest("dynamicode"));
				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();
				XMLReader xr = sp.getXMLReader();
				// Both external-entity features are switched off before parsing, so entity
				// declarations in the decrypted reply are not resolved from outside sources.
				xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				XmlMapHandler paramsHandler = new XmlMapHandler();
				xr.setContentHandler(paramsHandler);
				xr.parse(new InputSource(new StringReader(responseXml)));
				Map<String, String> data = paramsHandler.getValues();
				// An absent RSPCOD gives null, which fails the 00 check and falls to the error
				// path.
				String respCode = data.get("RSPCOD");
				if ("00".equals(respCode)) {
					// Three values go into static fields of UpdateManager and STATE into the
					// passed instance; absent keys store null.
					UpdateManager.versionName = data.get("VERSIONNAME");
					UpdateManager.downloadUrl = data.get("DOWNLOADURL");
					updateManager.state = data.get("STATE");
					UpdateManager.versionDetail = data.get("VERSIONDETAIL");
				} else {
					String rspMsg = null;
					 
					// A server-supplied RSPMSG wins; resolveErrorMessage maps the code only when
					// this message is null or empty, so code 100001 with no RSPMSG gives the
					// mac-check error text.
					if (data.containsKey("RSPMSG")) {
						rspMsg = data.get("RSPMSG");
					}
					errorMessage = resolveErrorMessage(respCode, rspMsg);
				}
			} else {
				errorMessage = "服务器异常";
			}
		} catch (ClientProtocolException e) {
			// Protocol errors surface the exception text, while plain IO errors get a fixed
			// network message instead.
			Log.e("CheckVersionAsyncTask", e.getMessage());
			errorMessage = e.getMessage();
		} catch (IOException e) {
			Log.e("CheckVersionAsyncTask", e.getMessage());
			errorMessage = "网络连接出错，请检查您的网络";
		} catch (ParserConfigurationException e) {
			// Parser setup and parse failures return the exception text without logging.
			errorMessage = e.getMessage();
		} catch (SAXException e) {
			errorMessage = e.getMessage();
		}
		return errorMessage;
	}

	@Override
	protected Object doInBackground(Object... params) {

		return requestVersion();
	}

	@Override
	protected void onPostExecute(Object result) {
		// The background result is either null or an error string, so the cast holds.
		String errorMessage = (String) result;
		super.onPostExecute(errorMessage);

		if (errorMessage != null) {
			Toast.makeText(hostActivity, errorMessage, Toast.LENGTH_SHORT)
					.show();
		} else {
			// Reached only after the success branch above filled the version fields.
			updateManager.handleVersionInfo();
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

}
