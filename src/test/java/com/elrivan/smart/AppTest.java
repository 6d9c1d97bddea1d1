package com.elrivan.smart;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import backend.Backend;

import com.elrivan.smart.util.ResourceUtil;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Locale;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs the app under Robolectric against a fresh back-end stand-in on 127.0.0.1, which the
 * app's server.url setting points at. Server calls run in line, so each step ends settled.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected Backend backend;
	private final Locale homeLocale = Locale.getDefault();

	/** The system's media scanner: on the app's target SDK a camera intent's file passes through it. */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String authority, String method, String path, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return out;
		}

		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	/** Registers the media scanner, for tests that hand back a camera's picture. */
	protected static void mediaScanner() {
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
	}

	/** Takes the picture the screen asked the camera for into the file it named and hands it back as the camera would. */
	protected static Uri takePhoto(Activity activity) throws Exception {
		Intent camera = shadowOf(activity).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", new File(photo.getPath()));
		shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, new Intent());
		idle();
		return photo;
	}

	@Before
	public void startBackend() throws Exception {
		backend = Backend.start(0);
		System.setProperty("server.url", backend.url());
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void stopBackend() {
		backend.stop();
	}

	/** Tests that try the phone in another locale get the machine's back afterwards. */
	@After
	public void restoreLocale() {
		Locale.setDefault(homeLocale);
	}

	protected static <T extends Activity> T start(Class<T> type) {
		return start(type, new Intent());
	}

	protected static <T extends Activity> T start(Class<T> type, Intent intent) {
		T activity = Robolectric.buildActivity(type, intent.setClassName(
				"com.elrivan.smart", type.getName())).setup().get();
		idle();
		return activity;
	}

	/** Opens the screen the given one started last, as the system would. */
	protected static Activity follow(Activity from) throws Exception {
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null) {
			return null;
		}
		return start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
	}

	/** Hands the result the child screen set back to the screen that started it. */
	protected static void returnResult(Activity child, Activity parent) {
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
				shadowOf(child).getResultIntent());
		idle();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static <V extends View> V view(Activity activity, String id) {
		return activity.findViewById(ResourceUtil.getResId(activity, "id", id));
	}

	protected static void type(Activity activity, String id, String text) {
		((TextView) view(activity, id)).setText(text);
	}

	protected static String text(Activity activity, String id) {
		return ((TextView) view(activity, id)).getText().toString();
	}

	/** The number of rows in the list or grid with the given id. */
	protected static int rows(Activity activity, String list) {
		return AppTest.<AbsListView>view(activity, list).getAdapter().getCount();
	}

	/** The view the list or grid with the given id shows at the position. */
	protected static View row(Activity activity, String list, int position) {
		AbsListView view = view(activity, list);
		return view.getAdapter().getView(position, null, view);
	}

	protected static String rowText(View row, String id) {
		return ((TextView) row.findViewById(ResourceUtil.getResId(row.getContext(), "id", id))).getText().toString();
	}

	/** Clicks the first view that has the given android:onClick handler or id. */
	protected static void click(Activity activity, String id) {
		view(activity, id).performClick();
		idle();
	}

	/** A finger moved across the view from fromX to toX. */
	protected static void swipe(View view, float fromX, float toX) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, toX, 100, 0));
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Whether a line the app logged under the tag holds the text. */
	protected static boolean logged(String tag, String text) {
		return logged(ShadowLog.getLogsForTag(tag), text);
	}

	/** Whether any line the app logged holds the text. */
	protected static boolean logged(String text) {
		return logged(ShadowLog.getLogs(), text);
	}

	private static boolean logged(Iterable<ShadowLog.LogItem> lines, String text) {
		for (ShadowLog.LogItem item : lines) {
			if (item.msg != null && item.msg.contains(text)) {
				return true;
			}
		}
		return false;
	}

	protected static AlertDialog dialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	protected static void answer(int button) {
		dialog().getButton(button).performClick();
		idle();
	}
}
