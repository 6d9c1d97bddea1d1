/*
 * Drives the settings screens against the backend from AppTest, with a merchant logged in before
 * each test. Navigation tests click a button, follow the started activity and check which screen
 * or URL comes up. WebView screens are checked by the URL they load, and that URL must really
 * serve a page. The other tests cover confirm dialogs, where the negative answer changes nothing
 * and the positive one acts: the version check, clearing the cache, the about links and feedback
 * with its phone checks.
 */
package com.elrivan.smart;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elrivan.smart.activity.settings.AboutAishuaActivity;
import com.elrivan.smart.activity.settings.BulletinActivity;
import com.elrivan.smart.activity.settings.FaqActivity;
import com.elrivan.smart.activity.settings.ManageActivity;
import com.elrivan.smart.activity.settings.MoreSettingActivity;
import com.elrivan.smart.activity.settings.ReferenceActivity;
import com.elrivan.smart.activity.settings.SubmitFeedbackActivity;
import com.elrivan.smart.util.UserSession;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The manage tab, more settings, about, the help pages and feedback. */
public class SettingsTest extends AppTest {
	private static final String SHOP = "13800138000";

	@Before
	public void logIn() {
		// The help page for 300134 builds its URL from this logged-in number, so the login has to
		// be saved before any screen starts.
		UserSession.getInstance().saveLogin(SHOP, "123456");
	}

