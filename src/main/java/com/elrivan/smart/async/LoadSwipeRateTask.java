/*
 * Fetches the card-swipe rate channels for the logged-in phone number and, on success, lets
 * SwipeCardActivity pick one. requestRate builds a MAC-signed, encrypted XML request, posts it,
 * decrypts the reply and parses it with IdfParser into a channel list stored on the activity. A
 * null return means success and makes onPostExecute call chooseChannel, while any other string is
 * shown as a toast. onPreExecute creates the progress dialog that onPostExecute dismisses, so the
 * callbacks rely on that order.
 */
package com.elrivan.smart.async;

import com.elrivan.smart.config.ServerConfig;
import android.app.Activity;
import android.app.ProgressDialog;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.elrivan.smart.activity.SwipeCardActivity;
import com.elrivan.smart.base.BaseActivityTask;
import com.elrivan.smart.util.UserSession;
import com.elrivan.smart.util.crypto.CipherUtil;
import com.elrivan.smart.util.crypto.DigestUtil;
import com.elrivan.smart.xml.IdfParser;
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
 * 刷卡费率获取异步任务
 */

public final class LoadSwipeRateTask extends BaseActivityTask {
  private ProgressDialog progressDialog;
  private Activity activity;
  private String transCode;

  /**
   * The activity is held as a plain Activity but cast to SwipeCardActivity when storing channels
   * and when calling chooseChannel, so callers must pass one.
   */
  public LoadSwipeRateTask(Activity activity) {
    super(activity);
    this.transCode = "199038";
    this.activity = activity;
  }

  private String requestRate() {
    Map<String, Object> params = new LinkedHashMap<String, Object>();
    params.put("TRANCODE", transCode);
    params.put("PHONENUMBER", UserSession.getInstance().getPhoneNumber());
    // 计算MAC
    String mac = DigestUtil.digest(XmlWriter.toXml(params));
    // The MAC covers TRANCODE and PHONENUMBER only, because PACKAGEMAC is put after the digest is
    // taken.
    params.put("PACKAGEMAC", mac);
    String requestXml = XmlWriter.toXml(params);
    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
    // The key is a digest of a fixed string, and the same derivation decrypts the reply below.
    requestXml = CipherUtil.encrypt(requestXml, DigestUtil.digest("SHARED_KEY_PLACEHOLDER"));
    nameValuePairs.add(new BasicNameValuePair("requestParam", requestXml));
    // 出现其他异常时，返回值沿用加密后的请求包
    String errMsg = requestXml;
    try {
      // The endpoint is the base returned by ServerConfig.url followed by 199038.tranm.
      HttpPost httpPost = new HttpPost(ServerConfig.url("http://203.0.113.10:8092/Vpm/") + transCode + ".tranm");
      httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
      DefaultHttpClient client = new DefaultHttpClient();
      HttpResponse httpResponse = client.execute(httpPost);

      // Only HTTP 200 is decrypted and parsed. Other statuses return the server-error message.
      if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
        String rspEntity = EntityUtils.toString(httpResponse.getEntity());
        rspEntity = CipherUtil.decrypt(rspEntity, DigestUtil.digest("SHARED_KEY_PLACEHOLDER"));
        InputStream is = new ByteArrayInputStream(rspEntity.getBytes(HTTP.UTF_8));
        IdfParser idfParser = new IdfParser();
        List channelList = idfParser.parse(is);
        // An empty channel list returns the no-rate message and leaves the activity's channelList
        // unchanged.
        if (channelList.isEmpty()) {
          errMsg = "该商户尚未配置扣率，请联系客服!";
        } else {
          ((SwipeCardActivity) activity).channelList = channelList;
          errMsg = null;
        }
      } else {
        errMsg = "服务器异常";
      }
    } catch (ClientProtocolException e) {
      errMsg = e.getMessage();
      Log.e("RepayCreditCardActivity2", e.getMessage());
    } catch (IOException e) {
      errMsg = "网络连接出错，请检查您的网络";
      Log.e("RepayCreditCardActivity2", e.getMessage());
    } catch (ParserConfigurationException e) {
      errMsg = e.getMessage();
      Log.e("RepayCreditCardActivity2", e.getMessage());
    } catch (SAXException e) {
      errMsg = e.getMessage();
      Log.e("RepayCreditCardActivity2", e.getMessage());
    } catch (Exception e) {
      // Any other exception is printed, and errMsg keeps the value it held when the exception was
      // thrown.
      e.printStackTrace();
    }
    return errMsg;
  }

  @Override
  protected Object doInBackground(Object... params) {
    return requestRate();
  }

  @Override
  protected void onPostExecute(Object result) {
    super.onPostExecute(result);
    // Dismisses the dialog shown in onPreExecute.
    progressDialog.dismiss();
    String errMsg = (String) result;
    // chooseChannel is reached only when requestRate returned null, which happens only right after
    // a non-empty channel list was stored.
    if (null != errMsg) {
      Toast.makeText(activity, errMsg, Toast.LENGTH_SHORT).show();
    } else {
      ((SwipeCardActivity) activity).chooseChannel();
    }

  }

  @Override
  protected void onPreExecute() {
    super.onPreExecute();
    progressDialog = new ProgressDialog(context);
    progressDialog.setMessage("请稍后...");
    progressDialog.setCancelable(false);
    Window window = progressDialog.getWindow();
    WindowManager.LayoutParams lp = window.getAttributes();
    // Alpha 0.5 makes the dialog window half transparent. Because the dialog is not cancelable, it
    // stays until onPostExecute dismisses it.
    lp.alpha = 0.5f;
    window.setAttributes(lp);
    progressDialog.show();
  }

}
