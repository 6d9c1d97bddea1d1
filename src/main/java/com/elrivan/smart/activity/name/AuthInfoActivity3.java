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
  public static String pictureTag;
  public static int initialState = 1;
  static int screenWidth;
  static int screenHeight;
  private Bitmap pictureBitmap;
  private Button submitButton;
  public File tempFile;
  public String imageDirectory = Environment.getExternalStorageDirectory().toString() + "/MyImage/";
  private String imagePath;
  public String idPicUrl;
  public String idPicPath;
  public String idPicPath2;
  public String selfiePicUrl;
  public String selfiePicPath;
  public String cardPicUrl;
  public String cardPicPath;
  public String cardPicUrl2;
  private String encryptedParams;
  public ProgressDialog progressDialog;
  public ImageView userImageView;
  public ImageView idFrontImageView;
  public ImageView idBackImageView;
  public ImageView cardImageView;

  public final void finishWithResult()
  {
    Intent localIntent = new Intent(this, AuthInfoActivity2.class);
    setResult(-1, localIntent);
    finish();
  }

  public void back(View paramView)
  {
    finish();
  }

  // Opens the camera; the photo is written to a time-stamped file under imageDirectory.
  public void chosePic(View paramView)
  {
    pictureTag = paramView.getTag().toString();
    Intent localIntent = new Intent("android.media.action.IMAGE_CAPTURE");
    SimpleDateFormat localSimpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
    String str = localSimpleDateFormat.format(new Date()) + ".jpg";
    this.tempFile = new File(this.imageDirectory);
    if (!this.tempFile.exists())
      this.tempFile.mkdirs();
    File localFile = new File(this.imageDirectory, str);
    this.imagePath = (this.imageDirectory + str);
    localIntent.putExtra("output", Uri.fromFile(localFile));
    localIntent.putExtra("android.intent.extra.videoQuality", 1);
    startActivityForResult(localIntent, 1);
  }

  protected void onActivityResult(int paramInt1, int paramInt2, Intent paramIntent)
  {
    super.onActivityResult(paramInt1, paramInt2, paramIntent);
    String str = null;
    getContentResolver();
    if (paramInt1 == 1)
      try
      {
        File localFile1 = new File(this.imagePath);
        if (!localFile1.exists())
          return;
        str = this.imagePath;
        this.pictureBitmap = BitmapUtil.decodeFile(localFile1);
      }
      catch (IOException localIOException)
      {
        localIOException.printStackTrace();
      }
    if (pictureTag.equals("1"))
    {
      this.userImageView.setImageBitmap(this.pictureBitmap);
      this.selfiePicPath = str;
      String str6 = BitmapUtil.encodeImage(this.selfiePicPath);
      new UploadPicTask(this, UserSession.getInstance().getPhoneNumber(), str6, "MYPIC").execute(new Void[0]);
    }
    else if (pictureTag.equals("2"))
    {
      this.idFrontImageView.setImageBitmap(this.pictureBitmap);
      this.idPicPath = str;
      String str5 = BitmapUtil.encodeImage(this.idPicPath);
      new UploadPicTask(this, UserSession.getInstance().getPhoneNumber(), str5, "IDPIC").execute(new Void[0]);
    }
    else if (pictureTag.equals("3"))
    {
      this.idBackImageView.setImageBitmap(this.pictureBitmap);
      this.idPicPath2 = str;
      String str4 = BitmapUtil.encodeImage(this.idPicPath2);
      new UploadPicTask(this, UserSession.getInstance().getPhoneNumber(), str4, "IDPIC2").execute(new Void[0]);
    }
    else if (pictureTag.equals("4"))
    {
      this.cardImageView.setImageBitmap(this.pictureBitmap);
      this.cardPicPath = str;
      String str2 = BitmapUtil.encodeImage(this.cardPicPath);
      String str3 = UserSession.getInstance().getPhoneNumber();
      new UploadPicTask(this, str3, str2, "CARDPIC").execute(new Void[0]);
    }
  }

  public void onClick(View paramView)
  {
    if ((this.selfiePicPath == null) || (this.selfiePicPath.equals("")) || (this.idPicPath == null) || (this.idPicPath.equals("")) || (this.idPicPath2 == null) || (this.idPicPath2.equals("")) || (this.cardPicPath == null) || (this.cardPicPath.equals("")))
    {
      Toast.makeText(this, "请先上传图片", 0).show();
      return;
    }
    this.progressDialog = new ProgressDialog(this);
    this.progressDialog.setMessage("请稍候...");
    this.progressDialog.setCancelable(false);
    Window localWindow = this.progressDialog.getWindow();
    WindowManager.LayoutParams localLayoutParams = localWindow.getAttributes();
    localLayoutParams.alpha = 0.5F;
    localWindow.setAttributes(localLayoutParams);
    this.progressDialog.show();
    LinkedHashMap localLinkedHashMap = new LinkedHashMap();
    localLinkedHashMap.put("TRANCODE", "P77022");
    localLinkedHashMap.put("PHONENUMBER", UserSession.getInstance().getPhoneNumber());
    localLinkedHashMap.put("CARDPIC", this.cardPicUrl);
    localLinkedHashMap.put("MYPIC", this.selfiePicUrl);
    localLinkedHashMap.put("IDPICURL", this.idPicUrl);
    localLinkedHashMap.put("CARDPIC2", this.cardPicUrl2);
    localLinkedHashMap.put("PACKAGEMAC", DigestUtil.digest(XmlWriter.toXml(localLinkedHashMap)));
    this.encryptedParams = XmlWriter.toXml(localLinkedHashMap);
    this.encryptedParams
      = CipherUtil.encrypt(this.encryptedParams,
      DigestUtil.digest("dynamicode"));
    new SubmitAuthInfoTask(this, this.encryptedParams).execute(new Void[0]);
  }

  protected void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    if (paramBundle != null)
    {
      this.imagePath = paramBundle.getString("imagePath");
      pictureTag = paramBundle.getString("pictureTag");
    }
    setContentView(ResourceUtil.getResId(this, "layout", "real_info_auth3"));
    this.userImageView = ((ImageView)findViewById(ResourceUtil.getResId(this, "id", "userImg")));
    this.idFrontImageView = ((ImageView)findViewById(ResourceUtil.getResId(this, "id", "IDImg1")));
    this.idBackImageView = ((ImageView)findViewById(ResourceUtil.getResId(this, "id", "IDImg2")));
    this.cardImageView = ((ImageView)findViewById(ResourceUtil.getResId(this, "id", "cardImg")));
    this.submitButton = ((Button)findViewById(ResourceUtil.getResId(this, "id", "submitBtn")));
    this.submitButton.setOnClickListener(this);
    DisplayMetrics localDisplayMetrics = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(localDisplayMetrics);
    screenWidth = localDisplayMetrics.widthPixels;
    screenHeight = localDisplayMetrics.heightPixels;
  }

  protected void onDestroy()
  {
    super.onDestroy();
    BitmapUtil.deleteFile(this.tempFile);
  }

  // The camera's photo may come back to a new process; its path and tag come back with the screen.
  protected void onSaveInstanceState(Bundle paramBundle)
  {
    super.onSaveInstanceState(paramBundle);
    paramBundle.putString("imagePath", this.imagePath);
    paramBundle.putString("pictureTag", pictureTag);
  }
}
