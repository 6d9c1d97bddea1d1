/*
 * Loads the list of head-office banks for an AuthInfoActivity2 and fills its bank spinner.
 * requestBanks, run in the background, sends only the transaction code and its digest, encrypted,
 * then decrypts the reply and parses it with BankListParser. A non-empty list is stored on the
 * activity's bankList field and null is returned. onPostExecute, on the UI thread, dismisses the
 * activity's own progress dialog, then shows the message as a toast or calls populateBankSpinner.
 */
package com.elrivan.smart.async;

import com.elrivan.smart.config.ServerConfig;
import android.util.Log;
import android.widget.Toast;

import com.elrivan.smart.activity.name.AuthInfoActivity2;
import com.elrivan.smart.base.BaseActivityTask;
import com.elrivan.smart.util.crypto.CipherUtil;
import com.elrivan.smart.util.crypto.DigestUtil;
import com.elrivan.smart.xml.BankListParser;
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

/**
 * The host activity's progressDialog must be set before this task finishes, since onPostExecute
 * dismisses it on every outcome.
 */
public final class GetBankTask extends BaseActivityTask {

	private AuthInfoActivity2 authInfoActivity;
	private String transCode = "199035";
	

	public GetBankTask(AuthInfoActivity2 activity) {
		super(activity);
		this.authInfoActivity = activity;
	}

	@Override
	protected Object doInBackground(Object... params) {
		return requestBanks();
	}

	private String requestBanks() {
		String errorMessage;
		Map<String, String> requestXmlParams = new LinkedHashMap<String, String>();
		requestXmlParams.put("TRANCODE", transCode);
		// The digest covers XML holding only TRANCODE; PACKAGEMAC is then appended and the map
		// serialized again for sending.
		requestXmlParams.put("PACKAGEMAC",DigestUtil.digest(XmlWriter.toXml(requestXmlParams)));
		String requestXml = XmlWriter.toXml(requestXmlParams);
		List<NameValuePair> requestBlock = new ArrayList<NameValuePair>();
		String encryptedReqXml = CipherUtil.encrypt(requestXml,DigestUtil.digest("dynamicode"));
		requestBlock.add(new BasicNameValuePair("requestParam",encryptedReqXml));
		// 出现未单独处理的异常时，返回的是请求密文
		errorMessage = encryptedReqXml;
		try {
			HttpPost request = new HttpPost(ServerConfig.url("http://203.0.113.10:8092/Vpm/") + transCode + ".tranm");
			request.setEntity(new UrlEncodedFormEntity(requestBlock,HTTP.UTF_8));
			HttpResponse response = new DefaultHttpClient().execute(request);
			// A status other than 200 gives a generic server error.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String responseText = EntityUtils.toString(response.getEntity());
				String responseXml = CipherUtil.decrypt(responseText,DigestUtil.digest("dynamicode"));
				InputStream is = new ByteArrayInputStream(responseXml.getBytes("UTF-8"));
				BankListParser bankListParser = new BankListParser();
				List<Map<String, String>> bankList = bankListParser.parse(is);
				// An empty parse result is reported as failure to fetch the head-office bank data.
				if (bankList.isEmpty()) {
					errorMessage = "获取银行总行信息失败";
				} else {
					// Stored on the background thread and read by populateBankSpinner on the UI
					// thread.
					authInfoActivity.bankList = bankList;
					errorMessage = null;
				}
			} else {
				errorMessage = "服务器异常";
			}
		} catch (ClientProtocolException e) {
			Log.e("GetBankAsyncTask", e.getMessage());
			errorMessage = e.getMessage();
		} catch (IOException e) {
			// IO failures, including failures while reading the reply body, map to a fixed network
			// message.
			Log.e("GetBankAsyncTask", e.getMessage());
			errorMessage = "网络连接出错，请检查您的网络";
		} catch (ParserConfigurationException e) {
			Log.e("GetBankAsyncTask", e.getMessage());
			errorMessage = e.getMessage();
		} catch (SAXException e) {
			Log.e("GetBankAsyncTask", e.getMessage());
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
		
		// Dismissed before either branch, so the dialog closes on success and failure alike.
		authInfoActivity.progressDialog.dismiss();

		if (errorMessage != null) {
			Toast.makeText(authInfoActivity, errorMessage, Toast.LENGTH_SHORT).show();
		} else {
			authInfoActivity.populateBankSpinner();
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

}
