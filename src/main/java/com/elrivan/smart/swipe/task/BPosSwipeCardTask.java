/*
 * Runs one card transaction as a background task. It reads the reader's KSN, has the reader
 * encrypt the PIN block, then has it compute a MAC, and finally either posts an encrypted XML
 * request to the server or hands the built request to the signature screen. The worker thread and
 * the reader callbacks share state only through static AppState fields: after each reader call the
 * task polls every 100 ms until deviceId, pinBlock or mac becomes non-empty. AppState.swipeFrom
 * picks the transaction code, the request keys and the screen or activity result that follows.
 * performTransaction returns null on success, "goSign" for deferred flows, or a message, and
 * onPostExecute routes on that value.
 */
package com.elrivan.smart.swipe.task;

import com.elrivan.smart.config.ServerConfig;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.bbpos.cswiper.CSwiperController.CSwiperControllerState;
import com.bbpos.cswiper.CSwiperController.EncryptionKeySource;
import com.bbpos.cswiper.CSwiperController.EncryptionMethod;
import com.bbpos.cswiper.CSwiperController.EncryptionPaddingMethod;
import com.elrivan.smart.activity.ResultOfDealActivity;
import com.elrivan.smart.activity.SignatureActivity;
import com.elrivan.smart.config.AppState;
import com.elrivan.smart.base.BaseActivityTask;
import com.elrivan.smart.util.PinBlockUtil;
import com.elrivan.smart.util.UserSession;
import com.elrivan.smart.util.crypto.CipherUtil;
import com.elrivan.smart.util.crypto.DigestUtil;
import com.elrivan.smart.xml.XmlMapHandler;
import com.elrivan.smart.xml.XmlWriter;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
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

public final class BPosSwipeCardTask extends BaseActivityTask {

   /**
    * Filled from BALINF on a successful 199007 reply and handed back to the caller under the extra
    * key "blanace".
    */
   private String balance;
   private String amount;
   private String cash;
   private String pin;
   /**
    * Set from LOGNO only when the code is 199053 and the reply succeeds; passed on to the
    * signature screen.
    */
   private String logNo;
   private String macMeta;
   /**
    * Starts as the caller's code but is overwritten in performTransaction for five known origins;
    * it also names the server endpoint.
    */
   private String tranCode;
   /**
    * Receives a single "dealing" message just before the blocking HTTP request.
    */
   private Handler handler;
   /**
    * Insertion-ordered request fields built on the worker thread and later passed to
    * SignatureActivity as a Serializable extra.
    */
   private Map requestParams;

   /**
    * The loop bound uses the parameter's length, so the zero count is fixed up front: "150" gets 9
    * zeros and becomes "000000000150", while an amount of 12 or more characters is kept as is.
    */
   public BPosSwipeCardTask(Activity activity, String tranCode, Handler handler, String amount, String cash, String pin) {
      super(activity);
      this.handler = handler;
      this.tranCode = tranCode;
      this.amount = amount;

      // left-pad the amount to 12 digits
      for(int i = 0; i < 12 - amount.length(); ++i) {
         this.amount = "0" + this.amount;
      }

      this.cash = cash;
      this.pin = pin;
   }

