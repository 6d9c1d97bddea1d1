/*
 * Drives the reader screens against the simulated jack reader for each reader type (Bpos,
 * BBposEmv, Xpos, Spos) and checks what reaches the signature request and the app's state. A
 * typical test opens a screen with a posType, plugs in a terminal from the backend inventory,
 * presents a card and types a PIN. It then decodes the request's TRACK and TPINBLK with that
 * terminal's keys and compares them with the card. The order is fixed per type: an Xpos reader is
 * plugged in before its screen opens, the others after. afternoon() changes the JVM default time
 * zone, and homeTimeZone undoes that after every test.
 */
package com.elrivan.smart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;

import com.elrivan.smart.activity.devicecheck.DectectDeviceActivity;
import com.elrivan.smart.activity.devicecheck.DeviceTypeListActivity;
import com.elrivan.smart.activity.devicecheck.GetCardNoActivity;
import com.elrivan.smart.activity.devicecheck.GetDeviceIdActivity;
import com.elrivan.smart.activity.name.AuthInfoActivity1;
import com.elrivan.smart.config.AppState;
import com.elrivan.smart.signin.GetDeviceListTask;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import reader.JackReader;

/**
 * The card-reader jobs with each reader type in the audio jack: detect it, sign it in, read a
 * card and its PIN up to the swipe task, read a card number, read the reader's id and pick a
 * reader type; then the failures that end those screens.
 */
public class ReaderTest extends ReaderAppTest {

	/**
	 * The screen must have finished with RESULT_OK before its cardNo extra is read.
	 */
	private static String cardNumber(Activity screen) {
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		return shadowOf(screen).getResultIntent().getStringExtra("cardNo");
	}

	/** Puts the phone in a time zone where it is now past 3 p.m. */
	private static void afternoon() {
		// For UTC hour h the local hour is h + (27 - h) % 24 - 12, which is 15 mod 24 for every h.
		// For example, h = 0 gives GMT-9 (15:00 the previous day), and h = 23 gives GMT-8. The
		// offset stays within -12..+11.
		int offset = (27 - ZonedDateTime.now(ZoneOffset.UTC).getHour()) % 24 - 12;
		// "%+d" always writes the sign, producing ids such as "GMT-9" or "GMT+3".
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", offset)));
	}

	/** The hour of the request's time of day. */
	private static int hour(Map<String, String> request) {
		// Only the first two characters of TTXNTM are taken as the hour.
		return Integer.parseInt(request.get("TTXNTM").substring(0, 2));
	}

	@After
	public void homeTimeZone() {
		// Null resets the default time zone, so the next lookup derives it again from the
		// environment.
		TimeZone.setDefault(null);
	}

	@Test
	public void emvReaderIsDetectedSignedInAndReadsACardAndItsPin() throws Exception {
		afternoon();
		DectectDeviceActivity screen = detect("BBposEmv", "12.5");
		// asksForReader is true while the screen shows the layout without the reader picture.
		assertTrue(asksForReader(screen));

		attach("88000001");
		assertFalse(asksForReader(screen));
		assertTrue(AppState.connected);
		// Plugging in the reader makes the screen sign in, after which the backend holds a PIN key
		// for this terminal.
		assertNotNull(backend.terminals.terminal("88000001").pinKey);

		JackReader.present(STRIPE);
		idle();
		Activity pinScreen = follow(screen);
		assertEquals(STRIPE.pan, pinScreen.getIntent().getStringExtra("cardNo"));
		EditText pin = view(pinScreen, "pwdTxt");
		// The soft keyboard is asked to show and the field is touched, yet it must stay hidden on
		// the PIN screen.
		InputMethodManager keyboard = pinScreen.getSystemService(InputMethodManager.class);
		keyboard.showSoftInput(pin, 0);
		long now = SystemClock.uptimeMillis();
		pin.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertFalse(shadowOf(keyboard).isSoftInputVisible());
		// Five digits are refused with a toast, and the screen stays open for a second try.
		type(pinScreen, "pwdTxt", "12345");
		click(pinScreen, "submitButton");
		assertEquals("请输入六位密码", toast());
		assertFalse(pinScreen.isFinishing());
		type(pinScreen, "pwdTxt", "123456");
		click(pinScreen, "submitButton");
		returnResult(pinScreen, screen);

		Map<String, String> request = signatureRequest(screen);
		// A null card number suffices for this reader; the Spos test passes CRDNO instead.
		assertEquals(STRIPE.track2(), backend.terminals.track("88000001", request.get("TRACK"), null));
		assertEquals("123456", backend.terminals.pin("88000001", STRIPE.pan, request.get("TPINBLK")));
		// "12.5" becomes 1250 in hundredths, zero-padded to 12 digits.
		assertEquals("000000001250", request.get("CTXNAT"));
		assertTrue(hour(request) >= 15);
		// Neither the card number nor the PIN block may appear anywhere in the log.
		assertFalse(logged(STRIPE.pan) || logged(request.get("TPINBLK")));
	}

