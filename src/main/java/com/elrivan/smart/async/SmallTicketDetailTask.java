/*
 * Looks up a receipt's merchant and transaction details by log number and hands them to the
 * receipt screen. The constructor shows a progress dialog that cannot be cancelled, right away.
 * queryDetail signs, encrypts and posts the request, then decrypts and parses the reply; on
 * success it stores five detail fields. onPostExecute dismisses the dialog, then either shows a
 * toast with the error text or passes the stored fields to the activity's fillTicket.
 */
package com.elrivan.smart.async;

import com.elrivan.smart.config.ServerConfig;
import android.app.Activity;
import android.app.ProgressDialog;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.elrivan.smart.activity.SmallTicketAcitivity;
import com.elrivan.smart.base.BaseActivityTask;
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
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public final class SmallTicketDetailTask extends BaseActivityTask {

	private String tranCode = "199036";
	private ProgressDialog progressDialog;
	private String logNo;
	/**
	 * These five fields are set only by a 00 reply and are read by onPostExecute; after any other
	 * outcome they stay null.
	 */
	private String mercName; //商户名称
	private String mercId; //商户编号
	private String txnType; //交易类型
	private String txnDate; //交易时间
	private String txnAmt; //交易金额
	/**
	 * Must be a SmallTicketAcitivity, because the success path casts it in order to call
	 * fillTicket.
	 */
	private Activity activity11;
	
	public SmallTicketDetailTask(Activity activity, String sharedLogNo) {
		super(activity);
		this.activity11=activity;
		this.logNo=sharedLogNo;
		// The dialog is shown at construction rather than in onPreExecute, so it is up before the
		// task is executed; only onPostExecute dismisses it.
		progressDialog = new ProgressDialog(activity);
		progressDialog.setMessage("请稍后...");
		progressDialog.setCancelable(false);
		Window window = progressDialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// An alpha of 0.5 makes the dialog window half transparent.
		lp.alpha = 0.5f;
		window.setAttributes(lp);
		progressDialog.show();
	}

	
	
	/**
	 * 查询小票详情
	 */
	private String queryDetail() {
		
		//请求参数配置
		Map<String,String> params = new LinkedHashMap<String,String>();
		params.put("TRANCODE", tranCode);
		params.put("LOGNO",logNo);
		// The MAC is the digest of the XML of TRANCODE and LOGNO alone. Because the LinkedHashMap
		// keeps insertion order, the map then serializes as those two fields followed by
		// PACKAGEMAC.
		params.put("PACKAGEMAC", DigestUtil.digest(XmlWriter.toXml(params)));
		String requestString = XmlWriter.toXml(params);
		
		//加密字符串
		List<BasicNameValuePair> pars = new ArrayList<BasicNameValuePair>();
		// The XML is encrypted with a key made by digesting a fixed word, and the reply is
		// decrypted below with the same key.
		requestString = CipherUtil.encrypt(requestString, DigestUtil.digest("dynamicode"));
		pars.add(new BasicNameValuePair("requestParam", requestString));

		String decryptResultStr = null;
		HttpResponse response = null;
		String result = null;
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
				// With external entities off, a DOCTYPE in the decrypted reply cannot make the
				// parser load outside content.
				xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				XmlMapHandler userHandler = new XmlMapHandler();
				xr.setContentHandler(userHandler);
				xr.parse(new InputSource(new StringReader(decryptResultStr)));

				Map<String, String> values = userHandler.getValues();
				String rspCod =values.get("RSPCOD");
				// Only 00 fills the fields, and a tag missing from the reply leaves its field
				// null. Any other code becomes an error text through resolveErrorMessage, with
				// RSPMSG passed when present.
				if("00".equals(rspCod)){
					mercName = values.get("MERCNAM");
					mercId=values.get("MERCID");
					txnType=values.get("TXNTYP");
					txnDate=values.get("TXNDATE");
					txnAmt=values.get("TXNAMT");
					result = null;
				}else{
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
			Log.e("SmallTicketDetailAsyncTask", e.getMessage());
			result = e.getMessage();
		} catch (IOException e) {
			Log.e("SmallTicketDetailAsyncTask", e.getMessage());
			result = "网络连接出错，请检查您的网络";
		} catch (ParserConfigurationException e) {
			Log.e("SmallTicketDetailAsyncTask", e.getMessage());
			result = e.getMessage();
		} catch (SAXException e) {
			Log.e("SmallTicketDetailAsyncTask", e.getMessage());
			result = e.getMessage();
		}
		return result;
	}

	@Override
	protected Object doInBackground(Object... params) {
		String result = queryDetail();
		return result;
	}

	@Override
	protected void onPostExecute(Object result) {
		String msg = (String) result;
		super.onPostExecute(msg);
		// The dialog is dismissed before the branch, so it closes whether the toast or fillTicket
		// follows.
		progressDialog.dismiss();
		if(msg!=null){//异常与错误信息
			Toast.makeText(activity11, msg, Toast.LENGTH_SHORT).show();
			Log.e("SmallTicketDetailAsyncTask", msg);
		}else{
			((SmallTicketAcitivity)activity11).fillTicket(mercName,mercId,txnType,txnDate,txnAmt);
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	
	
}
