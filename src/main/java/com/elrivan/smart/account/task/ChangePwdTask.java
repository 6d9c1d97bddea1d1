/*
 * Asks the server's 199003 transaction to replace a user's password and reports the outcome.
 * changePassword builds an ordered field map, appends a digest of its XML form as PACKAGEMAC,
 * encrypts the final XML and posts it. The decrypted XML reply is then reduced to null on success
 * or an error string. On success the new credentials are saved to UserSession before the UI is
 * updated. onPreExecute shows a progress dialog that onPostExecute dismisses before it either
 * toasts the error or toasts success and finishes the activity with RESULT_OK.
 */
package com.elrivan.smart.account.task;

import com.elrivan.smart.config.ServerConfig;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.elrivan.smart.base.BaseActivityTask;
import com.elrivan.smart.util.UserSession;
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
 * when changing user's password : if there is an error,toast the error if
 * success, toast "密码修改成功".
 */
public final class ChangePwdTask extends BaseActivityTask {

	private String tranCode = "199003";
	private String phoneNumber;
	private String password;
	private String newPassword;
	/**
	 * Created in onPreExecute and dismissed in onPostExecute; it is null until onPreExecute has
	 * run.
	 */
	private ProgressDialog progressDialog;

	public ChangePwdTask(Activity activity, String password,
			String newPassword, String phoneNumber) {
		super(activity);
		this.password = password;
		this.newPassword = newPassword;
		this.phoneNumber = phoneNumber;
		this.activity = activity;
	}

	private String changePassword() {
		String result = null;
		// LinkedHashMap keeps insertion order, so both the XML that is digested and the XML that
		// is sent list the fields in the order they are put below.
		Map<String, String> requestMap = new LinkedHashMap<String, String>();
		requestMap.put("TRANCODE", tranCode);
		requestMap.put("PHONENUMBER", phoneNumber);
		requestMap.put("PASSWORD", password);
		requestMap.put("PASSWORDNEW", newPassword);
		// The digest covers only the XML of the four fields above. toXml is then called again, so
		// the sent XML carries those four fields with PACKAGEMAC last.
		requestMap.put("PACKAGEMAC",
				DigestUtil.digest(XmlWriter.toXml(requestMap)));
		String xml = XmlWriter.toXml(requestMap);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Encrypted with the same digest-derived key later used to decrypt the reply.
		String requestParam = CipherUtil.encrypt(xml,
				DigestUtil.digest("dynamicode"));
		params.add(new BasicNameValuePair("requestParam", requestParam));

		try {
			HttpPost request = new HttpPost(ServerConfig.url("http://203.0.113.20:8092/Vpm/") + tranCode
					+ ".tranm");
			request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse response = new DefaultHttpClient().execute(request);
			if (response.getStatusLine().getStatusCode() == 200) {
				String res = CipherUtil.decrypt(
						EntityUtils.toString(response.getEntity()),
						DigestUtil.digest("dynamicode"));
				SAXParserFactory factory = SAXParserFactory.newInstance();
				SAXParser parser = factory.newSAXParser();
				XMLReader reader = parser.getXMLReader();
				// Disabling external general and parameter entities keeps parsing limited to the
				// decrypted reply text.
				reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				XmlMapHandler handler = new XmlMapHandler();
				reader.setContentHandler(handler);
				reader.parse(new InputSource(new StringReader(res)));
				Map<String, String> resultMap = handler.getValues();
				resultMap.get("PACKAGEMAC");
				String rspCode = resultMap.get("RSPCOD");
				if ("00".equals(rspCode)) {
					// Runs only when RSPCOD is "00", so the stored login changes only after the
					// server accepts the new password.
					UserSession.getInstance().saveLogin(phoneNumber, newPassword);
				} else {
					// When RSPMSG is absent, resolveErrorMessage is called with a null message.
					String msg = null;
					if (resultMap.containsKey("RSPMSG"))
						msg = resultMap.get("RSPMSG");
					result = resolveErrorMessage(rspCode, msg);
				}
			} else
				result = "服务器异常";
		} catch (ClientProtocolException e) {
			Log.e("ChangePwdAsyncTask", e.getMessage());
			result = e.getMessage();
		} catch (IOException e) {
			Log.e("ChangePwdAsyncTask", e.getMessage());
			result = "网络连接出错，请检查您的网络";
		} catch (ParserConfigurationException e) {
			Log.e("ChangePwdAsyncTask", e.getMessage());
			result = e.getMessage();
		} catch (SAXException e) {
			Log.e("ChangePwdAsyncTask", e.getMessage());
			result = e.getMessage();
		}
		return result;
	}

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
		progressDialog = new ProgressDialog(activity);
		progressDialog.setMessage("请稍后...");
		// Not cancelable, so the dialog stays on screen until onPostExecute dismisses it.
		progressDialog.setCancelable(false);
		Window window = progressDialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// An alpha of 0.5 draws the dialog window half transparent.
		lp.alpha = 0.5f;
		window.setAttributes(lp);
		progressDialog.show();
	}

	@Override
	protected final Object doInBackground(Object... params) {
		return changePassword();
	}

	@Override
	protected final void onPostExecute(Object result) {
		String res = (String) result;
		super.onPostExecute(res);
		progressDialog.dismiss();
		if (res != null) {
			Toast.makeText(activity, res, Toast.LENGTH_SHORT).show();
			Log.e("ChangePwdAsyncTask", res);
		} else {
			Toast.makeText(activity, "密码修改成功", Toast.LENGTH_SHORT).show();
			Intent intent = new Intent();
			// Hands RESULT_OK with an empty intent back to the activity that started this one,
			// then closes it.
			activity.setResult(Activity.RESULT_OK, intent);
			activity.finish();
		}
	}
}
