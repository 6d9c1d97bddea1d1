/*
 * Loads the province list for one of two screens and hands it over. onPreExecute shows the
 * screen's own progress dialog; requestProvinces posts an encrypted request with code 199031,
 * decrypts and parses the reply, and writes a non-empty list straight into the screen's field;
 * onPostExecute then either dismisses the dialog and toasts the message, or asks the screen to
 * build its province choices. type "auth" selects AuthInfoActivity2 and any other value
 * SuperAuthActivity2; the activity must be that class and type must not be null, or the casts and
 * equals calls throw.
 */
package com.elrivan.smart.async;

import com.elrivan.smart.config.ServerConfig;
import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.elrivan.smart.activity.name.AuthInfoActivity2;
import com.elrivan.smart.activity.name.SuperAuthActivity2;
import com.elrivan.smart.base.BaseActivityTask;
import com.elrivan.smart.util.crypto.CipherUtil;
import com.elrivan.smart.util.crypto.DigestUtil;
import com.elrivan.smart.xml.AreaListParser;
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

public final class GetProvinceTask extends BaseActivityTask {
  private Activity activity;
  private String type;
  private String transCode;

  public GetProvinceTask(Activity activity, String type) {
    super(activity);
    this.transCode = "199031";
    this.activity = activity;
    this.type = type;
  }

  /**
   * Returns null only when the reply parses into a non-empty list, which by then is already stored
   * in the screen's field; any other result is shown as a toast.
   */
  private String requestProvinces() {
    Map<String, Object> params = new LinkedHashMap<String, Object>();
    params.put("TRANCODE", transCode);
    // The digest is taken before PACKAGEMAC is added, so it covers only the TRANCODE entry; the
    // second toXml call includes both.
    String mac = DigestUtil.digest(XmlWriter.toXml(params));
    params.put("PACKAGEMAC", mac);
    String requestXml = XmlWriter.toXml(params);
    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
    // The key given to encrypt is DigestUtil.digest of a fixed string, and the reply below is
    // decrypted with the same derived key.
    requestXml = CipherUtil.encrypt(requestXml, DigestUtil.digest("SHARED_KEY_PLACEHOLDER"));
    nameValuePairs.add(new BasicNameValuePair("requestParam", requestXml));
    // 列表为空或出现其他异常时，返回值沿用加密后的请求包
    String errMsg = requestXml;
    try {
      HttpPost httpPost = new HttpPost(ServerConfig.url("http://203.0.113.10:8092/Vpm/") + transCode + ".tranm");
      httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
      DefaultHttpClient client = new DefaultHttpClient();
      HttpResponse httpResponse = client.execute(httpPost);

      // Any status other than 200 gives the server-error message without reading the body.
      if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
        String rspEntity = EntityUtils.toString(httpResponse.getEntity());
        rspEntity = CipherUtil.decrypt(rspEntity, DigestUtil.digest("SHARED_KEY_PLACEHOLDER"));
        InputStream is = new ByteArrayInputStream(rspEntity.getBytes(HTTP.UTF_8));
        AreaListParser areaListParser = new AreaListParser();
        List areaList = areaListParser.parse(is);
        if (!areaList.isEmpty()) {
          // Stored here, before onPostExecute runs, so the screen's method called there finds the
          // list in place.
          if (type.equals("auth")) {
            ((AuthInfoActivity2) activity).provinceList = areaList;
          } else {
            ((SuperAuthActivity2) activity).provinces = areaList;
          }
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
      e.printStackTrace();
    }
    return errMsg;
  }

  @Override
  protected Object doInBackground(Object... params) {
    return requestProvinces();
  }

  @Override
  protected void onPostExecute(Object result) {
    super.onPostExecute(result);
    String errMsg = (String) result;
    // On failure the dialog shown in onPreExecute is dismissed here; on success it is not touched
    // here and the screen's method is called instead.
    if (errMsg != null) {
      if (type.equals("auth")) {
        ((AuthInfoActivity2) activity).progressDialog.dismiss();
      } else {
        ((SuperAuthActivity2) activity).progressDialog.dismiss();
      }
      Toast.makeText(activity, errMsg, Toast.LENGTH_SHORT).show();
    } else {
      if (type.equals("auth")) {
        ((AuthInfoActivity2) activity).populateProvinceSpinner();
      } else {
        ((SuperAuthActivity2) activity).loadProvinces();
      }
    }
  }

  @Override
  protected void onPreExecute() {
    if (type.equals("auth")) {
      ((AuthInfoActivity2) activity).progressDialog.show();
    } else {
      ((SuperAuthActivity2) activity).progressDialog.show();
    }

    super.onPreExecute();
  }

}
