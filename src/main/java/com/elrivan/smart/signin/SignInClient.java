/*
 * Sends the encrypted sign-in request for the device sign-in tasks and stores the session keys in
 * AppState when it succeeds. The caller's map is serialized to XML, encrypted with a key digested
 * from "dynamicode" and posted as requestParam. A 200 reply is decrypted and parsed with SAX into
 * a flat map through XmlMapHandler. A RSPCOD of "00" stores the three keys, sets
 * AppState.connected and returns null; otherwise the method returns the server's RSPMSG, or a
 * fixed failure text on a bad status or any exception.
 */
package com.elrivan.smart.signin;

import com.elrivan.smart.config.ServerConfig;
import android.util.Log;

import com.elrivan.smart.config.AppState;
import com.elrivan.smart.util.crypto.CipherUtil;
import com.elrivan.smart.util.crypto.DigestUtil;
import com.elrivan.smart.xml.XmlMapHandler;
import com.elrivan.smart.xml.XmlWriter;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public final class SignInClient {

	public static String sendSignIn(Map<String, String> map)
	{
		// The map is sent exactly as given, so callers must already have added PACKAGEMAC.
		String xmlSignin = XmlWriter.toXml(map);

		Log.i("SignIntel", "签到 = " + map.keySet());
		String msg = null;

		List<BasicNameValuePair> paramsSignin = new ArrayList<BasicNameValuePair>();
		String param = CipherUtil.encrypt(xmlSignin, DigestUtil.digest("dynamicode"));
		paramsSignin.add(new BasicNameValuePair("requestParam", param));
		HttpPost requestSignin = new HttpPost(ServerConfig.url("http://203.0.113.20:8092/Vpm/") + "199020.tranm");
		try
		{
			requestSignin.setEntity(new UrlEncodedFormEntity(paramsSignin, HTTP.UTF_8));
			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse response = httpClient.execute(requestSignin);
			if (HttpStatus.SC_OK == response.getStatusLine().getStatusCode())
			{
				// 解密响应结果中的xml数据
				String xmlSigninReturn = CipherUtil.decrypt(EntityUtils.toString(response.getEntity()), DigestUtil.digest("dynamicode"));
				XMLReader xr = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
				// Turning off external general and parameter entities stops the parser from
				// loading outside content named in the reply.
				xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				XmlMapHandler xmlMapHandler = new XmlMapHandler();
				xr.setContentHandler(xmlMapHandler);
				xr.parse(new InputSource(new StringReader(xmlSigninReturn)));
				Map<String, String> tempMap = xmlMapHandler.getValues();
				tempMap.get("PACKAGEMAC");
				String rspCode = tempMap.get("RSPCOD");
				msg = tempMap.get("RSPMSG");
				Log.i("SignIntel", "sign return code = " + rspCode + ", msg = " + msg);
				// If RSPCOD is missing, rspCode is null and this call throws; the catch below
				// turns that into the failure text.
				if (rspCode.equals("00"))
				{
					// For BBposEmv, "FFFFFFFF" is appended to each key, so a 32-character key
					// becomes 40 characters; other device types keep the keys as received.
					if(AppState.posType.equals("BBposEmv")){
						AppState.encryptKey = tempMap.get("ENCRYPTKEY") + "FFFFFFFF";
						AppState.pinKey = tempMap.get("PINKEY") + "FFFFFFFF";
						AppState.macKey = tempMap.get("MACKEY") + "FFFFFFFF";
					}else{
						AppState.encryptKey = tempMap.get("ENCRYPTKEY");
						AppState.pinKey = tempMap.get("PINKEY");
						AppState.macKey = tempMap.get("MACKEY");
					}
					// Callers read this flag to decide whether to go on to the device key and card
					// steps.
					AppState.connected = true;
					msg = null;
				}

			} else
			{
				msg = "签到失败";
			}

		} catch (Exception e)
		{
			e.printStackTrace();
			// Any exception, whether in the network call, the decrypt or the parse, ends in the
			// same failure text.
			msg = "签到失败";
		}
		return msg;
	}
}
