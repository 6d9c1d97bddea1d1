package com.elrivan.smart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

import backend.Terminals;

import com.elrivan.smart.activity.SignatureActivity;
import com.elrivan.smart.activity.devicecheck.DectectDeviceActivity;
import com.elrivan.smart.activity.devicecheck.InputPwdActivity;
import com.elrivan.smart.config.AppState;
import com.elrivan.smart.util.UserSession;

import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import reader.JackReader;

/**
 * The card-reader jobs with each reader type in the audio jack: detect it, sign it in, read a
 * card and its PIN up to the swipe task, read a card number, read the reader's id and pick a
 * reader type; then the failures that end those screens.
 */
public class ReaderTest extends AppTest {
	private static final String SHOP = "13800138000";
	private static final JackReader.Card STRIPE = new JackReader.Card("6222021234567890123", "2812", "101", false);

	@Before
	public void loggedIn() {
		UserSession.getInstance().saveLogin(SHOP, "123456");
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60789");
		AppState.connected = false;
		AppState.payAmount = "";
		AppState.userName = "";
		AppState.orderId = "";
		AppState.trackData = "";
		AppState.cardType = "SwipeCardActivity";
		AppState.zipCode = "1";
	}

	@After
	public void unplug() {
		JackReader.detach();
		idle();
	}

	/** Plugs the inventory's reader with the given terminal id into the jack. */
	private void attach(String id) {
		JackReader.attach(id, JackReader.hex(backend.terminals.terminal(id).masterKey));
		idle();
	}

	/** Lets the reader threads and the screen's handler run until the condition holds. */
	private static void await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
			idle();
		}
		assertTrue(condition.getAsBoolean());
	}

	private static DectectDeviceActivity detect(String posType, String amount) {
		AppState.errorMessage = posType;
		return start(DectectDeviceActivity.class, new Intent().putExtra("amount", amount));
	}

	/** Types the PIN on the PIN screen the reader screen opened and hands it back. */
	private static void enterPin(Activity reader, String pin) throws Exception {
		Activity pinScreen = follow(reader);
		assertTrue(pinScreen instanceof InputPwdActivity);
		type(pinScreen, "pwdTxt", pin);
		click(pinScreen, "submitButton");
		returnResult(pinScreen, reader);
	}

	@SuppressWarnings("unchecked")
	private static Map<String, String> signatureRequest(Activity reader) {
		Intent next = shadowOf(reader).getNextStartedActivity();
		assertEquals(SignatureActivity.class.getName(), next.getComponent().getClassName());
		return (Map<String, String>) next.getSerializableExtra("map");
	}

	@Test
	public void emvReaderIsDetectedSignedInAndReadsACardAndItsPin() throws Exception {
		DectectDeviceActivity screen = detect("BBposEmv", "12.5");
		assertNull("connect_phone shows", view(screen, "img"));

		attach("88000001");
		assertNotNull("detect_device shows", view(screen, "img"));
		Terminals.Terminal terminal = backend.terminals.terminal("88000001");
		assertNotNull(terminal.pinKey);
		assertTrue(AppState.connected);

		JackReader.present(STRIPE);
		idle();
		assertEquals(STRIPE.pan, AppState.sessionKey);
		enterPin(screen, "123456");

		Map<String, String> request = signatureRequest(screen);
		assertEquals(STRIPE.track2(), backend.terminals.track("88000001", request.get("TRACK"), null));
		assertEquals("123456", backend.terminals.pin("88000001", STRIPE.pan, request.get("TPINBLK")));
		assertEquals("000000001250", request.get("CTXNAT"));
	}
}
