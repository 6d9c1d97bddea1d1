/*
 * Collects four photos for identity checking (a selfie, the front and back of an ID, and a card),
 * then submits the uploaded pictures' URLs in one encrypted request. chosePic stores the tapped
 * view's tag in the static pictureTag and starts the camera with an output file. onActivityResult
 * decodes that file, shows it in the matching ImageView, keeps its path and starts an
 * UploadPicTask carrying that slot's label. onClick refuses to submit until all four paths are
 * set, then sends the URL fields, which this class only reads, through SubmitAuthInfoTask.
 */
package com.elrivan.smart.activity.name;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.elrivan.smart.xml.XmlWriter;
import com.elrivan.smart.async.SubmitAuthInfoTask;
import com.elrivan.smart.async.UploadPicTask;
import com.elrivan.smart.util.BitmapUtil;
import com.elrivan.smart.util.ResourceUtil;
import com.elrivan.smart.util.UserSession;
import com.elrivan.smart.util.crypto.CipherUtil;
import com.elrivan.smart.util.crypto.DigestUtil;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;

public class AuthInfoActivity3 extends Activity
  implements View.OnClickListener
{
  /**
   * Tag of the view that started the last capture; static, so every instance shares it.
   * onActivityResult handles the values "1" to "4" to pick the slot.
   */
  public static String pictureTag;
  public static int initialState = 1;
  /**
   * Static display size in pixels, overwritten on every onCreate.
   */
  static int screenWidth;
  static int screenHeight;
  private Bitmap pictureBitmap;
  private Button submitButton;
  /**
   * The image directory itself, not the photo. It stays null until chosePic runs and is later
   * passed to BitmapUtil.deleteFile in onDestroy.
   */
  public File tempFile;
  public String imageDirectory = Environment.getExternalStorageDirectory().toString() + "/MyImage/";
  /**
   * Full path the camera was told to write to. onActivityResult reads the photo back from here
   * because it never looks at the result intent.
   */
  private String imagePath;
  public String idPicUrl;
  public String idPicPath;
  public String idBackPicPath;
  public String selfiePicUrl;
  public String selfiePicPath;
  public String cardPicUrl;
  public String cardPicPath;
  public String idBackPicUrl;
  private String encryptedParams;
  public ProgressDialog progressDialog;
  public ImageView userImageView;
  public ImageView idFrontImageView;
  public ImageView idBackImageView;
  public ImageView cardImageView;

  /**
   * Reports RESULT_OK to the caller with an intent aimed at AuthInfoActivity2 that carries no
   * extras, then closes this screen.
   */
  public final void finishWithResult()
  {
    Intent intent = new Intent(this, AuthInfoActivity2.class);
    setResult(RESULT_OK, intent);
    finish();
  }

  public void back(View view)
  {
    finish();
  }

  // Opens the camera; the photo is written to a time-stamped file under imageDirectory.
  public void chosePic(View view)
  {
    pictureTag = view.getTag().toString();
    Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
    String fileName = dateFormat.format(new Date()) + ".jpg";
    // Creates the directory if it is missing, so the camera has somewhere to write the file.
    this.tempFile = new File(this.imageDirectory);
    if (!this.tempFile.exists())
      this.tempFile.mkdirs();
    File imageFile = new File(this.imageDirectory, fileName);
    this.imagePath = (this.imageDirectory + fileName);
    intent.putExtra("output", Uri.fromFile(imageFile));
    intent.putExtra("android.intent.extra.videoQuality", 1);
    // Request code 1 is the only code onActivityResult treats as a capture.
    startActivityForResult(intent, 1);
  }

  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    String path = null;
    getContentResolver();
    if (requestCode == 1)
      try
      {
        // A missing file, as when the camera is cancelled, returns before any slot is touched. If
        // decodeFile throws, path is already set and pictureBitmap keeps whatever it held before.
        File imageFile = new File(this.imagePath);
        if (!imageFile.exists())
          return;
        path = this.imagePath;
        this.pictureBitmap = BitmapUtil.decodeFile(imageFile);
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
    // Each branch shows the bitmap, stores the path that onClick later checks, and uploads the
    // encoded image under its own label: "1" selfie as MYPIC, "2" ID front as IDPIC, "3" ID back
    // as IDPIC2, "4" card as CARDPIC.
    if (pictureTag.equals("1"))
    {
      this.userImageView.setImageBitmap(this.pictureBitmap);
      this.selfiePicPath = path;
      String image = BitmapUtil.encodeImage(this.selfiePicPath);
      new UploadPicTask(this, UserSession.getInstance().getPhoneNumber(), image, "MYPIC").execute(new Void[0]);
    }
    else if (pictureTag.equals("2"))
    {
      this.idFrontImageView.setImageBitmap(this.pictureBitmap);
      this.idPicPath = path;
      String image = BitmapUtil.encodeImage(this.idPicPath);
      new UploadPicTask(this, UserSession.getInstance().getPhoneNumber(), image, "IDPIC").execute(new Void[0]);
    }
    else if (pictureTag.equals("3"))
    {
      this.idBackImageView.setImageBitmap(this.pictureBitmap);
      this.idBackPicPath = path;
      String image = BitmapUtil.encodeImage(this.idBackPicPath);
      new UploadPicTask(this, UserSession.getInstance().getPhoneNumber(), image, "IDPIC2").execute(new Void[0]);
    }
    else if (pictureTag.equals("4"))
    {
      this.cardImageView.setImageBitmap(this.pictureBitmap);
      this.cardPicPath = path;
      String image = BitmapUtil.encodeImage(this.cardPicPath);
      String phone = UserSession.getInstance().getPhoneNumber();
      new UploadPicTask(this, phone, image, "CARDPIC").execute(new Void[0]);
    }
  }

  public void onClick(View view)
  {
    // All four paths must be non-null and non-empty, so every slot needs a returned photo before
    // anything is sent.
    if ((this.selfiePicPath == null) || (this.selfiePicPath.equals("")) || (this.idPicPath == null) || (this.idPicPath.equals("")) || (this.idBackPicPath == null) || (this.idBackPicPath.equals("")) || (this.cardPicPath == null) || (this.cardPicPath.equals("")))
    {
      Toast.makeText(this, "请先上传图片", Toast.LENGTH_SHORT).show();
      return;
    }
    // A half-transparent dialog that cannot be cancelled; it is left showing when the submit task
    // starts.
    this.progressDialog = new ProgressDialog(this);
    this.progressDialog.setMessage("请稍候...");
    this.progressDialog.setCancelable(false);
    Window window = this.progressDialog.getWindow();
    WindowManager.LayoutParams layoutParams = window.getAttributes();
    layoutParams.alpha = 0.5F;
    window.setAttributes(layoutParams);
    this.progressDialog.show();
    // LinkedHashMap keeps insertion order, so the XML that the MAC is computed over lists the
    // fields in exactly this order.
    LinkedHashMap params = new LinkedHashMap();
    params.put("TRANCODE", "P77022");
    params.put("PHONENUMBER", UserSession.getInstance().getPhoneNumber());
    params.put("CARDPIC", this.cardPicUrl);
    params.put("MYPIC", this.selfiePicUrl);
    params.put("IDPICURL", this.idPicUrl);
    params.put("CARDPIC2", this.idBackPicUrl);
    // The digest covers the XML of the six entries above. PACKAGEMAC is added afterwards, so it is
    // not part of its own input.
    params.put("PACKAGEMAC", DigestUtil.digest(XmlWriter.toXml(params)));
    // The full XML, now including PACKAGEMAC, is what gets encrypted, with a key made by digesting
    // a fixed string.
    this.encryptedParams = XmlWriter.toXml(params);
    this.encryptedParams
      = CipherUtil.encrypt(this.encryptedParams,
      DigestUtil.digest("dynamicode"));
    new SubmitAuthInfoTask(this, this.encryptedParams).execute(new Void[0]);
  }

  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    if (savedInstanceState != null)
    {
      // Read before the layout is set, so that onActivityResult, which runs after onCreate, finds
      // the pending path and slot.
      this.imagePath = savedInstanceState.getString("imagePath");
      pictureTag = savedInstanceState.getString("pictureTag");
    }
    setContentView(ResourceUtil.getResId(this, "layout", "real_info_auth3"));
    this.userImageView = ((ImageView)findViewById(ResourceUtil.getResId(this, "id", "userImg")));
    this.idFrontImageView = ((ImageView)findViewById(ResourceUtil.getResId(this, "id", "IDImg1")));
    this.idBackImageView = ((ImageView)findViewById(ResourceUtil.getResId(this, "id", "IDImg2")));
    this.cardImageView = ((ImageView)findViewById(ResourceUtil.getResId(this, "id", "cardImg")));
    this.submitButton = ((Button)findViewById(ResourceUtil.getResId(this, "id", "submitBtn")));
    this.submitButton.setOnClickListener(this);
    DisplayMetrics displayMetrics = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
    screenWidth = displayMetrics.widthPixels;
    screenHeight = displayMetrics.heightPixels;
  }

  protected void onDestroy()
  {
    super.onDestroy();
    // tempFile is the directory set by chosePic, or null if no capture was started in this
    // instance.
    BitmapUtil.deleteFile(this.tempFile);
  }

  // The camera's photo may come back to a new process; its path and tag come back with the screen.
  protected void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
    outState.putString("imagePath", this.imagePath);
    outState.putString("pictureTag", pictureTag);
  }
}
