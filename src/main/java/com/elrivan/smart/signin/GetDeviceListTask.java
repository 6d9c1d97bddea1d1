/*
 * Fetches the device list from the server for AuthInfoActivity1 and opens device selection when
 * the list has entries. onPreExecute shows a half-transparent, non-cancellable progress dialog.
 * doInBackground signs a map of the transaction code and app name with a digest, encrypts its XML
 * with a key digested from "dynamicode", and posts it as the form field requestParam. The
 * decrypted reply is parsed by TxnFieldParser into a list of field maps stored on the activity.
 * onPostExecute dismisses the dialog and either toasts the message or calls openDeviceSelection.
 */
package com.elrivan.smart.signin;

import com.elrivan.smart.config.ServerConfig;
import android.app.ProgressDialog;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.elrivan.smart.activity.name.AuthInfoActivity1;
import com.elrivan.smart.base.BaseActivityTask;
import com.elrivan.smart.util.ResourceUtil;
import com.elrivan.smart.util.crypto.CipherUtil;
import com.elrivan.smart.util.crypto.DigestUtil;
import com.elrivan.smart.xml.TxnFieldParser;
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
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.xml.sax.SAXException;

/**
 * 获取设备信息
 * 
 */
public final class GetDeviceListTask extends BaseActivityTask {

	/**
	 * Created in onPreExecute and dismissed in onPostExecute, both on the UI thread, so it exists
	 * before the result arrives.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Goes both into the request body and into the URL path as tranCode + ".tranm".
	 */
	private String tranCode = "300143";
	private AuthInfoActivity1 authInfoActivity;

	public GetDeviceListTask(AuthInfoActivity1 activity) {
		super(activity);
		authInfoActivity = activity;
	}

	private String queryDeviceList() {
		String msg = "暂无设备信息";

		Map<String, String> map = new LinkedHashMap<String, String>();
		map.put("TRANCODE", tranCode);
		// The app name is looked up by its resource name through ResourceUtil.
		map.put("name", authInfoActivity.getString(ResourceUtil.getResourceId(authInfoActivity, "string", "app_name")));// 应用名称
		// The digest covers only TRANCODE and name; the map is serialized again below, now
		// including PACKAGEMAC.
		map.put("PACKAGEMAC", DigestUtil.digest(XmlWriter.toXml(map)));

		String requestXml = XmlWriter.toXml(map);

		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		// The same digested key decrypts the response body below.
		String param = CipherUtil.encrypt(requestXml, DigestUtil.digest("dynamicode"));
		params.add(new BasicNameValuePair("requestParam", param));

		try
		{
			// The address is ServerConfig.url plus tranCode and ".tranm", so it ends in
			// "300143.tranm".
			HttpPost request = new HttpPost(ServerConfig.url("http://203.0.113.20:8092/Vpm/") + tranCode + ".tranm");
			request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse response = httpClient.execute(request);
			// Any non-200 status yields the server-error text without the body being read.
			if (HttpStatus.SC_OK == response.getStatusLine().getStatusCode())
			{
				// 解密响应结果中的xml数据
				String responseXml = CipherUtil.decrypt(EntityUtils.toString(response.getEntity()),DigestUtil.digest("dynamicode"));

				InputStream inStream = new ByteArrayInputStream(responseXml.getBytes(HTTP.UTF_8));
				List<Map<String, String>> devices = new TxnFieldParser().parse(inStream);
				// An empty list leaves authInfoActivity.deviceList untouched; it is assigned only
				// when devices were returned.
				if (devices.isEmpty())
				{
					msg = "暂无设备信息";
				} else
				{
					msg = null;
					authInfoActivity.deviceList = devices;
				}
			} else
			{
				msg = "服务器异常";
			}
		} catch (ClientProtocolException e)
		{
			// ClientProtocolException extends IOException, so its catch has to come before the
			// IOException one.
			msg = e.getMessage();
			Log.e("GetDeviceListAsyncTask", msg);
		} catch (IOException e)
		{
			msg = "网络连接出错，请检查您的网络";
			// String.valueOf turns a null exception message into the text "null" before it is
			// logged.
			Log.e("GetDeviceListAsyncTask", String.valueOf(e.getMessage()));
		} catch (ParserConfigurationException e)
		{
			msg = e.getMessage();
			Log.e("GetDeviceListAsyncTask", msg);
		} catch (SAXException e)
		{
			msg = e.getMessage();
			Log.e("GetDeviceListAsyncTask", msg);
		} catch (Exception e)
		{
			// Any other exception falls back to the no-devices message.
			msg = "暂无设备信息";
		}
		return msg;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		return queryDeviceList();
	}

	@Override
	protected final void onPostExecute(Object result) {
		String msg = (String) result;
		super.onPostExecute(msg);
		// Dismissed before the branch, so the dialog closes on both success and failure.
		progressDialog.dismiss();
		if (msg != null) {
			Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
			Log.e("GetDeviceListAsyncTask", msg);
		} else {
			// Reached only with a null message, which means deviceList has just been filled.
			authInfoActivity.openDeviceSelection();
		}
	}


	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
		progressDialog = new ProgressDialog(activity);
		progressDialog.setMessage("请稍后...");
		// Not cancellable, so the back key cannot close it while the request runs.
		progressDialog.setCancelable(false);
		Window window = progressDialog.getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.alpha = 0.5f;
		window.setAttributes(wl);
		progressDialog.show();
	}

}