   /**
    * Returns null on success, "goSign" when the request goes through the signature screen, the
    * cancel message when the task is cancelled or the activity is finishing during a wait, or an
    * error message. It sleeps in polling loops and makes a blocking HTTP call, so it must run off
    * the UI thread.
    */
   private String performTransaction() {
      Log.i("BPosSwipeCardTask", "from = " + AppState.swipeFrom);
      // Each origin listed here overrides the constructor's code; any other origin keeps it.
      if(AppState.swipeFrom.equals("RepayCreditCardActivity")) {
         this.tranCode = "708102";
      } else if(AppState.swipeFrom.equals("TransferActivity")) {
         this.tranCode = "708101";
      } else if(AppState.swipeFrom.equals("PhoneRechargeAcitivity")) {
         this.tranCode = "708103";
      } else if(AppState.swipeFrom.equals("AccountBlanaceActivity")) {
         this.tranCode = "199007";
      } else if(AppState.swipeFrom.equals("SuperAuthActivity2")) {
         this.tranCode = "199054";
      }

      // A new map on each run, so fields from an earlier run never carry over.
      this.requestParams = new LinkedHashMap();
      SimpleDateFormat monthDayFormat = new SimpleDateFormat("MMdd");
      SimpleDateFormat timeFormat = new SimpleDateFormat("HHmmss");
      Date now = new Date();
      String time = timeFormat.format(now);
      String monthDay = monthDayFormat.format(now);
      String paddedTranCode;
      // Odd-length fields get one leading zero to reach an even length; for example, a 5-digit
      // code 12345 would become 012345, while six-digit codes stay as they are.
      if(this.tranCode.length() % 2 != 0) {
         paddedTranCode = "0" + this.tranCode;
      } else {
         paddedTranCode = this.tranCode;
      }

      String seqNo;
      if("000001".length() % 2 != 0) {
         seqNo = "0" + "000001";
      } else {
         seqNo = "000001";
      }

      // HHmmss always yields 6 characters and MMdd 4, so these pads leave both unchanged.
      if(time.length() % 2 != 0) {
         time = "0" + time;
      }

      if(monthDay.length() % 2 != 0) {
         monthDay = "0" + monthDay;
      }

      // wait until the card reader is idle before each reader call
      while(AppState.cswiperController.getCSwiperState() != CSwiperControllerState.STATE_IDLE) {
         try {
            Thread.sleep(100L);
         } catch (InterruptedException e) {
            e.printStackTrace();
         }
      }

      // Only requests the KSN; the value shows up later in AppState.deviceId, which the next loop
      // waits for.
      AppState.cswiperController.getCSwiperKsn();

      // the reader callback stores the KSN asynchronously
      while(AppState.deviceId == null || AppState.deviceId.equals("")) {
         // Cancelling the task or finishing the activity is the only way out of this wait other
         // than the value arriving.
         if(this.isCancelled() || this.activity.isFinishing()) {
            return "交易取消";
         }
         try {
            Thread.sleep(100L);
         } catch (InterruptedException e) {
            e.printStackTrace();
         }
      }

      while(AppState.cswiperController.getCSwiperState() != CSwiperControllerState.STATE_IDLE) {
         try {
            Thread.sleep(100L);
         } catch (InterruptedException e) {
            e.printStackTrace();
         }
      }

      // Builds the clear PIN block from the card number and PIN; the reader, not this code,
      // encrypts it.
      String clearPinBlock = PinBlockUtil.buildPinBlock(AppState.cardNo, this.pin);
      Log.i("BPosSwipeCardTask", "pinBlock ready");
      // AppState.pinKey ends with an 8-character check value. The part before it is the encrypted
      // working key, and the first 6 check characters become the KCV. A 40-character key splits
      // into 32 characters of key and 8 of check.
      String pinWorkingKey = AppState.pinKey.substring(0, AppState.pinKey.length() - 8);
      String pinKeyCheck = AppState.pinKey.substring(AppState.pinKey.length() - 8) + "00000000";
      LinkedHashMap pinSettings = new LinkedHashMap();
      pinSettings.put("encryptionMethod", EncryptionMethod.TDES_CBC);
      pinSettings.put("encryptionKeySource", EncryptionKeySource.BY_SERVER_16_BYTES_WORKING_KEY);
      pinSettings.put("encryptionPaddingMethod", EncryptionPaddingMethod.ZERO_PADDING);
      pinSettings.put("encWorkingKey", pinWorkingKey);
      pinSettings.put("kcvOfWorkingKey", pinKeyCheck.substring(0, 6));
      pinSettings.put("data", clearPinBlock);
      // The listener stores the reader's result in AppState.pinBlock when it arrives under the key
      // encData.
      AppState.cswiperController.encryptDataWithSettings(pinSettings, new EncryptDataListener(this));

      // wait for the encrypted PIN from the listener
      while(AppState.pinBlock == null || AppState.pinBlock.equals("")) {
         if(this.isCancelled() || this.activity.isFinishing()) {
            return "交易取消";
         }
         try {
            Thread.sleep(100L);
         } catch (InterruptedException e) {
            e.printStackTrace();
         }
      }

      while(AppState.cswiperController.getCSwiperState() != CSwiperControllerState.STATE_IDLE) {
         try {
            Thread.sleep(100L);
         } catch (InterruptedException e) {
            e.printStackTrace();
         }
      }

      Log.i("BPosSwipeCardTask", "AppConfig.PinData received");
      // hex of the KSN characters, skipping the first two
      char[] terminalChars = AppState.deviceId.toCharArray();
      StringBuffer terminalHex = new StringBuffer();

      // Each character becomes its code point in hex, starting at index 2. For example, a KSN
      // "FF1234" yields "31323334" from '1' through '4'.
      for(int index = 2; index < terminalChars.length; ++index) {
         terminalHex.append(Integer.toHexString(terminalChars[index]));
      }

      String terminalHexString = terminalHex.toString().toUpperCase();
      String macData;
      // The balance query's MAC input leaves out the amount. Every other flow puts the 12-digit
      // amount right after the code: code 708101 with amount 000000000150 gives
      // "708101000000000150", then seqNo "000001", the HHmmss time, the MMdd value and the
      // terminal hex.
      if(AppState.swipeFrom.equals("AccountBlanaceActivity")) {
         macData = paddedTranCode + seqNo + time + monthDay + terminalHexString;
      } else {
         macData = paddedTranCode + this.amount + seqNo + time + monthDay + terminalHexString;
      }

      // Same split as the PIN key: the working key is everything before the last 8 characters, and
      // the first 6 of those 8 are the KCV.
      String macWorkingKey = AppState.macKey.substring(0, AppState.macKey.length() - 8);
      String macKeyCheck = AppState.macKey.substring(AppState.macKey.length() - 8);
      LinkedHashMap macSettings = new LinkedHashMap();
      macSettings.put("encryptionMethod", EncryptionMethod.MAC_METHOD_2);
      macSettings.put("encryptionKeySource", EncryptionKeySource.BY_SERVER_8_BYTES_WORKING_KEY);
      macSettings.put("encryptionPaddingMethod", EncryptionPaddingMethod.ZERO_PADDING);
      macSettings.put("macLength", Integer.valueOf(8));
      macSettings.put("encWorkingKey", macWorkingKey);
      macSettings.put("kcvOfWorkingKey", macKeyCheck.substring(0, 6));
      macSettings.put("data", macData);

      while(AppState.cswiperController.getCSwiperState() != CSwiperControllerState.STATE_IDLE) {
         try {
            Thread.sleep(100L);
         } catch (InterruptedException e) {
            e.printStackTrace();
         }
      }

      Log.i("BPosSwipeCardTask", "encryptionSettings1 *" + macSettings.keySet());
      // A fresh listener instance; it sets AppState.mac from a result key equal to "mac" in any
      // letter case.
      AppState.cswiperController.encryptDataWithSettings(macSettings, new EncryptDataListener(this));

      // wait for the MAC from the listener
      while(AppState.mac == null || AppState.mac.equals("")) {
         if(this.isCancelled() || this.activity.isFinishing()) {
            return "交易取消";
         }
         try {
            Thread.sleep(100L);
         } catch (InterruptedException e) {
            e.printStackTrace();
         }
      }

      Log.i("BPosSwipeCardTask", "AppConfig.MacData = " + AppState.mac);
      String result;
      // SwipeCardActivity and SuperAuthActivity2 make no server call here; their fields are
      // gathered in the else branch below and the method returns goSign.
      if(!AppState.swipeFrom.equals("SwipeCardActivity") && !AppState.swipeFrom.equals("SuperAuthActivity2")) {
         // Repayment, transfer and phone recharge use the _B-suffixed keys, and the balance query
         // uses the plain keys; any other origin adds no fields in this branch.
         if(!AppState.swipeFrom.equals("RepayCreditCardActivity") && !AppState.swipeFrom.equals("TransferActivity") && !AppState.swipeFrom.equals("PhoneRechargeAcitivity")) {
            if(AppState.swipeFrom.equals("AccountBlanaceActivity")) {
               this.requestParams.put("TRANCODE", this.tranCode);
               this.requestParams.put("PHONENUMBER", UserSession.getInstance().getPhoneNumber());
               this.requestParams.put("TERMINALNUMBER", AppState.deviceId);
               this.requestParams.put("PCSIM", "获取不到");
               this.requestParams.put("APPTOKEN", "apptoken");
               this.requestParams.put("CRDNO", AppState.cardNo);
               this.requestParams.put("TRACK", AppState.encTrack.toUpperCase());
               this.requestParams.put("TPINBLK", AppState.pinBlock.toUpperCase());
               this.requestParams.put("TSEQNO", "000001");
               // Only the first 8 characters of the reader's MAC are sent, in upper case.
               this.requestParams.put("MAC", AppState.mac.substring(0, 8).toUpperCase());
               this.requestParams.put("PSAMCARDNO", AppState.deviceId);
               this.requestParams.put("TTXNTM", timeFormat.format(now));
               this.requestParams.put("TTXNDT", monthDayFormat.format(now));
            }
         } else {
            if(AppState.swipeFrom.equals("RepayCreditCardActivity")) {
               this.requestParams.put("phoneNumber_B", AppState.repayPhone);
               this.requestParams.put("CRDNO1_B", AppState.repayCardNo);
               // The code is set again inside each of these three branches, so TRANCODE and the
               // endpoint always match the origin.
               this.tranCode = "708102";
               this.requestParams.put("TRANCODE", this.tranCode);
            } else if(AppState.swipeFrom.equals("TransferActivity")) {
               this.requestParams.put("phoneNumber_B", AppState.transferPhone);
               this.requestParams.put("CRDNO1_B", AppState.transferCardNo);
               this.requestParams.put("INCARDNAM_B", AppState.transferInName);
               this.requestParams.put("OUTCARDNAM_B", AppState.transferOutName);
               this.requestParams.put("OUT_IDTYP_B", AppState.transferIdType);
               this.requestParams.put("OUT_IDTYPNAM_B", AppState.transferIdTypeName);
               this.requestParams.put("OUT_IDCARD_B", AppState.transferIdNumber);
               this.tranCode = "708101";
            } else if(AppState.swipeFrom.equals("PhoneRechargeAcitivity")) {
               this.requestParams.put("phoneNumber_B", AppState.rechargePhone);
               this.tranCode = "708103";
            }

            this.requestParams.put("SELLTEL_B", UserSession.getInstance().getPhoneNumber());
            this.requestParams.put("TRANCODE", this.tranCode);
            this.requestParams.put("Track2_B", AppState.encTrack.toUpperCase());
            // In these flows the encrypted PIN block travels under CRDNOJLN_B.
            this.requestParams.put("CRDNOJLN_B", AppState.pinBlock.toUpperCase());
            this.requestParams.put("CHECKX_B", AppState.longitude);
            this.requestParams.put("CHECKY_B", AppState.latitude);
            this.requestParams.put("TXNAMT_B", this.amount);
            this.requestParams.put("POSTYPE_B", "1");
            this.requestParams.put("TERMINALNUMBER_B", AppState.deviceId);
            this.requestParams.put("TSeqNo_B", seqNo);
            this.requestParams.put("TTxnTm_B", time);
            this.requestParams.put("TTxnDt_B", monthDay);
            this.requestParams.put("MAC_B", AppState.mac.substring(0, 8).toUpperCase());
         }

         Log.i("BPosSwipeCardTask", "mapStr =" + this.requestParams.keySet());
         // PACKAGEMAC is the digest of the XML of every other field, so it must be computed before
         // it is put; the XML is then rebuilt with it included.
         String packageMac = DigestUtil.digest(XmlWriter.toXml(this.requestParams));
         this.requestParams.put("PACKAGEMAC", packageMac);
         String requestXml = XmlWriter.toXml(this.requestParams);
         ArrayList params = new ArrayList();
         // The whole XML is encrypted with a key made by digesting a constant string, and the same
         // key decrypts the reply below.
         String encryptedRequest = CipherUtil.encrypt(requestXml, DigestUtil.digest("REQUEST_KEY_PLACEHOLDER"));
         params.add(new BasicNameValuePair("requestParam", encryptedRequest));

         try {
            Log.i("BPosSwipeCardTask", "dealing");
            // Tells the caller's handler that the request is in progress before the blocking POST.
            Message message = new Message();
            message.obj = "dealing";
            this.handler.sendMessage(message);
            // The endpoint is the base URL plus the transaction code and ".tranp", for example
            // 708101.tranp.
            HttpPost post = new HttpPost(ServerConfig.url("http://203.0.113.10:8092/Vpm/") + this.tranCode + ".tranp");
            Log.i("BPosSwipeCardTask", "TRANCODE" + this.tranCode);
            post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            HttpResponse response = (new DefaultHttpClient()).execute(post);
            // Any status other than 200 gives the server-error message without reading the body.
            if(response.getStatusLine().getStatusCode() == 200) {
               String responseXml = CipherUtil.decrypt(EntityUtils.toString(response.getEntity()), DigestUtil.digest("REQUEST_KEY_PLACEHOLDER"));
               Log.i("BPosSwipeCardTask", "result" + responseXml);
               XMLReader xmlReader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
               // External entities are turned off, so parsing the reply cannot pull in outside
               // content.
               xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
               xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
               XmlMapHandler responseHandler = new XmlMapHandler();
               xmlReader.setContentHandler(responseHandler);
               InputSource inputSource = new InputSource(new StringReader(responseXml));
               xmlReader.parse(inputSource);
               Map responseValues = responseHandler.getValues();
               String rspCode = (String)responseValues.get("RSPCOD");
               // RSPCOD "00" means success and yields null; a missing RSPCOD falls into the error
               // branch with a null code.
               if(rspCode != null && rspCode.equals("00")) {
                  if(this.tranCode.equals("199053")) {
                     this.logNo = (String)responseValues.get("LOGNO");
                  } else if(this.tranCode.equals("199007")) {
                     this.balance = (String)responseValues.get("BALINF");
                  }

                  result = null;
               } else {
                  String rspMsg = null;
                  if(responseValues.containsKey("RSPMSG")) {
                     rspMsg = (String)responseValues.get("RSPMSG");
                  }

                  // RSPMSG is passed when present, otherwise null; the inherited
                  // resolveErrorMessage turns the pair into the text that is shown.
                  result = this.resolveErrorMessage(rspCode, rspMsg);
               }
            } else {
               result = "服务器异常";
            }

            return result;
         } catch (ClientProtocolException e) {
            Log.e("BPosSwipeCardTask", String.valueOf(e.getMessage()));
            result = "系统异常";
            return result;
         } catch (IOException e) {
            Log.e("BPosSwipeCardTask", String.valueOf(e.getMessage()));
            result = "系统异常";
            return result;
         } catch (ParserConfigurationException e) {
            Log.e("BPosSwipeCardTask", String.valueOf(e.getMessage()));
            result = "系统异常";
            return result;
         } catch (SAXException e) {
            Log.e("BPosSwipeCardTask", String.valueOf(e.getMessage()));
            result = "系统异常";
            return result;
         }
      } else {
         // these flows are sent after the signature screen
         this.requestParams.put("TRANCODE", this.tranCode);
         this.requestParams.put("PHONENUMBER", UserSession.getInstance().getPhoneNumber());
         this.requestParams.put("IDFID", AppState.channelId);
         this.requestParams.put("TERMINALNUMBER", AppState.deviceId);
         this.requestParams.put("PCSIM", "获取不到");
         this.requestParams.put("APPTOKEN", "apptoken");
         this.requestParams.put("CRDNO", AppState.cardNo);
         this.requestParams.put("TRACK", AppState.encTrack.toUpperCase());
         Log.i("BPosSwipeCardTask", "AppConfig.XTrack*****");
         this.requestParams.put("TPINBLK", AppState.pinBlock.toUpperCase());
         this.requestParams.put("CHECKX", AppState.longitude);
         this.requestParams.put("CHECKY", AppState.latitude);
         this.requestParams.put("TSEQNO", "000001");
         this.requestParams.put("CTXNAT", this.amount);
         this.requestParams.put("PSAMCARDNO", AppState.deviceId);
         this.requestParams.put("TTXNTM", timeFormat.format(now));
         this.requestParams.put("TTXNDT", monthDayFormat.format(now));
         this.requestParams.put("MAC", AppState.mac.substring(0, 8).toUpperCase());
         // Only the SuperAuthActivity2 flow adds the stored card image path.
         if(AppState.swipeFrom.equals("SuperAuthActivity2")) {
            this.requestParams.put("CREDITPIC", AppState.creditCardPath);
         }

         // goSign leaves the finished map in requestParams for onPostExecute to hand to
         // SignatureActivity.
         result = "goSign";
         return result;
      }
   }

