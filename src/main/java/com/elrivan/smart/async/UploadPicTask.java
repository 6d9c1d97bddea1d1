/*
 * Uploads an already encoded photo string for a phone number to the server as a form post, then
 * reports the outcome on the host screen. A constructor shows a blocking progress dialog,
 * doInBackground runs uploadPic off the main thread, and onPostExecute dismisses the dialog and
 * either shows the error text or stores the server's file name. uploadPic and onPostExecute share
 * the fileName field and treat a null result as success.
 */
package com.elrivan.smart.async;

import com.elrivan.smart.config.ServerConfig;
import android.app.Activity;
import android.app.ProgressDialog;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.elrivan.smart.activity.name.AuthInfoActivity3;
import com.elrivan.smart.activity.name.SuperAuthActivity2;
import com.elrivan.smart.config.AppState;
import com.elrivan.smart.base.BaseActivityTask;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public final class UploadPicTask extends BaseActivityTask {

	public ProgressDialog progressDialog;
	private Activity hostActivity;

	private String phoneNumber;
	private String photos;
	/**
	 * Sent both as the TRANCODE form field and as the endpoint name, so the request path ends in
	 * 199021.tran.
	 */
	private String transCode = "199021";
	private String fileType;
	private String activityName;
	/**
	 * Set by uploadPic on the background thread only when the reply code is 00, then read by
	 * onPostExecute.
	 */
	private String fileName;

	/**
	 * 创建上传图片任务并显示进度对话框
	 */
	public UploadPicTask(final AuthInfoActivity3 activity,
			final String phoneNumber, final String photos, String fileType) {
		super(activity);
		this.hostActivity = activity;
		this.phoneNumber = phoneNumber;
		this.photos = photos;
		this.fileType = fileType;

		// The dialog appears as soon as the task is built, before execute, so the task must be
		// created on the main thread. The user cannot cancel it, and it stays up until
		// onPostExecute.
		progressDialog = new ProgressDialog(hostActivity);
		progressDialog.setMessage("请稍候...");
		progressDialog.setCancelable(false);
		final Window window = progressDialog.getWindow();
		final WindowManager.LayoutParams wl = window.getAttributes();
		wl.alpha = 0.5f; // 这里设置透明度
		window.setAttributes(wl);
		progressDialog.show();
	}

	/**
	 * 创建上传图片任务并显示进度对话框
	 */
	public UploadPicTask(final SuperAuthActivity2 activity,
			final String phoneNumber, final String photos, String fileType) {
		super(activity);
		this.hostActivity = activity;
		this.phoneNumber = phoneNumber;
		this.photos = photos;
		this.fileType = fileType;

		progressDialog = new ProgressDialog(hostActivity);
		progressDialog.setMessage("请稍候...");
		progressDialog.setCancelable(false);
		final Window window = progressDialog.getWindow();
		final WindowManager.LayoutParams wl = window.getAttributes();
		wl.alpha = 0.5f; // 这里设置透明度
		window.setAttributes(wl);
		progressDialog.show();
	}

	/**
	 * Returns null on success after setting fileName, and otherwise a message for the user; every
	 * failure path becomes a returned string rather than a thrown exception.
	 */
	private String uploadPic() {
		String errorMsg = null;
		final List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("TRANCODE", transCode));
		params.add(new BasicNameValuePair("PHONENUMBER", phoneNumber));
		params.add(new BasicNameValuePair("PHOTOS", photos));
		params.add(new BasicNameValuePair("FILETYPE", fileType));
		final HttpPost post = new HttpPost(ServerConfig.url("http://203.0.113.10:8092/Vpm/") + transCode
				+ ".tran");
		try {
			post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			final HttpResponse response = new DefaultHttpClient()
					.execute(post);

			// Any status other than 200 gives the fixed server error text without reading the
			// body.
			if (response.getStatusLine().getStatusCode() == 200) {
				final String result = EntityUtils
						.toString(response.getEntity());
				try {
					final JSONObject jsonResult = new JSONObject(result);
					// getString throws JSONException when a key is missing, so a reply without
					// RSPCOD, FILENAME or RSPMSG ends in the catch below, and the exception
					// message becomes the result.
					final String RSPCOD = jsonResult.getString("RSPCOD");
					if ("00".equals(RSPCOD)) {
						fileName = jsonResult.getString("FILENAME");
					} else {
						String RSPMSG = null;
						if (jsonResult.getString("RSPMSG") != null) {
							RSPMSG = jsonResult.getString("RSPMSG");
						}
						errorMsg = resolveErrorMessage(RSPCOD, RSPMSG);
					}
				} catch (final JSONException e) {
					errorMsg = e.getMessage();
				}

			} else {
				errorMsg = "服务器异常";
			}
		} catch (final UnsupportedEncodingException e) {
			errorMsg = e.getMessage();
		} catch (final ClientProtocolException e) {
			errorMsg = e.getMessage();
		} catch (final IOException e) {
			errorMsg = "网络连接出错，请检查您的网络";
		}
		return errorMsg;
	}

	@Override
	protected final Object doInBackground(final Object... params) {
		return uploadPic();
	}

	@Override
	protected final void onPostExecute(final Object result) {
		final String response = (String) result;
		super.onPostExecute(response);
		progressDialog.dismiss();
		// A non-null result is an error message; null means the upload succeeded and fileName
		// holds the stored name.
		if (response != null) {
			Toast.makeText(activity, response, Toast.LENGTH_SHORT).show();
			Log.e("uploadPicAsyncTask", response);
		} else {

			// ComponentName.toString gives a form like
			// ComponentInfo{pkg/pkg.activity.name.AuthInfoActivity3}. Cutting from after the last
			// dot to one before the end drops the closing brace and leaves AuthInfoActivity3.
			activityName = hostActivity.getComponentName().toString();
			activityName = activityName.substring(
					activityName.lastIndexOf('.') + 1,
					activityName.length() - 1);
			if (activityName.equals("AuthInfoActivity3")) {
				// The static pictureTag on AuthInfoActivity3 picks which of four URL fields on the
				// host receives the file name; any other tag value leaves them all unchanged.
				if (AuthInfoActivity3.pictureTag.equals("1")) {
					((AuthInfoActivity3) hostActivity).selfiePicUrl = fileName;
				} else if (AuthInfoActivity3.pictureTag.equals("2")) {
					((AuthInfoActivity3) hostActivity).idPicUrl = fileName;
				} else if (AuthInfoActivity3.pictureTag.equals("3")) {
					((AuthInfoActivity3) hostActivity).idBackPicUrl = fileName;
				} else if (AuthInfoActivity3.pictureTag.equals("4")) {
					((AuthInfoActivity3) hostActivity).cardPicUrl = fileName;
				}
			} else {
				// A host whose short class name is not AuthInfoActivity3 gets the name through
				// shared app state instead of a field on the activity.
				AppState.creditCardPath = fileName;
			}
		}
	}

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
	}

}
