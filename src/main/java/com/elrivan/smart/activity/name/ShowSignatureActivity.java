/*
 * Shows the signature saved as signature.png and lets the user confirm or cancel it. ok needs a
 * network and at least 2 strokes in SignatureView's static counter; it then adds the image as
 * Base64 to the deal map from the intent and starts SignatureTask with this screen's handler. When
 * that handler gets a "dealing" message it swaps in the dealing layout, and startDealingAnimation
 * sets signing, after which back only shows a toast. Without a network a non-cancelable dialog
 * offers the wireless settings.
 */
package com.elrivan.smart.activity.name;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.Toast;

import com.elrivan.smart.async.SignatureTask;
import com.elrivan.smart.util.NetworkUtil;
import com.elrivan.smart.util.ResourceUtil;
import com.elrivan.smart.util.SignatureView;
import com.elrivan.smart.util.StreamUtil;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Map;

public class ShowSignatureActivity extends Activity {

    /**
     * Deal fields passed in under the "map" extra; ok adds the signature image under ELESIGNA
     * before handing the map to SignatureTask.
     */
    private Map signatureData;

    
    /**
     * Created with the activity on the main thread and given to SignatureTask, so its messages
     * update this screen there.
     */
    private Handler handler = new ShowSignatureHandler(this);


	/**
	 * False from onCreate until startDealingAnimation sets it; back refuses to close while it is
	 * true.
	 */
	boolean signing;

	// Marks the deal as running and lets the image blink while it is processed
	static void startDealingAnimation(ShowSignatureActivity activity) {
        activity.signing = true;
        // Alpha rises from 0 to 1 over 1000 ms and restarts from 0 with unlimited repeats.
        AlphaAnimation blink = new AlphaAnimation(0.0f, 1.0f);
        blink.setDuration(1000);
        blink.setRepeatCount(AlphaAnimation.INFINITE);
        blink.setRepeatMode(AlphaAnimation.RESTART);
        // The handler has already switched to the dealing layout, so the img id must exist in that
        // layout too.
        ImageView image = (ImageView) activity.findViewById(
                ResourceUtil.getResId(activity, "id", "img"));
        image.setAnimation(blink);
        blink.startNow();
    }
	
	public void back(View v) {
        if(!this.signing) {
            this.finish();
            return;
        } else {
        	Toast.makeText(this, "正在交易，不能取消", Toast.LENGTH_SHORT).show();
        }
   }

    /**
     * Returns RESULT_OK rather than a cancel code, with signatured=false so the caller learns no
     * signature was accepted.
     */
    public void cancel(View v) {
        Intent intent = new Intent();
        intent.putExtra("signatured", false);
        setResult(RESULT_OK, intent);
        finish();
    }
	
    public void ok(View v) {
        boolean isNetworkAvailable =  NetworkUtil.isNetworkAvailable(this);
        if(isNetworkAvailable) {
            try {

                // strokeCount is shared static state; a single stroke, for example, resets it to 0
                // and asks for a new signature.
                if(SignatureView.strokeCount<2) {
                    SignatureView.strokeCount = 0;
                    Toast.makeText(this, "签名笔画太少，请返回重新签名", Toast.LENGTH_SHORT).show();
                } else {
                    // Reads the same app-private file onCreate displays; if it is missing the
                    // catch below only logs.
                    FileInputStream fis = this.openFileInput("signature.png");
                    String image = StreamUtil.toBase64(fis);
                    this.signatureData.put("ELESIGNA", image);
                    new SignatureTask(this, signatureData, this.handler).execute();
                }

            } catch (FileNotFoundException e) {
                Log.e("SignatureActivity", e.getMessage());

            }
        }else {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setMessage("请检查网络设置");
            dialog.setCancelable(false);
            // The listener dismisses the dialog and opens the system wireless settings.
            dialog.setPositiveButton("确定", new ShowSignatureSettingsListener(this));
            dialog.show();
        }
    }

	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.signing = false;
        super.setContentView(ResourceUtil.getResId(this, "layout", "showsignature"));
        // The caller must put a Map under "map"; ok later puts the signature into it.
        this.signatureData = (Map)super.getIntent().getSerializableExtra("map");
        try {
            FileInputStream fis = super.openFileInput("signature.png");
            ImageView imageView = (ImageView)super.findViewById(ResourceUtil.getResId(this, "id", "img"));
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Marks the bitmap as default density (160 dpi) and asks for 8 bits per channel with
            // alpha.
            options.inDensity = DisplayMetrics.DENSITY_DEFAULT;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            Bitmap signatureBitmap = BitmapFactory.decodeStream(fis, null, options);
            imageView.setImageBitmap(signatureBitmap);
            fis.close();
        } catch (FileNotFoundException e) {
        	// A missing file shows its message in a toast and the screen stays open with no image.
        	Toast.makeText(this,e.getMessage() , Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
        	Toast.makeText(this,e.getMessage() , Toast.LENGTH_SHORT).show();
        }
    }

    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if(!signing) {
                ret = true;
            } else {
            	Toast.makeText(this, "正在交易，不可中断", Toast.LENGTH_SHORT).show();
            }

        } else {
            // Other keys, and Back presses with a repeat count above 0, get the default handling.
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }
}
