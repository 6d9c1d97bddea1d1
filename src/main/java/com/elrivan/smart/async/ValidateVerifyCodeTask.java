/*
 * Checks a verification code for a phone number as transaction 199019, then continues either the
 * registration flow or the password-reset flow. The caller's type string, "register" or "forget",
 * decides which activity class hostActivity is cast to in onPostExecute. On success,
 * RegisterActivity.sendRegisterRequest or ForgetPwdActivity.goToSetNewPassword runs. On failure,
 * the register flow's own progress dialog is dismissed if showing, then the error is toasted. This
 * task creates no dialog; validateCode signs, encrypts and posts the code and maps the reply to
 * null or a message.
 */
package com.elrivan.smart.async;

import com.elrivan.smart.config.ServerConfig;
import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.elrivan.smart.activity.name.ForgetPwdActivity;
import com.elrivan.smart.activity.name.RegisterActivity;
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
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public final class ValidateVerifyCodeTask extends BaseActivityTask {
    /**
     * Used both as the TRANCODE field and as the endpoint file name, for example 199019.tranm.
     */
    private String transCode = "199019";

    private String checkCode;

    private String phoneNumber;

    /**
     * Compared with equals in onPostExecute, so it must not be null. With any value other than
     * "register" or "forget", success does nothing and failure only toasts.
     */
    private String type;

    /**
     * The same activity that is passed to super, kept as a plain Activity so it can be cast per
     * type.
     */
    private Activity hostActivity;

    public ValidateVerifyCodeTask(Activity activity, String checkCode,
                                  String phoneNumber, String type) {
        super(activity);

        this.checkCode = checkCode;
        this.phoneNumber = phoneNumber;
        this.type = type;
        this.hostActivity = activity;
    }

    private String validateCode() {
        String msg = null;

        // Insertion order keeps TRANCODE, PHONENUMBER and CHECKCODE in the same order in the
        // digested XML and the XML that is sent.
        Map map = new LinkedHashMap();
        map.put("TRANCODE", transCode);
        map.put("PHONENUMBER", phoneNumber);
        map.put("CHECKCODE", checkCode);

        // The MAC digests the three fields before PACKAGEMAC is appended.
        String packageMac = DigestUtil.digest(XmlWriter.toXml(map));

        map.put("PACKAGEMAC", packageMac);

        String xmlstr = XmlWriter.toXml(map);
        List nvps = new ArrayList();

        // The XML, MAC included, is encrypted under a key made by digesting a fixed seed string
        // and posted as requestParam.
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
                String rspCod = (String) returnMap.get("RSPCOD");
                String rspMsg = null;
                // Success returns at once. A missing RSPCOD fails the check and goes to the error
                // branch with a null code.
                if ("00".equals(rspCod)) {
                    return null;
                } else {
                    // When RSPMSG is absent, resolveErrorMessage receives null.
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
            Log.e("ValidateVercodeAsyncTask", msg);
        } catch (IOException e) {
            // Network failures become a fixed message for the user; the exception text goes only
            // to the log.
            msg = "网络连接出错，请检查您的网络";
            Log.e("ValidateVercodeAsyncTask", e.getMessage());
        } catch (ParserConfigurationException e) {
            msg = e.getMessage();
            Log.e("ValidateVercodeAsyncTask", msg);
        } catch (SAXException e) {
            msg = e.getMessage();
            Log.e("ValidateVercodeAsyncTask", msg);
        }

        return msg;
    }

    @Override
    protected Object doInBackground(Object... params) {
        return validateCode();
    }

    @Override
    protected void onPostExecute(Object result) {
        String msg = (String) result;
        super.onPostExecute(msg);

        if (msg != null) {
            // For "register", the activity's dialog is dismissed only if it is showing, so this
            // task does not dismiss a dialog that is not up. For "forget", no dialog is touched.
            if (this.type.equals("register")) {
                if (((RegisterActivity) hostActivity).progressDialog.isShowing()) {
                    ((RegisterActivity) hostActivity).progressDialog.dismiss();
                }
            } else if (this.type.equals("forget")) {
                // do nothing
            }

            Toast.makeText(hostActivity, msg, Toast.LENGTH_SHORT).show();
            Log.e("ValidateVercodeAsyncTask", msg);
        } else {
            // On success the dialog is left as it is, and the chosen activity method continues the
            // flow on the UI thread.
            if (this.type.equals("register")) {
                ((RegisterActivity) hostActivity).sendRegisterRequest();
            } else if (this.type.equals("forget")) {
                ((ForgetPwdActivity) hostActivity).goToSetNewPassword();
            }
        }
    }

    /**
     * Only defers to the base class; no progress dialog is created here.
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
