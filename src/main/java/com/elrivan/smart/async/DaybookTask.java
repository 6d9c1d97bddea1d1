/*
 * Fetches the day's transaction records for the signed-in phone number and shows them in a
 * DaybookActivity. onPreExecute can open a half-transparent, non-cancelable progress dialog.
 * queryDaybook, run in the background, signs, encrypts and posts the request, then decrypts the
 * reply and parses it into a list of record maps. A non-empty list is stored on the activity's
 * records field and the method returns null. onPostExecute then dismisses the dialog if one was
 * opened and either shows a toast or asks the activity to display the stored records.
 */
package com.elrivan.smart.async;

import com.elrivan.smart.config.ServerConfig;
import android.app.ProgressDialog;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.elrivan.smart.activity.DaybookActivity;
import com.elrivan.smart.base.BaseActivityTask;
import com.elrivan.smart.util.UserSession;
import com.elrivan.smart.util.crypto.CipherUtil;
import com.elrivan.smart.util.crypto.DigestUtil;
import com.elrivan.smart.xml.TxnRecordParser;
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
 * 查询pos日流水
 * 
 */
public final class DaybookTask extends BaseActivityTask {

	private DaybookActivity daybookActivity;
	/**
	 * Transaction code sent in the request and used to build the endpoint path.
	 */
	private String transCode = "199008";
	/**
	 * Decides both whether onPreExecute creates the dialog and whether onPostExecute dismisses it;
	 * progressDialog is set only when this is true.
	 */
	private boolean showProgress = true;
	private ProgressDialog progressDialog;
	
	
	public DaybookTask(DaybookActivity activity, boolean showProgress) {
		super(activity);
		this.showProgress = showProgress;
		this.daybookActivity = activity;
	}

	@Override
	protected Object doInBackground(Object... params) {
		return queryDaybook();
	}

	private String queryDaybook() {
		Map<String, String> requestXmlParams = new LinkedHashMap<String, String>();
		requestXmlParams.put("TRANCODE", transCode);
		// The phone number comes from the UserSession singleton, so the user's session must hold
		// it before the task runs.
		requestXmlParams.put("PHONENUMBER", UserSession.getInstance().getPhoneNumber());
		// The digest covers the XML of TRANCODE and PHONENUMBER only; it is then appended last and
		// the map serialized again.
		requestXmlParams.put("PACKAGEMAC", DigestUtil.digest(XmlWriter.toXml(requestXmlParams)));
		String requestXml = XmlWriter.toXml(requestXmlParams);
		List<NameValuePair> requestBlock = new ArrayList<NameValuePair>();
		String encryptedReqXml = CipherUtil.encrypt(requestXml,DigestUtil.digest("dynamicode"));
		requestBlock.add(new BasicNameValuePair("requestParam",encryptedReqXml));
		// Default result; it is returned unchanged unless a later branch replaces it.
		String errorMessage = "暂无流水信息";
		try {
			HttpPost request = new HttpPost(ServerConfig.url("http://203.0.113.10:8092/Vpm/") + transCode + ".tranm");
			request.setEntity(new UrlEncodedFormEntity(requestBlock, HTTP.UTF_8));
			HttpResponse response = new DefaultHttpClient().execute(request);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String responseText = EntityUtils.toString(response.getEntity());
				String responseXml = CipherUtil.decrypt(responseText,DigestUtil.digest("dynamicode"));
				// The decrypted text is turned back into UTF-8 bytes because TxnRecordParser reads
				// from a stream.
				InputStream is = new ByteArrayInputStream(responseXml.getBytes("UTF-8"));
				TxnRecordParser recordParser = new TxnRecordParser();
				List<Map<String, String>> recordList = recordParser.parse(is);
				// An empty list counts as no records and leaves the activity's list untouched.
				if (recordList.isEmpty()) {
					errorMessage = "暂无流水信息";
				} else {
					// Written on the background thread; onPostExecute reads it back on the UI
					// thread after doInBackground finishes.
					daybookActivity.records = recordList;
					errorMessage = null;
				}
			} else {
				errorMessage = "服务器异常";
			}
		} catch (ClientProtocolException e) {
			Log.e("Day2DayAsyncTask", e.getMessage());
			errorMessage = e.getMessage();
		} catch (IOException e) {
			Log.e("Day2DayAsyncTask", e.getMessage());
			errorMessage = "网络连接出错，请检查您的网络";
		} catch (ParserConfigurationException e) {
			Log.e("Day2DayAsyncTask", e.getMessage());
			errorMessage = e.getMessage();
		} catch (SAXException e) {
			Log.e("Day2DayAsyncTask", e.getMessage());
			errorMessage = e.getMessage();
		}catch(Exception e){
			
		}
		return errorMessage;
	}

	@Override
	protected void onPostExecute(Object result) {
		String errorMessage = (String) result;
		super.onPostExecute(errorMessage);

		if (showProgress) {
			// Dismissed before the toast or the record display, pairing with the dialog opened in
			// onPreExecute.
			progressDialog.dismiss();
		}

		// Errors are both toasted and logged.
		if (errorMessage != null) {
			Toast.makeText(activity, errorMessage, Toast.LENGTH_SHORT).show();
			Log.e("Day2DayAsyncTask", errorMessage);
		} else {
			((DaybookActivity) activity).showRecords(daybookActivity.records);
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		if (showProgress) {
			progressDialog = new ProgressDialog(activity);
			progressDialog.setMessage("请稍后...");
			progressDialog.setCancelable(false);
			// Setting the dialog window's alpha to 0.5 makes the dialog half-transparent over the
			// activity.
			Window window = progressDialog.getWindow();
			WindowManager.LayoutParams localLayoutParams = window.getAttributes();
			localLayoutParams.alpha = 0.5F;
			window.setAttributes(localLayoutParams);
			progressDialog.show();
		}
	}
	
}
