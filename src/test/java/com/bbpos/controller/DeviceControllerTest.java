/*
 * Robolectric tests that drive DeviceController over the audio jack, classic Bluetooth, Bluetooth
 * LE and serial links, and check which listener calls result. The Recorder proxies DeviceListener,
 * so each callback becomes a string such as "onError[CODE]". await runs the main looper until a
 * matching string arrives, then removes it, so each await consumes the earliest matching callback.
 * CardReader.serve is handed the streams a link writes to and reads from, and JackReader.present
 * sets the card the reader reports. setUp resets the controller's static fields because they
 * outlive each test.
 */
package com.bbpos.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;

import com.bbpos.Recorder;
import com.bbpos.reader.CardReader;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothGatt;

import reader.JackReader;

/** The controller's jobs, each through the real classes to the stand-in reader. */
@RunWith(RobolectricTestRunner.class)
public class DeviceControllerTest {
	/**
	 * The well-known serial-port-profile UUID, which the LE test also uses as its service and
	 * characteristic id.
	 */
	private static final UUID ID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	/**
	 * The card given to the reader: the swipe test expects its PAN masked as 621700******7890, and
	 * the insert test expects its expiry 3006.
	 */
	private static final JackReader.Card CHIP = new JackReader.Card("6217001234567890", "3006", "201", true);
	private final Recorder recorder = new Recorder();
	private final Application app = RuntimeEnvironment.getApplication();
	private DeviceController controller;

	@Before
	public void setUp() {
		// These fields are static, so without this reset a device or the running flag left by an
		// earlier test would carry into the next one.
		DeviceController.bbposDevice = null;
		DeviceController.audioDevice = null;
		ModeManager.running = false;
		SdkConfig.extraParam = "";
		// Grants the Bluetooth connect and scan permissions before the Bluetooth calls below are
		// made.
		shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
		controller = newController();
	}

	private DeviceController newController() {
		return new DeviceController(app, recorder.listener(DeviceListener.class));
	}

	private String await(String start) throws InterruptedException {
		return recorder.await(start);
	}

	/**
	 * Builds a Hashtable from alternating keys and values; table("a", 1, "b", 2) gives {a=1, b=2},
	 * and an odd count of arguments throws at the last key.
	 */
	private static Hashtable table(Object... pairs) {
		Hashtable table = new Hashtable();
		for (int i = 0; i < pairs.length; i += 2)
			table.put(pairs[i], pairs[i + 1]);
		return table;
	}

	private BluetoothDevice device() {
		return BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
	}

