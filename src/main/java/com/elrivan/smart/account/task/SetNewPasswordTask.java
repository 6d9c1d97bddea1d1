/*
 * Sets a new password for a phone number through the server's 199004 transaction, without the old
 * password, and reports the result. resetPassword puts TRANCODE, PHONENUMBER and PASSWORDNEW in
 * order and appends a PACKAGEMAC digest of that XML. It then encrypts and posts the request,
 * decrypts and parses the reply, and returns null only when RSPCOD is "00". onPreExecute shows a
 * progress dialog that onPostExecute dismisses before toasting the error, or toasting success and
 * calling returnToForgetPwd on the activity.
 */
package com.elrivan.smart.account.task;

import com.elrivan.smart.config.ServerConfig;
import android.app.Activity;
import android.app.ProgressDialog;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.elrivan.smart.base.BaseActivityTask;
import com.elrivan.smart.activity.name.SetNewPasswordActivity;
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
 * when setting a new password : if there is an error,toast the error if
 * success, toast "密码修改成功".
 */
public final class SetNewPasswordTask extends BaseActivityTask {

	private String tranCode = "199004";
	private String phoneNumber;
	private String newPassword;
	/**
	 * Assigned in onPreExecute, so onPostExecute depends on onPreExecute having run first.
	 */
	private ProgressDialog progressDialog;

	public SetNewPasswordTask(Activity activity, String phoneNumber,
			String newPassword) {
		super(activity);
		this.phoneNumber = phoneNumber;
		this.newPassword = newPassword;
	}

	private String resetPassword() {
		String result = null;
		// Insertion order is kept, which fixes the field order in both the digested and the sent
		// XML.
		Map<String, String> map = new LinkedHashMap<String, String>();
		map.put("TRANCODE", tranCode);
		map.put("PHONENUMBER", phoneNumber);
		map.put("PASSWORDNEW", newPassword);
		// The digest is taken over the three fields above. The second toXml call produces the sent
		// XML with PACKAGEMAC appended last.
		map.put("PACKAGEMAC", DigestUtil.digest(XmlWriter.toXml(map)));
		String xml = XmlWriter.toXml(map);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Encrypted with the same digest-derived key that decrypts the reply.
		String requestParam = CipherUtil.encrypt(xml,
				DigestUtil.digest("dynamicode"));
		params.add(new BasicNameValuePair("requestParam", requestParam));

		try {
			HttpPost request = new HttpPost(ServerConfig.url("http://203.0.113.20:8092/Vpm/") + tranCode
					+ ".tranm");
			request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse response = new DefaultHttpClient().execute(request);
			// Any status other than 200 skips parsing and yields the fixed server-error text.
			if (response.getStatusLine().getStatusCode() == 200) {
				String res = CipherUtil.decrypt(
						EntityUtils.toString(response.getEntity()),
						DigestUtil.digest("dynamicode"));
				SAXParserFactory factory = SAXParserFactory.newInstance();
				SAXParser parser = factory.newSAXParser();
				XMLReader reader = parser.getXMLReader();
				// With both external-entity features off, entity content can only come from the
				// reply string.
				reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				XmlMapHandler handler = new XmlMapHandler();
				reader.setContentHandler(handler);
				reader.parse(new InputSource(new StringReader(res)));
				Map<String, String> resultMap = handler.getValues();
				String rspCode = resultMap.get("RSPCOD");
				// Empty success branch keeps result null; unlike ChangePwdTask, nothing is saved
				// to UserSession.
				if ("00".equals(rspCode)) {
				} else {
					String msg = null;
					// RSPMSG may be missing, in which case resolveErrorMessage receives null as
					// the message.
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
		// Non-cancelable, so the user cannot dismiss the dialog while the request is pending.
		progressDialog.setCancelable(false);
		Window window = progressDialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.alpha = 0.5f;
		window.setAttributes(lp);
		progressDialog.show();
	}

	@Override
	protected final Object doInBackground(Object... params) {
		return resetPassword();
	}

	@Override
	protected final void onPostExecute(Object result) {
		String res = (String) result;
		super.onPostExecute(res);
		// Dismissed before either outcome is shown, so the dialog never outlives the task's
		// result.
		progressDialog.dismiss();
		if (res != null) {
			Toast.makeText(activity, res, Toast.LENGTH_SHORT).show();
			Log.e("ChangePwdAsyncTask", res);
		} else {
			// The success path casts activity to SetNewPasswordActivity, so this task must be
			// started with that activity.
			Toast.makeText(activity, "密码修改成功", Toast.LENGTH_SHORT)
					.show();
			((SetNewPasswordActivity) activity).returnToForgetPwd();
		}
	}
}
