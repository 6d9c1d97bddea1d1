/*
 * Looks up the type of one terminal by its id with transaction P77024 and hands it to
 * AuthInfoActivity1. onPreExecute builds and shows a progress dialog the user cannot cancel,
 * requestTermType posts the digested, encrypted request and parses the decrypted reply into a map,
 * and onPostExecute dismisses the dialog and either toasts the error or calls saveDeviceType with
 * the value kept in termType. The activity passed in must be an AuthInfoActivity1, or the cast on
 * the success path throws.
 */
package com.elrivan.smart.async;

import com.elrivan.smart.config.ServerConfig;
import android.app.Activity;
import android.app.ProgressDialog;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.elrivan.smart.activity.name.AuthInfoActivity1;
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
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * 根据终端号查询终端类型的异步任务
 */

public final class GetTermTypeTask extends BaseActivityTask {
  private Activity activity;
  /**
   * Created in onPreExecute and dismissed in onPostExecute, so it is null until the task starts.
   */
  private ProgressDialog progressDialog;
  private String transCode;
  private String termId;
  /**
   * Set only when RSPCOD is "00"; if that reply has no TERMTYPE it stays null and null is passed
   * to saveDeviceType.
   */
  private String termType;

  public GetTermTypeTask(Activity activity, String termId) {
    super(activity);
    this.transCode = "P77024";
    this.termId = termId;
    this.activity = activity;
  }

  private String requestTermType() {
    // onPostExecute treats null as success; it is left null only on the "00" path.
    String errMsg = null;
    Map<String, Object> params = new LinkedHashMap<String, Object>();
    params.put("TRANCODE", transCode);
    params.put("TermId", termId);
    // The digest covers TRANCODE and TermId and is taken before PACKAGEMAC is added, so the MAC
    // does not cover itself.
    String mac = DigestUtil.digest(XmlWriter.toXml(params));
    params.put("PACKAGEMAC", mac);
    // 将参数转换成请求包
    String requestXml = XmlWriter.toXml(params);
    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
    requestXml = CipherUtil.encrypt(requestXml, DigestUtil.digest("SHARED_KEY_PLACEHOLDER"));
    nameValuePairs.add(new BasicNameValuePair("requestParam", requestXml));
    try {
      HttpPost httpPost = new HttpPost(ServerConfig.url("http://203.0.113.10:8092/Vpm/") + transCode + ".tranm");
      httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));

      DefaultHttpClient client = new DefaultHttpClient();
      HttpResponse httpResponse = client.execute(httpPost);
      if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
        String rspEntity = EntityUtils.toString(httpResponse.getEntity());
        // 解密
        rspEntity = CipherUtil.decrypt(rspEntity, DigestUtil.digest("SHARED_KEY_PLACEHOLDER"));
        // 解析响应包
        SAXParserFactory spf = SAXParserFactory.newInstance();
        SAXParser saxParser = spf.newSAXParser();
        XMLReader xmlReader = saxParser.getXMLReader();
        // With both external entity features off, entities declared outside the reply are not
        // fetched; a parser that does not recognise a feature throws a SAXException, which the
        // catch below turns into the message.
        xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
        xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        XmlMapHandler xmlMapHandler = new XmlMapHandler();
        xmlReader.setContentHandler(xmlMapHandler);
        InputSource is = new InputSource(new StringReader(rspEntity));
        xmlReader.parse(is);
        Map<String, String> responseMap = xmlMapHandler.getValues();

        // "00".equals handles a reply with no RSPCOD without throwing; such a reply goes to the
        // error branch with a null code.
        String rspCod = responseMap.get("RSPCOD");
        if ("00".equals(rspCod)) {
          termType = responseMap.get("TERMTYPE");
        } else {
          // Without RSPMSG, errMsg is still null when it is handed to resolveErrorMessage together
          // with the code.
          if (responseMap.containsKey("RSPMSG")) {
            errMsg = responseMap.get("RSPMSG");
          }
          errMsg = resolveErrorMessage(rspCod, errMsg);
        }
      } else {
        errMsg = "服务器异常";
      }
    } catch (ClientProtocolException e) {
      errMsg = e.getMessage();
      Log.e("ChangePwdAsyncTask", e.getMessage());
    } catch (IOException e) {
      errMsg = "网络连接出错，请检查您的网络";
      Log.e("ChangePwdAsyncTask", e.getMessage());
    } catch (ParserConfigurationException e) {
      errMsg = e.getMessage();
      Log.e("ChangePwdAsyncTask", e.getMessage());
    } catch (SAXException e) {
      errMsg = e.getMessage();
      Log.e("ChangePwdAsyncTask", e.getMessage());
    }
    return errMsg;
  }

  @Override
  protected Object doInBackground(Object... params) {
    return requestTermType();
  }

  @Override
  protected void onPostExecute(Object result) {
    super.onPostExecute(result);
    // Dismissed before the result is checked, so the dialog closes on success and on failure
    // alike.
    progressDialog.dismiss();
    String errMsg = (String) result;
    if (errMsg != null) {
      Toast.makeText(activity, errMsg, Toast.LENGTH_SHORT).show();
      Log.e("ChangePwdAsyncTask", errMsg);
    } else {
      ((AuthInfoActivity1) activity).saveDeviceType(termType);
    }
  }

  @Override
  protected void onPreExecute() {
    super.onPreExecute();
    progressDialog = new ProgressDialog(activity);
    progressDialog.setMessage("请稍后...");
    // Not cancelable, so the user waits until onPostExecute dismisses it; alpha 0.5 makes its
    // window half transparent.
    progressDialog.setCancelable(false);
    Window window = progressDialog.getWindow();
    WindowManager.LayoutParams lp = window.getAttributes();
    lp.alpha = 0.5f;
    window.setAttributes(lp);
    progressDialog.show();
  }

}