	@Test
	public void createReportsStatusAndReleaseRestoresVolumeOnce() {
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// The volume is 3 when the controller is created and 9 before release; release must bring
		// back 3, so the controller keeps the volume it found at creation.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
		DeviceController c = newController();
		assertEquals(DeviceMode.NONE, c.getCurrentMode());
		assertFalse(c.isReady());
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 9, 0);
		c.release();
		assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		// parseResponse splits newline-separated key=value lines, so "amount=7\nmaskedPAN=1234"
		// maps amount to "7".
		assertEquals("7", DeviceController.parseResponse("amount=7\nmaskedPAN=1234").get("amount"));
		// A second release must throw IllegalStateException, and so must starting audio on a
		// released controller.
		try {
			c.release();
			fail();
		} catch (IllegalStateException expected) {
		}
		try {
			c.startAudioDevice();
			fail();
		} catch (IllegalStateException expected) {
		}
		// Once the looper has run, none of the calls above may have produced a listener call.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(recorder.calls.isEmpty());
	}

	@Test
	public void headsetPlugResetsTheConnectionAndUnplugStopsAudio() throws Exception {
		// A sticky plug broadcast with state 1 and a microphone lets checkHeadsetState find a
		// plugged headset and report onResetConnection.
		app.sendStickyBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1).putExtra("microphone", 1));
		DeviceController c = newController();
		c.checkHeadsetState();
		await("onResetConnection");
		c.startAudioDevice();
		assertTrue(c.isReady());
		// An unplug broadcast (state 0) must stop the audio link and make the controller not
		// ready.
		app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
		await("onAudioConnectionStopped");
		assertFalse(c.isReady());
	}

	@Test
	public void audioLinkCarriesCommandsAndChecksItsMode() throws Exception {
		// Starting audio twice still leaves the mode AUDIO, and a Bluetooth connect made in that
		// mode is refused with INVALID_FUNCTION_IN_CURRENT_MODE.
		controller.startAudio(null);
		controller.startAudio(null);
		assertEquals(DeviceMode.AUDIO, controller.getCurrentMode());
		controller.connectBluetooth2(device(), null);
		assertEquals("onError[INVALID_FUNCTION_IN_CURRENT_MODE]", await("onError"));
		JackReader.present(CHIP);
		controller.startCheckCard(table("checkCardMode", CheckCardOption.SWIPE));
		assertTrue(await("onCardRead[").startsWith("onCardRead[MCR, {"));
		// Command string 4F comes back as onCancelled[false], while a command table holding 0x60
		// is refused with CMD_NOT_AVAILABLE.
		controller.sendCommandString("4F");
		assertEquals("onCancelled[false]", await("onCancelled["));
		controller.sendCommand(table("command", 0x60));
		assertEquals("onError[CMD_NOT_AVAILABLE]", await("onError"));
		// Stopping audio twice must produce INVALID_FUNCTION_IN_CURRENT_MODE.
		controller.stopAudioDevice();
		controller.stopAudioDevice();
		assertEquals("onError[INVALID_FUNCTION_IN_CURRENT_MODE]", await("onError"));
		// startAudio with an "extra" entry fails with FAIL_TO_START_AUDIO and leaves the mode
		// NONE.
		controller.startAudio(table("extra", 1));
		assertEquals("onError[FAIL_TO_START_AUDIO]", await("onError"));
		assertEquals(DeviceMode.NONE, controller.getCurrentMode());
	}

	@Test
	public void classicBluetoothChecksCardRunsEmvAndPin() throws Exception {
		// A socket for the same device and UUID is wired to CardReader before the controller
		// connects with a null socket.
		BluetoothSocket socket = device().createRfcommSocketToServiceRecord(ID);
		CardReader.serve(shadowOf(socket).getOutputStreamSink(), shadowOf(socket).getInputStreamFeeder());
		controller.connectBluetooth2(device(), null);
		JackReader.present(CHIP);
		// The card check is issued before onConnected is awaited, and its onCardRead still arrives
		// after the connection.
		controller.startCheckCard(table("checkCardMode", CheckCardOption.SWIPE));
		await("onConnected");
		assertTrue(controller.isReady());
		String swiped = await("onCardRead[");
		// A swipe reports MCR with the PAN masked down to its first six and last four digits.
		assertTrue(swiped, swiped.startsWith("onCardRead[MCR, {") && swiped.contains("maskedPAN=621700******7890"));
		JackReader.present(CHIP);
		controller.startCheckCard(table("checkCardMode", CheckCardOption.INSERT));
		String inserted = await("onCardRead[");
		assertTrue(inserted, inserted.startsWith("onCardRead[ICC, {") && inserted.contains("expiryDate=3006"));
		// A mode given as a String instead of a CheckCardOption is rejected as INPUT_INVALID.
		controller.startCheckCard(table("checkCardMode", "SWIPE"));
		assertEquals("onError[INPUT_INVALID]", await("onError"));
		// EMV on the 3006 card is APPROVED; the same PAN with expiry 2001 is DECLINED.
		controller.startEmv(table("emvOption", EmvOption.START));
		assertEquals("onEmvResult[APPROVED]", await("onEmvResult"));
		JackReader.present(new JackReader.Card("6217001234567890", "2001", "201", true));
		controller.startCheckCard(table("checkCardMode", CheckCardOption.INSERT));
		await("onCardRead[");
		controller.startEmv(table("emvOption", EmvOption.START));
		assertEquals("onEmvResult[DECLINED]", await("onEmvResult"));
		// A four-digit PIN is ENTERED with pinLength 4, while a two-digit PIN gives
		// WRONG_PIN_LENGTH and an empty map.
		controller.sendPinData("1234");
		assertEquals("onPinResult[ENTERED, {pinLength=4}]", await("onPinResult"));
		controller.sendPinData("12");
		assertEquals("onPinResult[WRONG_PIN_LENGTH, {}]", await("onPinResult"));
		// Over this link, command 0x40 and stopDeviceFunction both report CMD_NOT_SUPPORT.
		controller.sendCommand(table("command", 0x40));
		assertEquals("onError[CMD_NOT_SUPPORT]", await("onError"));
		controller.stopDeviceFunction();
		assertEquals("onError[CMD_NOT_SUPPORT]", await("onError"));
		// Stopping classic Bluetooth must reset the mode to NONE and clear the static bbposDevice.
		controller.stopBluetooth2();
		await("onBluetooth2DeviceStopped");
		assertEquals(DeviceMode.NONE, controller.getCurrentMode());
		assertEquals(null, DeviceController.bbposDevice);
	}

	@Test
	public void classicBluetoothThatCannotConnectSaysSoAndCanBeTriedAgain() throws Exception {
		// A socket closed before use makes the connect fail with FAIL_TO_START_BTV2, and a later
		// connect through a wired socket must then succeed.
		BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
		socket.close();
		controller.connectBluetooth2(device(), socket);
		assertEquals("onError[FAIL_TO_START_BTV2]", await("onError"));
		BluetoothSocket again = device().createRfcommSocketToServiceRecord(ID);
		CardReader.serve(shadowOf(again).getOutputStreamSink(), shadowOf(again).getInputStreamFeeder());
		controller.connectBluetooth2(device(), null);
		await("onConnected");
		assertEquals(DeviceMode.BLUETOOTH_2, controller.getCurrentMode());
	}

	@Test
	public void bluetoothLeSendsMessagesAndTlvData() throws Exception {
		BluetoothGatt gatt = ShadowBluetoothGatt.newInstance(device());
		// The written characteristic belongs to a service; the notified one carries the reader's
		// replies back.
		BluetoothGattCharacteristic written = new BluetoothGattCharacteristic(ID, BluetoothGattCharacteristic.PROPERTY_WRITE, 0);
		new BluetoothGattService(ID, BluetoothGattService.SERVICE_TYPE_PRIMARY).addCharacteristic(written);
		BluetoothGattCharacteristic notified = new BluetoothGattCharacteristic(ID, 0, 0);
		// Bytes the phone writes pass through this pipe into the reader's input.
		PipedInputStream toReader = new PipedInputStream(4096);
		PipedOutputStream phone = new PipedOutputStream(toReader);
		// Each completed characteristic write forwards its value into the pipe, so CardReader
		// receives what the controller sent.
		BluetoothGattCallback callback = new BluetoothGattCallback() {
			@Override
			public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
				super.onCharacteristicWrite(g, c, status);
				try {
					phone.write(c.getValue());
				} catch (IOException e) {
					throw new IllegalStateException(e);
				}
			}
		};
		// Everything the reader writes becomes a change on the notified characteristic, which is
		// the path replies take to the controller.
		CardReader.serve(toReader, new OutputStream() {
			@Override
			public void write(int b) {
				write(new byte[] {(byte) b}, 0, 1);
			}

			@Override
			public void write(byte[] b, int off, int len) {
				notified.setValue(Arrays.copyOfRange(b, off, off + len));
				callback.onCharacteristicChanged(gatt, notified);
			}
		});
		shadowOf(gatt).setGattCallback(callback);
		controller.connectBluetoothLeSecure(gatt, written, callback, null);
		await("onConnected");
		// The text is longer than eighteen bytes, covering a message sent in more than one piece.
		controller.sendMString("a message longer than one piece of eighteen bytes");
		assertEquals("onBooleanStatus[true]", await("onBooleanStatus["));
		// Tag 9F02 with length 06 and tag 5F2A with length 02 are both complete, so this succeeds;
		// "9F0206" has a tag and a length but no value and gives TLV_INCORRECT.
		controller.sendTlvData(table("data", "9F02060000000001005F2A020156"));
		assertEquals("onTlvResult[SUCCESS]", await("onTlvResult"));
		controller.sendTlvData(table("data", "9F0206"));
		assertEquals("onTlvError[TLV_INCORRECT, TLV incorrect]", await("onTlvError"));
		// Text that is not hex and a table without "data" are both rejected as INPUT_INVALID.
		controller.sendTlvData(table("data", "not hex"));
		assertEquals("onError[INPUT_INVALID]", await("onError"));
		controller.sendTlvData(table());
		assertEquals("onError[INPUT_INVALID]", await("onError"));
		controller.stopBluetoothLe();
		await("onBluetoothLeDeviceStopped");
		assertEquals(DeviceMode.NONE, controller.getCurrentMode());
	}

	@Test
	public void serialNeedsTheNativeLibrariesThenStartsATransaction() throws Exception {
		// Renaming the java.library.path folder hides the native libraries so that startSerial
		// fails; the finally block restores the folder even if startSerial throws, so later tests
		// still find it.
		File libraries = new File(System.getProperty("java.library.path"));
		File aside = new File(libraries.getPath() + ".aside");
		assertTrue(libraries.renameTo(aside));
		try {
			controller.startSerial();
		} finally {
			assertTrue(aside.renameTo(libraries));
		}
		assertEquals("onError[FAIL_TO_START_SERIAL]", await("onError"));
		// With the libraries back in place, a second startSerial succeeds and sets the mode to
		// SERIAL.
		controller.startSerial();
		assertEquals(DeviceMode.SERIAL, controller.getCurrentMode());
		await("onConnected");
		// A complete sale (amount 100, currency 156, GOODS, currency characters) is accepted, and
		// the reply echoes the amount.
		Hashtable sale = table("amount", 100, "currencyCode", "156", "transactionType", TransactionType.GOODS,
				"currencyCharacters", new CurrencyChar[] {CurrencyChar.Y});
		assertTrue(controller.startTransaction(sale));
		assertEquals("onBooleanStatusWithMessage[true, amount 100]", await("onBooleanStatusWithMessage"));
		// A transactionType given as a String instead of a TransactionType makes startTransaction
		// return false and report INPUT_INVALID.
		assertFalse(controller.startTransaction(table("amount", 1, "transactionType", "GOODS")));
		assertEquals("onError[INPUT_INVALID]", await("onError"));
		// setPinKey is not supported over the serial link.
		controller.setPinKey("track");
		assertEquals("onError[CMD_NOT_SUPPORT]", await("onError"));
		controller.stopSerial();
		assertEquals(DeviceMode.NONE, controller.getCurrentMode());
	}

	@Test
	public void releaseInSerialModeStopsTheSerialLink() throws Exception {
		controller.startSerial();
		await("onConnected");
		// Release in serial mode must also stop the serial link, which clears bbposDevice.
		controller.release();
		assertEquals(null, DeviceController.bbposDevice);
	}

	@Test
	public void callsWithoutALinkFail() throws Exception {
		// With no link started, card checks and PIN data report COMM_LINK_UNINITIALIZED, while
		// stopping audio reports a wrong-mode error.
		controller.startCheckCard(table("checkCardMode", CheckCardOption.TAP));
		assertEquals("onError[COMM_LINK_UNINITIALIZED]", await("onError"));
		controller.sendPinData("1234");
		assertEquals("onError[COMM_LINK_UNINITIALIZED]", await("onError"));
		controller.stopAudioDevice();
		assertEquals("onError[INVALID_FUNCTION_IN_CURRENT_MODE]", await("onError"));
	}
}