	/** The URL the screen's WebView was asked to load, after checking the stand-in serves it. */
	private static String page(Activity screen) throws Exception {
		// The URL alone could be right and still not be served, so it is opened and its body is
		// read as well.
		String url = shadowOf((WebView) view(screen, "webview")).getLastLoadedUrl();
		try (InputStream in = new URL(url).openStream()) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<body>"));
		}
		return url;
	}

	@Test
	public void manageTabOpensBulletinSettingsAndFaqAndAsksBeforeClosing() throws Exception {
		ManageActivity manage = start(ManageActivity.class);
		click(manage, "msgCenterBtn");
		Activity bulletin = follow(manage);
		assertTrue(bulletin instanceof BulletinActivity);
		// The bulletin page is the transaction page 199023 with EPOSFLG=1 appended.
		assertEquals(backend.url() + "199023.tran?EPOSFLG=1", page(bulletin));

		click(manage, "faqBtn");
		Activity faq = follow(manage);
		assertEquals("常见问题", text(faq, "faq_title"));
		assertEquals(backend.url() + "200132.tran?EPOSFLG=1", page(faq));

		click(manage, "moreSettingBtn");
		// More settings is started for a result with request code 100, so it is checked there
		// instead of being followed.
		assertEquals(100, shadowOf(manage).getNextStartedActivityForResult().requestCode);

		// Back does not close the tab at once; it raises a dialog, and only the positive answer
		// finishes the activity.
		manage.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(manage.isFinishing());
		manage.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(manage.isFinishing());
	}

	@Test
	public void helpPagesLoadFromTheServer() throws Exception {
		for (String code : new String[] {"300133", "300134", "300138"}) {
			FaqActivity faq = start(FaqActivity.class, new Intent().putExtra("Trancode", code));
			assertEquals("帮助", text(faq, "faq_title"));
			// Only 300134 carries the shop number, joined with a double ampersand: for example the
			// URL ends in 300134.tran?EPOSFLG=1&&PHONENUMBER=13800138000, while 300133 ends in
			// .tran?EPOSFLG=1.
			assertEquals(backend.url() + code + ".tran?EPOSFLG=1" + (code.equals("300134") ? "&&PHONENUMBER=" + SHOP : ""),
					page(faq));
		}
		// ReferenceActivity's URL is expected to carry the number from the aishua preferences, not
		// from the session, so the number is written there before the screen starts.
		RuntimeEnvironment.getApplication().getSharedPreferences("aishua", 0).edit().putString("PHONENUMBER", SHOP).commit();
		Activity reference = start(ReferenceActivity.class);
		assertEquals(backend.url() + "199012.tran?EPOSFLG=1&phoneNumber=" + SHOP, page(reference));
	}

	/** Lets the screen's page start twice, as a redirect does, and finish: no wait dialog stays up. */
	private static void loadRedirected(Activity screen) {
		WebView webView = view(screen, "webview");
		WebViewClient client = shadowOf(webView).getWebViewClient();
		String url = shadowOf(webView).getLastLoadedUrl();
		// Two starts before a single finish mimic a redirect, so a screen that opened a wait
		// dialog on each start must still have none showing afterwards.
		client.onPageStarted(webView, url, null);
		client.onPageStarted(webView, url, null);
		client.onPageFinished(webView, url);
		for (Dialog shown : ShadowDialog.getShownDialogs()) {
			assertFalse(shown.isShowing());
		}
	}

	@Test
	public void bulletinAndHelpPagesCloseTheirWaitDialogAfterARedirect() {
		loadRedirected(start(BulletinActivity.class));
		loadRedirected(start(FaqActivity.class, new Intent().putExtra("Trancode", "200132")));
	}

	@Test
	public void moreSettingsOpenAboutAndFeedbackAndCheckTheVersion() throws Exception {
		MoreSettingActivity settings = start(MoreSettingActivity.class);
		click(settings, "aboutBtn");
		assertTrue(follow(settings) instanceof AboutAishuaActivity);
		click(settings, "feedbackBtn");
		assertTrue(follow(settings) instanceof SubmitFeedbackActivity);

		// With the server's version unchanged, the check only shows a toast.
		click(settings, "checkVersionBtn");
		assertEquals("当前已是最新版本", toast());
		// Raising the server's version code to 2 makes the check offer an update dialog instead.
		backend.versions.currentCode = 2;
		click(settings, "checkVersionBtn");
		assertTrue(dialog().isShowing());
		answer(DialogInterface.BUTTON_POSITIVE);
		// The positive answer opens the download URL the server reported.
		assertEquals(backend.versions.downloadUrl, shadowOf(settings).getNextStartedActivity().getDataString());
	}

	@Test
	public void clearCacheEmptiesTheCacheDirectory() throws Exception {
		MoreSettingActivity settings = start(MoreSettingActivity.class);
		// The cache holds a subdirectory with a file plus a loose file, so clearing must remove
		// nested content and directories too.
		File dir = new File(settings.getCacheDir(), "images");
		dir.mkdirs();
		assertTrue(new File(dir, "a.png").createNewFile());
		assertTrue(new File(settings.getCacheDir(), "b.tmp").createNewFile());
		click(settings, "clearCacheBtn");
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(dir.exists());
		click(settings, "clearCacheBtn");
		answer(DialogInterface.BUTTON_POSITIVE);
		// After the positive answer nothing at all is left in the cache directory, not even the
		// emptied images folder.
		assertEquals(0, settings.getCacheDir().list().length);
	}

	@Test
	public void aboutDialsTheHotlineAndOpensTheSite() {
		AboutAishuaActivity about = start(AboutAishuaActivity.class);
		click(about, "phone");
		answer(DialogInterface.BUTTON_POSITIVE);
		Intent dial = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:4008000000", dial.getDataString());
		click(about, "web");
		answer(DialogInterface.BUTTON_POSITIVE);
		Intent web = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://www.example.com", web.getDataString());
	}

	/**
	 * Fills both fields and submits. The screen is returned so the caller can check whether it
	 * finished.
	 */
	private SubmitFeedbackActivity feedback(String comment, String phone) {
		SubmitFeedbackActivity feedback = start(SubmitFeedbackActivity.class);
		type(feedback, "comment", comment);
		type(feedback, "phone", phone);
		click(feedback, "submitBtn");
		return feedback;
	}

	@Test
	public void feedbackIsKeptByTheServer() {
		SubmitFeedbackActivity feedback = feedback("刷卡器经常断开", "13900139000");
		assertEquals("提交成功", toast());
		// The server stores each submission as phone first, then comment.
		assertArrayEquals(new String[] {"13900139000", "刷卡器经常断开"}, backend.feedback.received.get(0));
		assertTrue(feedback.isFinishing());
	}

	@Test
	public void feedbackRefusesABadContactPhone() {
		// The first number has a wrong leading digit and the second has only ten digits; both get
		// the same toast, and the screen stays open.
		for (String phone : new String[] {"23900139000", "1390013900"}) {
			SubmitFeedbackActivity feedback = feedback("建议", phone);
			assertEquals("请填写正确的手机号码", toast());
			assertFalse(feedback.isFinishing());
		}
		// A phone of only a space counts as empty and gets its own toast. None of the three
		// attempts reached the server.
		feedback("建议", " ");
		assertEquals("请填写手机号码", toast());
		assertTrue(backend.feedback.received.isEmpty());
	}
}
