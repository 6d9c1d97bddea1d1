/*
 * Sends feedback text with a phone number as transaction 199014 and closes the feedback screen
 * when the server accepts it. Unlike the other tasks, it extends AsyncTask directly, keeps its own
 * typed activity reference and owns its progress dialog. onPreExecute shows that dialog and
 * onPostExecute dismisses it. submitFeedback builds an ordered field map, appends a digest as
 * PACKAGEMAC, encrypts the XML and posts it. From the decrypted reply, only RSPCOD decides the
 * outcome: null means success, and any string is toasted as an error.
 */
package com.elrivan.smart.async;

import com.elrivan.smart.config.ServerConfig;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.elrivan.smart.activity.settings.SubmitFeedbackActivity;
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

public final class SubmitFeedbackTask extends android.os.AsyncTask {
    /**
     * Used both as the TRANCODE field and as the endpoint file name, for example 199014.tranm.
     */
    private String    transCode = "199014";

    private String    phoneNumber;

    /**
     * Sent unchanged as the REFINFO field.
     */
    private String    refInfo;

    /**
     * Provides the context for the dialog and toasts; its commentEdit and phoneEdit fields are
     * cleared on success.
     */
    private SubmitFeedbackActivity   activity;

    private ProgressDialog progressDialog;

    /**
     * There is no super(activity) call because this class extends AsyncTask directly, so the
     * activity is kept only in this field.
     */
    public SubmitFeedbackTask(SubmitFeedbackActivity activity, String phoneNumber, String refInfo) {
        this.phoneNumber = phoneNumber;
        this.refInfo = refInfo;
        this.activity = activity;
    }

    private String submitFeedback() {
        String msg = null;

        // Insertion order puts TRANCODE, PHONENUMBER and REFINFO in that order in both
        // serializations, with PACKAGEMAC last in the one that is sent.
        Map map = new LinkedHashMap();
        map.put("TRANCODE", transCode);
        map.put("PHONENUMBER", phoneNumber);
        map.put("REFINFO", refInfo);

        // The MAC is the digest of the XML of the three fields, taken before PACKAGEMAC is added.
        String packageMac = DigestUtil.digest(XmlWriter.toXml(map));

        map.put("PACKAGEMAC", packageMac);

        String xmlstr = XmlWriter.toXml(map);
        List nvps = new ArrayList();

        // The XML, MAC included, is encrypted under a key made by digesting a fixed seed string
        // and posted as the requestParam form field.
        nvps.add(new BasicNameValuePair("requestParam", CipherUtil.encrypt(
                xmlstr, DigestUtil.digest("REPLACE_WITH_KEY_SEED"))));
        try {
            HttpPost httpPost = new HttpPost(ServerConfig.url("http://203.0.113.10:8092/Vpm/") + transCode + ".tranm");
            httpPost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));

            DefaultHttpClient httpClient = new DefaultHttpClient();

            HttpResponse httpResponse = httpClient.execute(httpPost);
            int statusCode = httpResponse.getStatusLine().getStatusCode();
            if (statusCode == 200) {
                String responseString = CipherUtil.decrypt(EntityUtils.toString(httpResponse.getEntity()),
                        DigestUtil.digest("REPLACE_WITH_KEY_SEED"));

                SAXParserFactory factory = SAXParserFactory.newInstance();
                SAXParser parser = factory.newSAXParser();
                XMLReader xmlReader = parser.getXMLReader();
                xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

                XmlMapHandler handler = new XmlMapHandler();
                xmlReader.setContentHandler(handler);
                InputSource inputSource = new InputSource(new StringReader(responseString));
                xmlReader.parse(inputSource);

                Map returnMap = handler.getValues();
                // the response MAC is read but not verified
                returnMap.get("PACKAGEMAC");
                String rspCod = (String) returnMap.get("RSPCOD");
                // Any code other than "00", including a missing RSPCOD, returns the fixed failure
                // text. The server's RSPMSG is not consulted.
                if ("00".equals(rspCod)) {
                    return null;
                } else {
                    return "提交失败";
                }
            } else {
                // Non-200 statuses give the fixed server-error text without reading the body.
                msg = "服务器异常";
            }
        } catch (ClientProtocolException e) {
            msg = e.getMessage();
            Log.e("SubmitFeedbackAsyncTask", msg);
        } catch (IOException e) {
            msg = "网络连接出错，请检查您的网络";
            Log.e("SubmitFeedbackAsyncTask", e.getMessage());
        } catch (ParserConfigurationException e) {
            msg = e.getMessage();
            Log.e("SubmitFeedbackAsyncTask", msg);
        } catch (SAXException e) {
            msg = e.getMessage();
            Log.e("SubmitFeedbackAsyncTask", msg);
        }

        return msg;
    }

    @Override
    protected Object doInBackground(Object... params) {
        return submitFeedback();
    }

    @Override
    protected void onPostExecute(Object result) {
        String msg = (String) result;
        super.onPostExecute(msg);

        // Dismissed before branching, so the dialog closes on both success and failure.
        progressDialog.dismiss();

        if (msg != null) {
            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
            Log.e("SubmitFeedbackAsyncTask", msg);
        } else {
            Toast.makeText(activity, "提交成功", Toast.LENGTH_SHORT).show();
            // Both input fields are cleared before finish() closes the activity.
            activity.commentEdit.setText("");
            activity.phoneEdit.setText("");

            activity.finish();
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // Built on the UI thread, cannot be cancelled, and its window is made half transparent
        // through an alpha of 0.5.
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("请稍后...");
        progressDialog.setCancelable(false);
        Window window = progressDialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.alpha = 0.5f;
        window.setAttributes(params);
        progressDialog.show();
    }

}
