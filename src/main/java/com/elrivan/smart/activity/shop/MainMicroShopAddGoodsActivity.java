/*
 * Publishes a new product with a name, a price and a picture. Results for request 1 (the camera
 * photo in imageFile) and request 0 (a URI in the result data) both go to a crop activity (request
 * 2). The bitmap returned by the crop is kept in the bitmap field and shown in cameraImage. The
 * add button checks the fields, requires that bitmap, compresses it to JPEG bytes and hands the
 * product to ProductDao.insertProduct, returning to MainMicroShopActivity on success.
 * CaptureDialogListener fills in imageDir, imageFile and imageFilePath, and this class reads them.
 */
package com.elrivan.smart.activity.shop;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.elrivan.smart.data.model.TransactionData;
import com.elrivan.smart.data.remote.ProductDao;
import com.elrivan.smart.util.BitmapUtil;
import com.elrivan.smart.util.ResourceUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class MainMicroShopAddGoodsActivity extends Activity {

    private ImageView cameraImage = null;
    private EditText goodNameEdit = null;
    private EditText invisibleEdit = null;
    private EditText goodPriceEdit = null;

    private String goodName = null;
    private String goodPrice = null;



    /**
     * The path ends with a slash because CaptureDialogListener builds file paths by appending the
     * file name to it.
     */
    public String imageDirPath = Environment.getExternalStorageDirectory().toString()+"/MyImage/";//存放照片的文件夹
    public File imageDir = null;
    public File imageFile=null;//照片
    String imageFilePath=null;
    private Bitmap bitmap = null;

    private ProductDao publisher = null;


    /**
     * Asks for a square 320 by 320 crop returned inline ("return-data"), so the result for request
     * 2 carries the bitmap in its extras under "data" and not in a file.
     */
    private void startCrop(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 320);
        intent.putExtra("outputY", 320);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 2);
    }


    public void addCameraClick(View v){
        new AlertDialog.Builder(MainMicroShopAddGoodsActivity.this).setMessage("选择图片来源")
                .setPositiveButton("拍照", new CaptureDialogListener(MainMicroShopAddGoodsActivity.this))
                .setNegativeButton("相册",new AlbumDialogListener(MainMicroShopAddGoodsActivity.this))
                .show();
    }


    public void addGoodButtonClick(View view){
        goodName = goodNameEdit.getText().toString().trim();
        goodPrice = goodPriceEdit.getText().toString().trim();

        // The inputs are trimmed, so a name or price made only of spaces is rejected as empty.
        if( goodName==null || goodName.equals("") || goodPrice==null || goodPrice.equals("")  ){
            Toast.makeText(MainMicroShopAddGoodsActivity.this, "商品名或价格不能为空！", Toast.LENGTH_SHORT).show();
            return;
        }


        if( bitmap==null ){
            Toast.makeText(MainMicroShopAddGoodsActivity.this, "请先给商品添加一张图片", Toast.LENGTH_SHORT).show();
        }else{
            TransactionData product = new TransactionData();
            product.setName(goodName);
            product.setPrice(goodPrice);
            byte[] imageBytes = null;
            if (bitmap != null) {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // Quality 100 keeps the most JPEG detail, and these bytes become the product
                // payload.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                imageBytes = stream.toByteArray();
            }
            product.setPayload( imageBytes );

            // On success, CLEAR_TOP returns to an existing MainMicroShopActivity and closes this
            // screen and any above it.
            if( publisher.insertProduct(product, false) ){
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), MainMicroShopActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }else
                Toast.makeText(MainMicroShopAddGoodsActivity.this, "发布失败，请重试~", Toast.LENGTH_SHORT).show();
        }
    }

    public void back(View view){
        finish();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any cancelled result, whatever request it answers, shows the too-large-image toast and
        // skips the switch.
        if (resultCode == RESULT_CANCELED) {
            Toast.makeText(MainMicroShopAddGoodsActivity.this, "图片体积过大，手机吃不消咯~ 请换一张靓照试试~", Toast.LENGTH_SHORT).show();
        } else {
            switch (requestCode) {
                case 1:
                    // The camera was told to write to imageFile. If that file is missing, no crop
                    // starts.
                    if (imageFile != null && imageFile.exists()) {
                        startCrop(Uri.fromFile(imageFile));
                    } else {
                        Toast.makeText(MainMicroShopAddGoodsActivity.this, "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 0:
                    startCrop(data.getData());
                    break;
                case 2:
                    // The crop returns its bitmap in the "data" extra. A result with no extras
                    // changes nothing and shows no toast.
                    if(data != null) {
                        Bundle extras = data.getExtras();
                        if(extras != null) {
                            bitmap = extras.getParcelable("data");
                            cameraImage.setImageBitmap(bitmap);
                        }
                    }else{
                        Toast.makeText(MainMicroShopAddGoodsActivity.this, "获取图片失败，请重新操作", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }

        // Moves focus from invisibleEdit to the name field after each result.
        invisibleEdit.clearFocus();
        goodNameEdit.requestFocus();
        invisibleEdit.clearFocus();
        goodNameEdit.requestFocus();
        super.onActivityResult(requestCode, resultCode, data);
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(ResourceUtil.getResourceId(this, "layout", "main_micro_shop_add_goods_layout"));

        cameraImage = (ImageView)findViewById(ResourceUtil.getResourceId(this , "id", "add_goods_camera"));
        goodNameEdit = (EditText)findViewById(ResourceUtil.getResourceId(this, "id", "add_good_name"));
        goodPriceEdit = (EditText)findViewById(ResourceUtil.getResourceId(this, "id", "add_good_price"));
        invisibleEdit = (EditText)findViewById(ResourceUtil.getResourceId(this, "id", "invisible_editview"));

        publisher = new ProductDao();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // On destroy, the image folder, if set, is passed to BitmapUtil.deleteFile, and the bitmap
        // is recycled to free its pixel memory.
        if(imageDir!=null)
            BitmapUtil.deleteFile(imageDir);
        if(bitmap != null)
            bitmap.recycle();
    }

    @Override
    protected void onResume() {

        super.onResume();
        // Gives the name field focus, not invisibleEdit, whenever the screen comes back.
        invisibleEdit.clearFocus();
        goodNameEdit.requestFocus();

        invisibleEdit.clearFocus();
        goodNameEdit.requestFocus();
    }

}