	@Test
	public void swipeHeadReaderSignsInWhenPluggedAndReadsACardAndItsPin() throws Exception {
		DectectDeviceActivity screen = detect("Bpos", "8");
		assertTrue(asksForReader(screen));

		attach("BP000001");
		assertTrue(AppState.connected);
		JackReader.present(STRIPE);
		idle();
		enterPin(screen, "654321");
		assertFalse(logged("InputPwdActivity", STRIPE.pan));

		Map<String, String> request = signatureRequest(screen);
		assertEquals("BP000001", request.get("TERMINALNUMBER"));
		assertEquals(STRIPE.track2(), backend.terminals.track("BP000001", request.get("TRACK"), null));
		assertEquals("654321", backend.terminals.pin("BP000001", STRIPE.pan, request.get("TPINBLK")));
	}

	@Test
	public void xposReaderSignsInAndReadsAChipCardAndItsPin() throws Exception {
		afternoon();
		// An Xpos reader must already be plugged in when the screen opens;
		// unpluggedReaderAsksForTheReaderOrEndsTheScreen shows the screen ending otherwise.
		attach("1122334455667788");
		DectectDeviceActivity screen = detect("Xpos", "12.50");
		assertTrue(AppState.connected);

		JackReader.present(CHIP);
		idle();
		// For a chip card the track data arrives after the reader finishes its exchange, so the
		// test polls rather than idling once.
		await(() -> !AppState.trackData.equals(""));
		assertEquals("01", AppState.cardSeqNo);
		enterPin(screen, "135790");

		Map<String, String> request = signatureRequest(screen);
		String id = request.get("PSAMCARDNO");
		assertEquals("1122334455667788", id);
		assertTrue(hour(request) >= 15);
		assertEquals(CHIP.track2(), backend.terminals.track(id, request.get("TRACK"), null));
		assertEquals("135790", backend.terminals.pin(id, CHIP.pan, request.get("TPINBLK")));
		StringBuilder terminal = new StringBuilder();
		// Hex of each character code after the first two. For example, "22334455667788" becomes
		// "3232333334343535363637373838" once upper-cased.
		for (char c : id.substring(2).toCharArray()) {
			terminal.append(Integer.toHexString(c));
		}
		// The MAC input is concatenated in this order: the fixed prefix, amount, fixed counter,
		// time, date, then the hex terminal id.
		assertEquals(backend.terminals.mac(id, "199053" + request.get("CTXNAT") + "000001" + request.get("TTXNTM")
				+ request.get("TTXNDT") + terminal.toString().toUpperCase()), request.get("MAC"));
		// The reader's card sequence "01" reaches the request padded to three digits.
		assertEquals("001", request.get("CRDSQN"));
		// The chip data starts with EMV tag 9F02, length 06, carrying the amount as 12 digits.
		assertTrue(request.get("ICDAT").startsWith("9F0206000000001250"));
	}

	@Test
	public void sposReaderReadsACardWithoutSignInEvenWhereTheDecimalSeparatorIsAComma() throws Exception {
		afternoon();
		// German formatting writes "12,5", yet CTXNAT must still come out as 1250.
		Locale.setDefault(Locale.GERMANY);
		DectectDeviceActivity screen = detect("Spos", "12.5");
		await(() -> asksForReader(screen));

		attach("SK000001");
		JackReader.present(STRIPE);
		await(() -> shadowOf(screen).peekNextStartedActivity() != null);
		// An Spos reader reads the card without signing in, so the connected flag stays false.
		assertFalse(AppState.connected);
		enterPin(screen, "123456");

		Map<String, String> request = signatureRequest(screen);
		assertEquals("SK000001", request.get("TERMINALNUMBER"));
		assertEquals(STRIPE.track2(), backend.terminals.track("SK000001", request.get("TRACK"), request.get("CRDNO")));
		assertEquals("000000001250", request.get("CTXNAT"));
		assertTrue(hour(request) >= 15);
	}

	@Test
	public void cardNumberScreenReturnsTheCardsNumber() throws Exception {
		attach("SK000001");
		GetCardNoActivity spos = open(GetCardNoActivity.class, "Spos", "from", "");
		JackReader.present(STRIPE);
		await(spos::isFinishing);
		// The Spos path returns the masked number, while a Bpos reader returns the full number.
		assertEquals(STRIPE.maskedPan(), cardNumber(spos));
		closeScreens();

		attach("BP000001");
		GetCardNoActivity signIn = open(GetCardNoActivity.class, "Bpos", "from", "");
		assertTrue(AppState.connected);
		JackReader.present(STRIPE);
		idle();
		assertEquals(STRIPE.pan, cardNumber(signIn));
		assertFalse(logged("GetCardNoActivity", STRIPE.pan));
		closeScreens();

		// closeScreens does not unplug, so BP000001 is still in the jack and already signed in for
		// this third screen.
		GetCardNoActivity signedIn = open(GetCardNoActivity.class, "Bpos", "from", "");
		JackReader.present(CHIP);
		await(signedIn::isFinishing);
		assertEquals(CHIP.pan, cardNumber(signedIn));
	}