   /**
    * Runs the whole transaction on the task's worker thread; the arguments are ignored.
    */
   protected final Object doInBackground(Object... args) {
      return this.performTransaction();
   }

   /**
    * Runs on the UI thread with the string that performTransaction returned.
    */
   protected final void onPostExecute(Object resultObject) {
      String result = (String)resultObject;
      super.onPostExecute(result);
      // These must be cleared: the polling loops treat empty as not yet received, so stale values
      // would let the next run skip its waits.
      AppState.mac = "";
      AppState.pinBlock = "";
      AppState.deviceId = "";
      AppState.encTrack = "";
      AppState.cardNo = "";
      // A non-null result is the cancel message, the goSign hand-off or an error message.
      if(result != null) {
         Log.e("BPosSwipeCardTask", result);
         if(result.equals("交易取消")) {
            Toast.makeText(this.activity, result, Toast.LENGTH_SHORT).show();
            this.activity.finish();
         } else if(result.equals("goSign")) {
            Intent signIntent = new Intent(this.activity, SignatureActivity.class);
            signIntent.putExtra("cash", this.cash);
            signIntent.putExtra("map", (Serializable)this.requestParams);
            // Request code 100 lets the calling activity receive the signature screen's result.
            this.activity.startActivityForResult(signIntent, 100);
         } else {
            Log.e("BPosSwipeCardTask", result);
            byte target = -1;
            // Only SwipeCardActivity errors open the result screen; every other origin returns
            // result code 101 with the message under "result".
            if(AppState.swipeFrom.equals("SwipeCardActivity")) {
               target = 0;
            }

            Intent intent;
            switch(target) {
            case 0:
               intent = new Intent(this.activity, ResultOfDealActivity.class);
               intent.putExtra("result", false);
               intent.putExtra("msg", result);
               this.activity.startActivity(intent);
               this.activity.finish();
               break;
            default:
               intent = new Intent();
               intent.putExtra("LOGNO", "");
               intent.putExtra("result", result);
               this.activity.setResult(101, intent);
               this.activity.finish();
            }
         }
      } else {
         // A null result means success, and the origin picks what comes next.
         byte target = -1;
         if(AppState.swipeFrom.equals("SwipeCardActivity")) {
            target = 0;
         } else if(AppState.swipeFrom.equals("AccountBlanaceActivity")) {
            target = 1;
         }

         Intent intent;
         switch(target) {
         case 0:
            intent = new Intent(this.activity, SignatureActivity.class);
            intent.putExtra("map", (Serializable)this.requestParams);
            intent.putExtra("macMeta", this.macMeta);
            intent.putExtra("cash", this.cash);
            intent.putExtra("TRANCODE", this.tranCode);
            intent.putExtra("LOGNO", this.logNo);
            if(this.tranCode.equals("199006")) {
               this.activity.startActivityForResult(intent, 100);
            } else {
               this.activity.startActivityForResult(intent, 100);
            }
            break;
         case 1:
            intent = new Intent();
            // The balance read from BALINF goes back under the extra key "blanace".
            intent.putExtra("blanace", this.balance);
            this.activity.setResult(Activity.RESULT_OK, intent);
            this.activity.finish();
            break;
         default:
            Intent resultIntent = new Intent();
            resultIntent.putExtra("LOGNO", "");
            this.activity.setResult(Activity.RESULT_OK, resultIntent);
            this.activity.finish();
         }
      }

   }

   protected final void onPreExecute() {
      super.onPreExecute();
   }
}
