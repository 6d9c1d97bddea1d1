package com.elrivan.smart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

import com.elrivan.smart.activity.SignatureActivity;
import com.elrivan.smart.activity.devicecheck.DectectDeviceActivity;
import com.elrivan.smart.activity.devicecheck.InputPwdActivity;
import com.elrivan.smart.config.AppState;
import com.elrivan.smart.util.UserSession;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import reader.JackReader;

/**
 * Card-reader screens under test: the shop is logged in, a reader from the server's inventory
 * can be plugged into the audio jack, and every reader screen opened is destroyed afterwards,
 * which releases its reader, and the reader unplugged. Close the screens before changing the
 * reader type: a screen releases the reader of the type AppState names.
 */
public abstract class ReaderAppTest extends AppTest {
	protected static final String SHOP = "13800138000";
	protected static final JackReader.Card STRIPE = new JackReader.Card("6222021234567890123", "2812", "101", false);
	protected static final JackReader.Card CHIP = new JackReader.Card("6217001234567890", "3006", "201", true);
	private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

	@Before
	public void loggedIn() {
		UserSession.getInstance().saveLogin(SHOP, "123456");
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60789");
		AppState.connected = false;
		AppState.deviceId = "";
		AppState.pinBlock = "";
		AppState.mac = "";
		AppState.trackData = "";
		AppState.swipeFrom = "SwipeCardActivity";
		AppState.channelId = "1";
	}

	@After
	public void unplug() {
		closeScreens();
		JackReader.unlisten(AppState.cardCallback);
		JackReader.unlisten(AppState.cardListener);
		JackReader.unlisten(AppState.readerListener);
		JackReader.unlisten(AppState.emvListener);
		JackReader.detach();
		idle();
	}

	/** Plugs the inventory's reader with the given terminal id into the jack. */
	protected void attach(String id) {
		JackReader.attach(id, JackReader.hex(backend.terminals.terminal(id).masterKey));
		idle();
	}

	/** Lets the reader threads and the screen's handler run until the condition holds. */
	protected static void await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
			idle();
		}
		assertTrue(condition.getAsBoolean());
	}

	/** Opens a reader screen; closeScreens destroys it, which releases its reader. */
	protected <T extends Activity> T open(Class<T> type, String posType, String extra, String value) {
		AppState.posType = posType;
		ActivityController<T> screen = Robolectric.buildActivity(type, new Intent().putExtra(extra, value)
				.setClassName("com.elrivan.smart", type.getName())).setup();
		screens.add(screen);
		idle();
		return screen.get();
	}

	protected void closeScreens() {
		for (ActivityController<?> screen : screens) {
			screen.pause().stop().destroy();
		}
		screens.clear();
		idle();
	}

	protected DectectDeviceActivity detect(String posType, String amount) {
		return open(DectectDeviceActivity.class, posType, "amount", amount);
	}

	/** connect_phone has no reader picture; detect_device has. */
	protected static boolean asksForReader(Activity screen) {
		return view(screen, "img") == null;
	}

	/** Types the PIN on the PIN screen the reader screen opened and hands it back. */
	protected static void enterPin(Activity reader, String pin) throws Exception {
		Activity pinScreen = follow(reader);
		assertTrue(pinScreen instanceof InputPwdActivity);
		type(pinScreen, "pwdTxt", pin);
		click(pinScreen, "submitButton");
		returnResult(pinScreen, reader);
	}

	/**
	 * Opens the reader screen the given screen started, with the reader plugged in (an Xpos one
	 * before the screen opens), the card read and its PIN typed.
	 */
	protected DectectDeviceActivity swipeCard(Activity from, String posType, String terminal, JackReader.Card card,
			String pin) throws Exception {
		if (posType.equals("Xpos")) {
			attach(terminal);
		}
		DectectDeviceActivity reader = open(DectectDeviceActivity.class, posType, "amount",
				shadowOf(from).getNextStartedActivity().getStringExtra("amount"));
		if (!posType.equals("Xpos")) {
			attach(terminal);
		}
		JackReader.present(card);
		await(() -> shadowOf(reader).peekNextStartedActivity() != null);
		if (posType.equals("Xpos") && card.chip) {
			await(() -> !AppState.trackData.equals(""));
		}
		enterPin(reader, pin);
		return reader;
	}

	/**
	 * Signs with two strokes on the signature screen the reader screen opened, confirms it, hands
	 * each result back to the given screen and returns the screen that one opens next.
	 */
	protected static Activity sign(Activity reader, Activity from) throws Exception {
		Activity sign = follow(reader);
		assertTrue(sign instanceof SignatureActivity);
		swipe(view(sign, "signature"), 10, 120);
		swipe(view(sign, "signature"), 10, 120);
		click(sign, "okBtn");
		Activity show = follow(sign);
		click(show, "okBtn");
		returnResult(show, sign);
		returnResult(sign, reader);
		returnResult(reader, from);
		return follow(from);
	}

	@SuppressWarnings("unchecked")
	protected static Map<String, String> signatureRequest(Activity reader) {
		Intent next = shadowOf(reader).getNextStartedActivity();
		assertEquals(SignatureActivity.class.getName(), next.getComponent().getClassName());
		return (Map<String, String>) next.getSerializableExtra("map");
	}
}
