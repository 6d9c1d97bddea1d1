package com.elrivan.smart.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The pad the card holder signs on. Strokes are drawn into a bitmap of the size setSize gives;
 * createSignatureImage saves it as the app file "signature.png", which ShowSignatureActivity shows
 * and sends.
 */
public class SignatureView extends View {
	/** Strokes drawn since the last clear or deal; ShowSignatureActivity wants at least two. */
	public static int strokeCount = 0;

	private final Paint paint = new Paint();
	private final Path path = new Path();
	private Bitmap bitmap;
	private Canvas canvas;
	private float lastX;
	private float lastY;

	public SignatureView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setAntiAlias(true);
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(6);
	}

	/** Starts a blank pad of this size; a zero size leaves the pad without a drawing. */
	public void setSize(int width, int height) {
		if (width <= 0 || height <= 0) {
			return;
		}
		bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		invalidate();
	}

	public void clear() {
		path.reset();
		if (canvas != null) {
			canvas.drawColor(Color.WHITE);
		}
		strokeCount = 0;
		invalidate();
	}

	/** Saves the pad as "signature.png"; returns the image, or null when it could not be saved. */
	public Bitmap createSignatureImage() {
		if (bitmap == null) {
			return null;
		}
		try {
			OutputStream out = getContext().openFileOutput("signature.png", Context.MODE_PRIVATE);
			try {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				out.close();
			}
			return bitmap;
		} catch (IOException e) {
			Log.e("SignatureView", "saving signature.png failed", e);
			return null;
		}
	}

	@Override
	protected void onDraw(Canvas c) {
		if (bitmap != null) {
			c.drawBitmap(bitmap, 0, 0, null);
		}
		c.drawPath(path, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			path.reset();
			path.moveTo(x, y);
			strokeCount++;
			break;
		case MotionEvent.ACTION_MOVE:
			path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
			break;
		case MotionEvent.ACTION_UP:
			path.lineTo(x, y);
			if (canvas != null) {
				canvas.drawPath(path, paint);
			}
			path.reset();
			break;
		default:
			return false;
		}
		lastX = x;
		lastY = y;
		invalidate();
		return true;
	}
}