	@Test
	public void readerTypeListPicksAModelAndReadsItsId() throws Exception {
		attach("1122334455667788");
		// The activity is only built, not set up; the task still opens the type list through it.
		AuthInfoActivity1 auth = Robolectric.buildActivity(AuthInfoActivity1.class).get();
		new GetDeviceListTask(auth).execute();
		idle();
		Activity list = follow(auth);
		assertTrue(list instanceof DeviceTypeListActivity);
		assertEquals(4, rows(list, "deviceTypeList"));
		View row = row(list, "deviceTypeList", 2);
		assertEquals("XPOS刷卡器", rowText(row, "typeTxt"));

		// Clicks position 2 with id 2, the XPOS row checked above.
		ReaderTest.<ListView>view(list, "deviceTypeList").performItemClick(row, 2, 2);
		assertEquals("Xpos", AppState.posType);
		Activity deviceId = follow(list);
		await(deviceId::isFinishing);
		assertEquals("1122334455667788", AppState.deviceId);
		returnResult(deviceId, list);
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
		assertTrue(list.isFinishing());
	}

	@Test
	public void deviceIdScreenWaitsForTheReaderAndReadsItsId() throws Exception {
		String[][] readers = {{"Bpos", "BP000001"}, {"BBposEmv", "88000001"}, {"Spos", "SK000001"}};
		for (String[] reader : readers) {
			GetDeviceIdActivity screen = open(GetDeviceIdActivity.class, reader[0], "from", "AuthInfoActivity1");
			await(() -> asksForReader(screen));
			attach(reader[1]);
			await(screen::isFinishing);
			assertEquals(reader[1], AppState.deviceId);
			assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
			closeScreens();
			// Unplugging each reader lets the next screen see a fresh plug-in of a different type.
			JackReader.detach();
		}
	}

	@Test
	public void unpluggedReaderAsksForTheReaderOrEndsTheScreen() throws Exception {
		DectectDeviceActivity screen = detect("Bpos", "1");
		attach("BP000001");
		assertFalse(asksForReader(screen));
		JackReader.detach();
		idle();
		assertTrue(asksForReader(screen));
		closeScreens();

		// With nothing plugged in and no sign-in, opening an Xpos screen ends it at once with a
		// toast.
		AppState.connected = false;
		DectectDeviceActivity xpos = detect("Xpos", "1");
		assertEquals("未能获取到终端号", toast());
		assertTrue(xpos.isFinishing());
	}

	@Test
	public void readerFaultsEndTheScreenWithTheirToast() throws Exception {
		DectectDeviceActivity screen = detect("BBposEmv", "1");
		attach("88000001");
		JackReader.timeOut();
		idle();
		assertEquals("操作超时或设备异常", toast());
		assertTrue(screen.isFinishing());
		closeScreens();

		// The reader from the previous screen stays plugged in and signed in; here it misreads the
		// card.
		DectectDeviceActivity signedIn = detect("BBposEmv", "1");
		JackReader.misread();
		await(signedIn::isFinishing);
		assertEquals("刷卡失败", toast());
		closeScreens();

		DectectDeviceActivity third = detect("BBposEmv", "1");
		JackReader.fail();
		await(third::isFinishing);
		assertEquals("设备异常", toast());
	}

	@Test
	public void paymentWaitingForAnUnpluggedReaderEndsWhenTheScreenIsLeft() throws Exception {
		DectectDeviceActivity screen = detect("BBposEmv", "1");
		attach("88000001");
		JackReader.present(STRIPE);
		idle();
		JackReader.detach();
		// The payment task then runs on a real background thread, not the paused looper, so it can
		// wait for the unplugged reader while the test goes on.
		ShadowPausedAsyncTask.overrideExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		enterPin(screen, "123456");
		await(() -> asksForReader(screen));
		// Leaving the screen ends the waiting payment with the cancel toast.
		screen.onBackPressed();
		await(() -> "交易取消".equals(toast()));
	}

	@Test
	public void unknownReaderFailsToSignIn() {
		// This id is not in the backend inventory, so sign-in is refused with a toast and the
		// screen ends.
		JackReader.attach("BP999999", "0123456789ABCDEF0123456789ABCDEF");
		DectectDeviceActivity screen = detect("Bpos", "1");
		assertEquals("终端号无效", toast());
		assertTrue(screen.isFinishing());
		assertFalse(AppState.connected);
	}
}
