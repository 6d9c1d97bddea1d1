/*
 * Submits a transaction whose fields come from the caller and returns the outcome to the calling
 * screen as an activity result. onPreExecute tells the caller's handler that processing has
 * started. signTransaction signs, encrypts and posts the caller's map and parses the decrypted
 * reply. onPostExecute packs the outcome into an Intent and finishes the activity. The caller's
 * map is shared state: its TRANCODE chooses the request path, and the task writes PACKAGEMAC into
 * it.
 */
package com.elrivan.smart.async;

import com.elrivan.smart.config.ServerConfig;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.elrivan.smart.base.BaseActivityTask;
import com.elrivan.smart.util.SignatureView;
import com.elrivan.smart.util.crypto.CipherUtil;
import com.elrivan.smart.util.crypto.DigestUtil;
import com.elrivan.smart.xml.XmlMapHandler;
import com.elrivan.smart.xml.XmlWriter;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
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

public final class SignatureTask extends BaseActivityTask {

	private String tranCode;
	private String logNo;
	/**
	 * Must hold TRANCODE as a String. This is the caller's own map, and it is changed in place
	 * when PACKAGEMAC is added.
	 */
	private Map params;
	private Handler handler;
	
	public SignatureTask(Activity activity,Map params,Handler handler) {
		super(activity);
		// Sets the inherited activity field, which onPostExecute uses to set the result and
		// finish.
		this.activity=activity;
		this.params=params;
		this.handler=handler;
	}

	
	
	/**
	 * 提交签名交易
	 */
	private String signTransaction() {

		// The code also builds the path: the configured base URL, then this code, then ".tranm".
		tranCode = ((String)params.get("TRANCODE")).toString();
		// The MAC is computed before PACKAGEMAC is put into the map, so it covers only the fields
		// the caller supplied.
		String mac = DigestUtil.digest(XmlWriter.toXml(params));
		
		
		//请求参数配置
		params.put("PACKAGEMAC",mac);
		String requestString = XmlWriter.toXml(params);
		Log.i("SignatureAsyncTask", "SignatureAsyncTask-- requestParam = " + requestString);

		//加密字符串
		List<BasicNameValuePair> pars = new ArrayList<BasicNameValuePair>();
		requestString = CipherUtil.encrypt(requestString, DigestUtil.digest("dynamicode"));
		pars.add(new BasicNameValuePair("requestParam", requestString));

		String result =null;
		String decryptResultStr = null;
		HttpResponse response = null;
		try {
			
			//请求参数配置
			HttpPost httppost = new HttpPost(ServerConfig.url("http://203.0.113.20:8092/Vpm/") +
					tranCode + ".tranm");
			httppost.setEntity(new UrlEncodedFormEntity(pars, "UTF-8"));
			DefaultHttpClient httpClient = new DefaultHttpClient();
			response = httpClient.execute(httppost);
			
			if (response.getStatusLine().getStatusCode() == 200) {
				
				//解密字符串
				decryptResultStr = CipherUtil.decrypt(
						EntityUtils.toString(response.getEntity()), DigestUtil.digest("dynamicode"));
				
				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();
				XMLReader xr = sp.getXMLReader();
				xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				XmlMapHandler userHandler = new XmlMapHandler();
				xr.setContentHandler(userHandler);
				xr.parse(new InputSource(new StringReader(decryptResultStr)));

				Map<String, String> values = userHandler.getValues();
				String rspCod =values.get("RSPCOD");
				Log.i("SignatureAsyncTask", "result = " + decryptResultStr);
				// On 00 the server's LOGNO is kept for the result Intent, and null is returned at
				// once as the success signal.
				if(rspCod!=null && rspCod.equals("00")){
					logNo=values.get("LOGNO");
					return null;
				}else{
					// A non-blank RSPMSG is returned as it is, without going through
					// resolveErrorMessage; only a missing or blank message falls through. Example:
					// an RSPMSG of three spaces trims to empty, so resolveErrorMessage receives
					// the code and those three spaces.
					if (values.get("RSPMSG")!=null && !"".equals(values.get("RSPMSG").trim())) {
						result = values.get("RSPMSG");
						return result; 
					}	
					String msg = null;
					if (values.containsKey("RSPMSG")) {
						msg = values.get("RSPMSG");
					}
					result = super.resolveErrorMessage(rspCod, msg);
				}

			} else {
				result = "服务器异常";
			}
		} catch (ClientProtocolException e) {
			Log.e("SignatureAsyncTask", e.getMessage());
			result = "系统异常";
		} catch (IOException e) {
			Log.e("SignatureAsyncTask", e.getMessage());
			result = "网络连接出错，请检查您的网络";
		} catch (ParserConfigurationException e) {
			Log.e("SignatureAsyncTask", e.getMessage());
			result = "系统异常";
		} catch (SAXException e) {
			Log.e("SignatureAsyncTask", e.getMessage());
			result = "系统异常";
		}
		return result;
	}

	@Override
	protected Object doInBackground(Object... params) {
		return signTransaction();
	}

	@Override
	protected void onPostExecute(Object result) {
		String msg = (String) result;
		super.onPostExecute(msg);
		Log.i("SignatureAsyncTask", "返回结果 = " + msg);
		// Resets the static stroke counter of SignatureView so the next signature starts from
		// zero.
		SignatureView.strokeCount = 0;
		if(msg!=null){//异常与错误信息
			Intent intent = new Intent();
			intent.putExtra("result", false);  
			intent.putExtra("signatured", true);  
			intent.putExtra("msg", msg);
			// Both branches set RESULT_OK, so the caller tells success from failure by the boolean
			// "result" extra; "signatured" is true in both cases.
			activity.setResult(Activity.RESULT_OK, intent);
			activity.finish();
		}else{ //成功
			Intent intent = new Intent();  
			intent.putExtra("result", true);  
			intent.putExtra("signatured", true);
			intent.putExtra("LOGNO", logNo);
			activity.setResult(Activity.RESULT_OK, intent);
			activity.finish();
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Before the background work starts, the handler receives a message whose obj is
		// "dealing".
		Message message = new Message();
		message.obj = "dealing";
		handler.sendMessage(message);
	}
	
}
