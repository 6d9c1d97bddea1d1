/*
 * Posts a request string the caller has already prepared, as transaction P77022, and reports the
 * outcome to AuthInfoActivity3. Unlike the sibling tasks, it builds no XML or MAC itself: the
 * constructor takes requestParam as the finished form value, and sendRequest only posts it, then
 * decrypts and parses the reply. The activity owns the progress dialog. This task shows none and
 * only dismisses authActivity.progressDialog in onPostExecute, so that dialog must exist before
 * the task runs. A null result confirms success and calls finishWithResult; any string is toasted
 * as an error.
 */
package com.elrivan.smart.async;

import com.elrivan.smart.config.ServerConfig;
import android.util.Log;
import android.widget.Toast;

import com.elrivan.smart.activity.name.AuthInfoActivity3;
import com.elrivan.smart.base.BaseActivityTask;
import com.elrivan.smart.util.crypto.CipherUtil;
import com.elrivan.smart.xml.XmlMapHandler;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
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

public final class SubmitAuthInfoTask extends BaseActivityTask {
    /**
     * Here it only names the endpoint file (P77022.tranm); it is not added to the request body.
     */
    private String    transCode = "P77022";

    /**
     * Sent as-is as the requestParam form field; this class applies no encryption or signing to
     * it.
     */
    private String    requestParam;

    /**
     * A typed reference to the same activity that is passed to super. It gives direct access to
     * progressDialog and finishWithResult without casts.
     */
    private AuthInfoActivity3 authActivity;

    public SubmitAuthInfoTask(AuthInfoActivity3 activity, String requestParam) {
        super(activity);

        authActivity = activity;
        this.requestParam = requestParam;
    }

    /**
     * Returns null when RSPCOD is "00", and otherwise a message for the user built from the code,
     * the status or the exception.
     */
    private String sendRequest() {
        String msg = null;

        List nvps = new ArrayList();

        nvps.add(new BasicNameValuePair("requestParam", requestParam));
        try {
            HttpPost httpPost = new HttpPost(ServerConfig.url("http://203.0.113.10:8092/Vpm/") + transCode + ".tranm");
            httpPost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));

            DefaultHttpClient httpClient = new DefaultHttpClient();

            HttpResponse httpResponse = httpClient.execute(httpPost);
            int statusCode = httpResponse.getStatusLine().getStatusCode();
            if (statusCode == 200) {
                // The reply is decrypted with a key made by digesting a fixed seed string, even
                // though the request itself was not encrypted here.
                String responseString = CipherUtil.decrypt(EntityUtils.toString(httpResponse.getEntity()),
                        com.elrivan.smart.util.crypto.DigestUtil.digest("REPLACE_WITH_KEY_SEED"));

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
                String rspCod = (String) returnMap.get("RSPCOD");
                String rspMsg = null;
                // Success returns at once. A missing RSPCOD fails the equals check and is treated
                // as an error.
                if ("00".equals(rspCod)) {
                    return null;
                } else {
                    if (returnMap.containsKey("RSPMSG")) {
                        rspMsg = (String) returnMap.get("RSPMSG");
                    }
                    msg = resolveErrorMessage(rspCod, rspMsg);
                }
            } else {
                msg = "服务器异常";
            }
        } catch (ClientProtocolException e) {
            msg = e.getMessage();
            Log.e("UploadPicUriAsyncTask", msg);
        } catch (IOException e) {
            // Network failures become a fixed message for the user; the exception text goes only
            // to the log.
            msg = "网络连接出错，请检查您的网络";
            Log.e("UploadPicUriAsyncTask", e.getMessage());
        } catch (ParserConfigurationException e) {
            msg = e.getMessage();
            Log.e("UploadPicUriAsyncTask", msg);
        } catch (SAXException e) {
            msg = e.getMessage();
            Log.e("UploadPicUriAsyncTask", msg);
        }

        return msg;
    }

    @Override
    protected Object doInBackground(Object... params) {
        return sendRequest();
    }

    @Override
    protected void onPostExecute(Object result) {
        String msg = (String) result;
        super.onPostExecute(msg);

        // The dialog belongs to the activity and is dismissed here on both success and failure; if
        // the activity never created it, this line throws.
        authActivity.progressDialog.dismiss();

        if (msg != null) {
            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
            Log.e("UploadPicUriAsyncTask", msg);
        } else {
            // On success the confirmation toast is shown first, then finishWithResult hands
            // control back to the activity.
            Toast.makeText(authActivity, "恭喜您，实名认证资料提交成功", Toast.LENGTH_SHORT).show();
            authActivity.finishWithResult();
        }
    }

    /**
     * Only defers to the base class; no dialog is created, unlike the other tasks.
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

}
