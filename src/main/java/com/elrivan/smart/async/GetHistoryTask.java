/*
 * Runs a transaction-history query off the UI thread and hands the parsed records to a
 * HistoryActivity. The constructor maps requestType to a transaction code and, for types 2 to 4, a
 * TXNTYP value. fetchHistory builds a MAC-signed, encrypted XML request, posts it, decrypts and
 * parses the reply, and stores any records on activity.records. Its return value is an error
 * message, or null on success, and onPostExecute uses it to choose between a toast and
 * activity.showRecords. onPreExecute must run first because it creates the progress dialog that
 * onPostExecute dismisses.
 */
package com.elrivan.smart.async;

import com.elrivan.smart.config.ServerConfig;
import android.app.ProgressDialog;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.elrivan.smart.activity.HistoryActivity;
import com.elrivan.smart.base.BaseActivityTask;
import com.elrivan.smart.util.UserSession;
import com.elrivan.smart.util.crypto.CipherUtil;
import com.elrivan.smart.util.crypto.DigestUtil;
import com.elrivan.smart.xml.TxnDetailParser;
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
 * 获取交易记录异步任务
 */

public final class GetHistoryTask extends BaseActivityTask {
  private HistoryActivity activity;
  private ProgressDialog progressDialog;
  private String transCode;
  private String txnType;
  private int requestType;

  /**
   * requestType 1 selects transaction 199041 with no TXNTYP, while 2, 3 and 4 share 199040 and
   * differ only in TXNTYP C, P or T. Any other value leaves transCode and txnType null.
   */
  public GetHistoryTask(HistoryActivity activity, int requestType) {
    super(activity);
    this.activity = activity;
    this.requestType = requestType;
    switch (requestType) {
      case 1:
        this.transCode = "199041";
        break;
      case 2:
        this.transCode = "199040";
        this.txnType = "C";
        break;
      case 3:
        this.transCode = "199040";
        this.txnType = "P";
        break;
      case 4:
        this.transCode = "199040";
        this.txnType = "T";
        break;
    }
  }

  /**
   * Returns null on success and a user message otherwise. errMsg starts as the no-history message,
   * so an empty list, or an exception caught only by the generic handler, ends with that text.
   */
  private String fetchHistory() {
    String errMsg = "暂无历史信息";

    // LinkedHashMap keeps insertion order, so the request fields are iterated in the order they
    // are put.
    Map<String, Object> params = new LinkedHashMap<String, Object>();
    params.put("TRANCODE", transCode);
    params.put("PHONENUMBER", UserSession.getInstance().getPhoneNumber());
    // TXNTYP is sent only for transaction 199040, which means request types 2 to 4.
    if (transCode.equals("199040")) {
      params.put("TXNTYP", txnType);
    }
    // 计算MAC
    String mac = DigestUtil.digest(XmlWriter.toXml(params));
    // PACKAGEMAC is added after the digest is taken, so the MAC covers only the fields placed
    // before it.
    params.put("PACKAGEMAC", mac);
    // 将参数转换成请求包
    String requestXml = XmlWriter.toXml(params);
    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
    // The key is a digest of a fixed string, and the same derivation decrypts the reply below, so
    // both steps must stay in step.
    requestXml = CipherUtil.encrypt(requestXml, DigestUtil.digest("SHARED_KEY_PLACEHOLDER"));
    nameValuePairs.add(new BasicNameValuePair("requestParam", requestXml));
    try {
      // The endpoint is the base returned by ServerConfig.url followed by the transaction code.
      // For example, type 1 posts to that base plus 199041.tranm.
      HttpPost httpPost = new HttpPost(ServerConfig.url("http://203.0.113.10:8092/Vpm/") + transCode + ".tranm");
      httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
      DefaultHttpClient client = new DefaultHttpClient();
      HttpResponse httpResponse = client.execute(httpPost);
      // Only HTTP 200 leads to decryption and parsing. Any other status returns the server-error
      // message.
      if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
        String rspEntity = EntityUtils.toString(httpResponse.getEntity());
        // 解密
        rspEntity = CipherUtil.decrypt(rspEntity, DigestUtil.digest("SHARED_KEY_PLACEHOLDER"));
        // 解析响应包
        InputStream is = new ByteArrayInputStream(rspEntity.getBytes(HTTP.UTF_8));
        // requestType is passed to the parser as well as choosing the transaction code.
        TxnDetailParser txnDetailParser = new TxnDetailParser(requestType);
        List records = txnDetailParser.parse(is);
        if (records.isEmpty()) {
          errMsg = "暂无历史信息";
        } else {
          // Records are written to the activity from the background thread. onPostExecute reads
          // them only after this method has returned.
          activity.records = records;
          errMsg = null;
        }
      } else {
        errMsg = "服务器异常";
      }
    } catch (ClientProtocolException e) {
      errMsg = e.getMessage();
      Log.e("GetHistoryAsyncTask", e.getMessage());
    } catch (IOException e) {
      errMsg = "网络连接出错，请检查您的网络";
      Log.e("GetHistoryAsyncTask", e.getMessage());
    } catch (ParserConfigurationException e) {
      errMsg = e.getMessage();
      Log.e("GetHistoryAsyncTask", e.getMessage());
    } catch (SAXException e) {
      errMsg = e.getMessage();
      Log.e("GetHistoryAsyncTask", e.getMessage());
    } catch (Exception e) {

    }
    return errMsg;
  }

  @Override
  protected Object doInBackground(Object... params) {
    return fetchHistory();
  }

  @Override
  protected void onPostExecute(Object result) {
    super.onPostExecute(result);
    // Dismisses the dialog created in onPreExecute.
    progressDialog.dismiss();
    String errMsg = (String) result;
    if (null != errMsg) {
      Toast.makeText(context, errMsg, Toast.LENGTH_SHORT).show();
      Log.e("GetHistoryAsyncTask", errMsg);
    } else {
      // This branch runs only when errMsg is null, and fetchHistory sets null only right after
      // storing a non-empty list.
      activity.showRecords(activity.records);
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
    // Alpha 0.5 makes the dialog window half transparent. With setCancelable(false) the dialog
    // stays up until onPostExecute dismisses it.
    lp.alpha = 0.5f;
    window.setAttributes(lp);
    progressDialog.show();
  }

}
