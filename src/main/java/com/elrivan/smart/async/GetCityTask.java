/*
 * Loads the cities under a parent area code and hands them to one of two screens chosen by the
 * type string. requestCities, run in the background, sends the transaction code and PARCOD, signed
 * and encrypted, then decrypts the reply and parses it with AreaListParser. When the list is
 * non-empty it is stored on AuthInfoActivity2.cityList if type is auth, otherwise on
 * SuperAuthActivity2.cities, and null is returned. onPostExecute uses the same type test to pick
 * which activity's progress dialog and refresh method to call, so type must match the host
 * activity's class.
 */
package com.elrivan.smart.async;

import com.elrivan.smart.config.ServerConfig;
import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.elrivan.smart.activity.name.AuthInfoActivity2;
import com.elrivan.smart.activity.name.SuperAuthActivity2;
import com.elrivan.smart.base.BaseActivityTask;
import com.elrivan.smart.util.crypto.CipherUtil;
import com.elrivan.smart.util.crypto.DigestUtil;
import com.elrivan.smart.xml.AreaListParser;
import com.elrivan.smart.xml.XmlWriter;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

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
import org.xml.sax.SAXException;

public final class GetCityTask extends BaseActivityTask{

	private String transCode = "199032";
	/**
	 * Parent area code sent as PARCOD; it selects which cities the server returns.
	 */
	private String parCode;
	/**
	 * Exactly auth selects AuthInfoActivity2 and any other value selects SuperAuthActivity2; it
	 * must be non-null since equals is called on it, and the casts throw if the host activity is
	 * the other class.
	 */
	private String type;
	private Activity hostActivity;
	
	
	public GetCityTask(Activity activity, String parCode, String type) {
		super(activity);
		this.hostActivity = activity;
		this.parCode = parCode;
		this.type = type;
	}

	@Override
	protected Object doInBackground(Object... params) {
		return requestCities();
	}

	private String requestCities() {
		
		String errorMessage;
		Map<String, String> requestXmlParams = new LinkedHashMap<String, String>();
		requestXmlParams.put("TRANCODE", transCode);
		requestXmlParams.put("PARCOD", parCode);
		// The digest covers the XML of TRANCODE and PARCOD; PACKAGEMAC is then appended and the
		// map serialized again.
		requestXmlParams.put("PACKAGEMAC", DigestUtil.digest(XmlWriter.toXml(requestXmlParams)));
		String requestXml = XmlWriter.toXml(requestXmlParams);
		List<NameValuePair> requestBlock = new ArrayList<NameValuePair>();
		String encryptedReqXml = CipherUtil.encrypt(requestXml,DigestUtil.digest("dynamicode"));
		requestBlock.add(new BasicNameValuePair("requestParam",encryptedReqXml));
		// 取不到数据或出现未单独处理的异常时，返回的是请求密文
		errorMessage = encryptedReqXml;
		try {
			HttpPost request = new HttpPost(ServerConfig.url("http://203.0.113.10:8092/Vpm/") + transCode + ".tranm");
			request.setEntity(new UrlEncodedFormEntity(requestBlock, HTTP.UTF_8));
			HttpResponse response = new DefaultHttpClient().execute(request);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String responseText = EntityUtils.toString(response.getEntity());
				String responseXml = CipherUtil.decrypt(responseText,DigestUtil.digest("dynamicode"));

				InputStream is = new ByteArrayInputStream(responseXml.getBytes("UTF-8"));
				AreaListParser areaListParser = new AreaListParser();
				List<Map<String, String>> areaList = areaListParser.parse(is);

				// An empty list leaves errorMessage as set above, so onPostExecute treats it as an
				// error.
				if (!areaList.isEmpty()) {
					// The cast target follows type: type auth with an AuthInfoActivity2 host
					// stores into cityList, and any other type stores into the SuperAuthActivity2
					// cities field.
					if (type.equals("auth"))
						((AuthInfoActivity2) hostActivity).cityList = areaList;
					else
						((SuperAuthActivity2) hostActivity).cities = areaList;
					errorMessage = null;
				}
			} else {
				// A status other than 200 replaces the preset value with a generic server error.
				errorMessage = "服务器异常";
			}
		} catch (ClientProtocolException e) {
			Log.e("GetCityAsyncTask", e.getMessage());
			errorMessage = e.getMessage();
		} catch (IOException e) {
			Log.e("GetCityAsyncTask", e.getMessage());
			errorMessage = "网络连接出错，请检查您的网络";
		} catch (ParserConfigurationException e) {
			Log.e("GetCityAsyncTask", e.getMessage());
			errorMessage = e.getMessage();
		} catch (SAXException e) {
			Log.e("GetCityAsyncTask", e.getMessage());
			errorMessage = e.getMessage();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return errorMessage;
	}

	@Override
	protected void onPostExecute(Object result) {
		String errorMessage = (String) result;
		super.onPostExecute(errorMessage);

		// On error each screen's progress dialog is dismissed before the toast.
		if (errorMessage != null) {
			if (type.equals("auth"))
				((AuthInfoActivity2) hostActivity).progressDialog.dismiss();
			else
				((SuperAuthActivity2) hostActivity).progressDialog.dismiss();
			Toast.makeText(hostActivity, errorMessage, Toast.LENGTH_SHORT).show();
		} else {
			// On success the auth screen only populates its spinner, while the other screen first
			// dismisses its dialog and then loads the cities.
			if (type.equals("auth"))
				((AuthInfoActivity2) hostActivity).populateCitySpinner();
			else {
				((SuperAuthActivity2) hostActivity).progressDialog.dismiss();
				((SuperAuthActivity2) hostActivity).loadCities();
			}
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

}
