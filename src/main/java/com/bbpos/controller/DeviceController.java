/*
 * Connects an app to a card reader over the audio jack, classic Bluetooth, Bluetooth LE or a
 * serial port, and passes reader events back to a DeviceListener. The active transport is held by
 * ModeManager. The public start and connect methods act only when the mode is NONE and otherwise
 * post INVALID_FUNCTION_IN_CURRENT_MODE. Each post method wraps a result in a Runnable posted to
 * one Handler, so listener callbacks run on that handler's thread. The static bbposDevice and
 * audioDevice are set and cleared both here and by tasks on that handler; while bbposDevice is
 * set, card and transaction calls go straight to it instead of to modeManager.
 */
package com.bbpos.controller;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Handler;

import com.bbpos.audio.AudioDevice;
import com.bbpos.device.BbposDeviceCore;
import com.bbpos.device.CardInputMode;
import com.bbpos.device.ConnectionType;
import com.bbpos.device.TransactionStartMode;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.List;

public final class DeviceController
{
	/**
	 * Created by StartBluetoothTask on the handler thread and cleared by stopBluetooth2Device or
	 * stopBluetoothLeDevice; being static, it is shared by every controller instance, and non-null
	 * switches the card and transaction methods to direct routing.
	 */
	protected static BbposDeviceCore bbposDevice;
	/**
	 * Created by StartAudioTask; stopAudioDevice and stopAudioConnection stop, close and null it.
	 */
	protected static AudioDevice audioDevice;
	private static PosHandle posHandle;
	private static SerialPortHandle serialPortHandle;
	/**
	 * Static, so initLibraries creates the native wrappers once per process and later calls reuse
	 * them.
	 */
	private static SerialPortLib serialPortLib;
	private static PosLib posLib;
	/**
	 * Set to true by StartAudioTask, and only when debug logging is on.
	 */
	protected static boolean busy = false;
	protected static double level = 0;
	
	/**
	 * Also serves as the released marker: release sets it to null, and checkNotReleased throws
	 * once it is null.
	 */
	private HeadsetReceiver headsetReceiver;
	Context context;
	/**
	 * Music stream volume read at construction; release writes it back.
	 */
	private int originalVolume = 0;
	/**
	 * Makes checkHeadsetState react to a headset change only on its first call.
	 */
	boolean initialized = false;
	DeviceListener listener;

	/**
	 * The no-argument Handler binds to the Looper of the thread that builds the controller, so
	 * every posted task and listener callback runs on that thread.
	 */
	Handler handler = new Handler();
	ModeManager modeManager;
	BluetoothConnector bluetoothConnector;
	private SerialManager serialManager;
	
	/**
	 * Uses the application context so the receiver registration does not depend on the caller's
	 * Activity lifetime.
	 */
	public DeviceController(Context context, DeviceListener listener)
	{
		this.context = context.getApplicationContext();
		this.listener = listener;
		modeManager = new ModeManager(this);
		bluetoothConnector = new BluetoothConnector(context, this);
		serialManager = new SerialManager(this);
		// Publishes this instance globally; a later controller replaces it.
		SdkConfig.controller = this;
		// Read before any audio work so release can restore the user's volume.
		originalVolume = ((AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC);
		IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
		headsetReceiver = new HeadsetReceiver(this);
		// The headset plug broadcast is sticky, so the receiver learns the current plug state soon
		// after registration as well as later changes.
		this.context.registerReceiver(headsetReceiver, filter);
	}
	
	/**
	 * Guard for calls made after release; it throws IllegalStateException instead of touching a
	 * receiver or mode that has been torn down.
	 */
	private void checkNotReleased()
	{
		if (headsetReceiver == null)
			throw new IllegalStateException("BBDeviceController has been deleted already");
	}
	
	/**
	 * Loads serial_port, then pos, and returns at the first load failure. The wrappers are built
	 * only on first use. A status of 1 means ready and serial is checked first: serial 1 and pos 0
	 * gives POS_LIB_ERROR, while serial 0 and pos 0 gives SERIAL_PORT_LIB_ERROR.
	 */
	private InitResult initLibraries()
	{
		try
		{
			System.loadLibrary("serial_port");
		}
		catch(UnsatisfiedLinkError ule)
		{
			return InitResult.SERIAL_PORT_LIB_NOT_FOUND;
		}
		try
		{
			System.loadLibrary("pos");
		}
		catch(UnsatisfiedLinkError ule)
		{
			return InitResult.POS_LIB_NOT_FOUND;
		}
		if (serialPortLib == null)
		{
			serialPortHandle = new SerialPortHandle();
			serialPortLib = new SerialPortLib();
		}
		if (posLib == null)
		{
			posHandle = new PosHandle();
			posLib = new PosLib(posHandle);
		}
		int serialLibStatus = serialPortLib.status();
		int posLibStatus = posLib.status();
		return serialLibStatus == 1 && posLibStatus == 1 ? InitResult.OK
				: serialLibStatus != 1 ? InitResult.SERIAL_PORT_LIB_ERROR : InitResult.POS_LIB_ERROR;
	}
	
	/**
	 * Stops the serial manager, the serial port library and the pos library, in that order, only
	 * if the libraries load and report ready. The mode is handed to setMode(SERIAL) in every case.
	 */
	public final void stopSerial()
	{
		checkNotReleased();
		if (initLibraries() ==  InitResult.OK)
		{
			serialManager.stop();
			serialPortLib.stop();
			posLib.stop();
		}
		modeManager.setMode(DeviceMode.SERIAL);
	}
	
	/**
	 * Accepted only when no transport is active. The connector carries out the connection, while
	 * the protected connectBluetoothLe below is what starts BLUETOOTH_4 in ModeManager.
	 */
	public final void connectBluetoothLeSecure(BluetoothGatt gatt, BluetoothGattCharacteristic writeCharacteristic,
			BluetoothGattCallback callback, Object extra)
	{
		checkNotReleased();
		if (modeManager.getMode() == DeviceMode.NONE)
			bluetoothConnector.connectLe(gatt, writeCharacteristic, callback, extra);
		else
			postError(ErrorCode.INVALID_FUNCTION_IN_CURRENT_MODE);
	}
	
	/**
	 * Has no mode check: the connector is stopped and BLUETOOTH_4 is handed to setMode whatever
	 * the current mode.
	 */
	public final void stopBluetoothLe()
	{
		checkNotReleased();
		bluetoothConnector.stopLe();
		modeManager.setMode(DeviceMode.BLUETOOTH_4);
	}
	
	/**
	 * Static and free of the release check, so it can parse a response string without a
	 * controller.
	 */
	public static Hashtable parseResponse(String response)
	{
		return PosHandle.parse(response);
	}
	
	/**
	 * A library failure gives FAIL_TO_START_SERIAL even when another mode is active. Otherwise,
	 * with no mode active, the manager, port, pos library, timer, session, reader and listener are
	 * started in order. Any exception turns into FAIL_TO_START_SERIAL, and the steps that had
	 * already started are not stopped here.
	 */
	public final void startSerial()
	{
		checkNotReleased();
		InitResult result = initLibraries();
		if (result != InitResult.OK)
			postError(ErrorCode.FAIL_TO_START_SERIAL);
		else if (modeManager.getMode() == DeviceMode.NONE)
		{
			try
			{
				if (serialPortLib == null)
				{
					serialPortHandle = new SerialPortHandle();
					serialPortLib = new SerialPortLib();
				}
				if (posLib == null)
				{
					posHandle = new PosHandle();
					posLib = new PosLib(posHandle);
				}
				
				serialManager.start();
				serialPortLib.start();
				posLib.start();
				posLib.startTimer();
				posLib.startSession();
				posLib.startReader();
				posLib.startListener();
			}
			catch (Exception e)
			{
				postError(ErrorCode.FAIL_TO_START_SERIAL);
			}
		}
		else
			postError(ErrorCode.INVALID_FUNCTION_IN_CURRENT_MODE);
	}
	
	public final DeviceMode getCurrentMode()
	{
		checkNotReleased();
		return modeManager.getMode();
	}
	
	/**
	 * Only the first call acts. If the receiver has seen a plug change, a plugged headset resets
	 * the connection and an unplugged one stops audio. initialized is set even when nothing
	 * changed, so later calls do nothing.
	 */
	public final void checkHeadsetState()
	{
		checkNotReleased();
		if (!initialized)
		{
			if (headsetReceiver.headsetChanged)
			{
				if (headsetReceiver.headsetPlugged)
					resetConnection();
				else
					stopAudioConnection();
			}
		}
		initialized = true;
	}
	
	public final void release()
	{
		// getCurrentMode runs the release check, so calling release a second time throws
		// IllegalStateException.
		DeviceMode mode = getCurrentMode();
		// Audio and Bluetooth modes are handed to setMode here; SERIAL goes through stopSerial, which
		// also stops the serial port and the native libraries.
		if (mode == DeviceMode.AUDIO || mode == DeviceMode.BLUETOOTH_2 || mode == DeviceMode.BLUETOOTH_4)
			modeManager.setMode(getCurrentMode());
		else if (mode == DeviceMode.SERIAL)
			stopSerial();
		// A failed unregister is ignored so that volume restore and the release marker still
		// happen.
		try {this.context.unregisterReceiver(headsetReceiver);} catch (Exception e) {};
		((AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC,
			this.originalVolume, 0);
		// Cleared last: from here on, every call that checks release throws.
		headsetReceiver = null;
		if (SdkConfig.debugLog)
			SdkConfig.printDebugInfo();
	}
	
	/**
	 * Audio counts as ready only while a headset is plugged, while Bluetooth and serial count as
	 * ready as soon as their mode is set. NONE returns false.
	 */
	public final boolean isReady()
	{
		checkNotReleased();
		if (getCurrentMode() == DeviceMode.AUDIO)
			return headsetReceiver.headsetPlugged;
		return getCurrentMode() == DeviceMode.BLUETOOTH_2 || getCurrentMode() == DeviceMode.BLUETOOTH_4
				|| getCurrentMode() == DeviceMode.SERIAL;
	}
	
	/**
	 * Posts StartBluetoothTask and polls every 10 ms until bbposDevice is set; an interrupt is
	 * printed and polling goes on. It must not run on the handler's thread, because the posted
	 * task runs there. The mode must be BLUETOOTH_2 or BLUETOOTH_4, since only then does the task
	 * create the device.
	 */
	protected final void waitForDevice()
	{
		handler.post(new StartBluetoothTask(this));
		// Block until the handler thread has created the device core
		while (bbposDevice == null)
		{
			try
			{
				Thread.sleep(10L);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Accepted only when no transport is active; otherwise INVALID_FUNCTION_IN_CURRENT_MODE is
	 * posted.
	 */
	public final void connectBluetooth2(BluetoothDevice device, BluetoothSocket socket)
	{
		checkNotReleased();
		if (modeManager.getMode() == DeviceMode.NONE)
			bluetoothConnector.connect(device, socket);
		else
			postError(ErrorCode.INVALID_FUNCTION_IN_CURRENT_MODE);
	}
	
	/**
	 * Has no release or mode check. The startMode arguments are positional: socket, GATT, write
	 * characteristic, GATT callback, extra, parameters, serial input, serial output. Here only the
	 * LE slots are filled.
	 */
	protected final void connectBluetoothLe(BluetoothGatt gatt, BluetoothGattCharacteristic writeCharacteristic,
			BluetoothGattCallback callback, Object extra)
	{
		modeManager.startMode(DeviceMode.BLUETOOTH_4, null, gatt, writeCharacteristic, callback, extra, null, null,
				null);
	}
	
	/**
	 * If audio is already the mode, the call does nothing. Another active mode gives
	 * INVALID_FUNCTION_IN_CURRENT_MODE. Any exception from startMode becomes FAIL_TO_START_AUDIO.
	 */
	public final void startAudio(Hashtable parameters)
	{
		checkNotReleased();
		if (modeManager.getMode() == DeviceMode.NONE)
		{
			try
			{
				modeManager.startMode(DeviceMode.AUDIO, null, null, null, null, null, parameters, null, null);
			}
			catch (Exception e)
			{
				postError(ErrorCode.FAIL_TO_START_AUDIO);
			}
		}
		else if (modeManager.getMode() != DeviceMode.AUDIO)
			postError(ErrorCode.INVALID_FUNCTION_IN_CURRENT_MODE);
	}
	
	protected final void setBluetoothSocket(BluetoothSocket socket)
	{
		// Starts BLUETOOTH_2 with the socket in the first startMode slot and every other slot
		// null.
		modeManager.startMode(DeviceMode.BLUETOOTH_2, socket, null, null, null, null, null, null, null);
	}
	
	/**
	 * Like the post methods that follow, this only queues a task. The caller returns at once, and
	 * the listener is called later on the handler's thread, in posting order.
	 */
	protected final void postIntResult(int value)
	{
		handler.post(new PostIntResultTask(this, value));
	}
	
	public final void postProgress(int percentage, boolean isIndefinite)
	{
		handler.post(new PostProgressTask(this, percentage, isIndefinite));
	}
	
	protected final void postBatteryLevel(BatteryLevel level)
	{
		handler.post(new PostBatteryLevelTask(this, level));
	}
	
	protected final void postCheckCardMode(CheckCardOption option)
	{
		handler.post(new PostCheckCardModeTask(this, option));
	}
	
	protected final void postCardReadFailed(CardReadResult result, String info)
	{
		handler.post(new PostCardReadFailedTask(this, result, info));
	}
	
	protected final void postCardRead(CardReadResult result, Hashtable data)
	{
		handler.post(new PostCardReadTask(this, result, data));
	}
	
	protected final void postDeviceStatus(DeviceStatus status)
	{
		handler.post(new ResultCallbackTask(this, status));
	}

	/**
	 * running is cleared on the caller's thread before the listener hears of the error, so the
	 * flag is already false when the callback runs.
	 */
	protected final void postError(ErrorCode errorCode)
	{
		ModeManager.running = false;
		handler.post(new PostErrorTask(this, errorCode));
	}
	
	protected final void postPinEntryStatus(PinEntryStatus status, String event)
	{
		handler.post(new PostPinEntryStatusTask(this, status, event));
	}
	
	protected final void postPinResult(PinResult result, Hashtable data)
	{
		handler.post(new PostPinResultTask(this, result, data));
	}
	
	protected final void postPrintResult(PrintResult result)
	{
		handler.post(new PostPrintResultTask(this, result));
	}
	
	protected final void postEmvResult(EmvResult result)
	{
		handler.post(new PostEmvResultTask(this, result));
	}
	
	protected final void postDhDiString(DhEvent command, DiEvent event, String data)
	{
		handler.post(new PostDhDiStringTask(this, command, event, data));
	}
	
	protected final void postDhString(DhEvent command, String data)
	{
		handler.post(new PostDhStringTask(this, command, data));
	}
	
	protected final void postTlvResult(TlvResult result)
	{
		handler.post(new PostTlvResultTask(this, result));
	}
	
	protected final void postTlvError(TlvResult result, String error)
	{
		handler.post(new PostTlvErrorTask(this, result, error));
	}
	
	protected final void postDlResult(DlEvent command)
	{
		handler.post(new PostDlResultTask(this, command));
	}
	
	protected final void postDqResult(DqEvent command)
	{
		handler.post(new PostDqResultTask(this, command));
	}
	
	protected final void connectSerialStreams(InputStream serialInputStream, OutputStream serialOutputStream)
	{
		// Starts SERIAL with only the two stream slots filled.
		modeManager.startMode(DeviceMode.SERIAL, null, null, null, null, null, null,
				serialInputStream, serialOutputStream);
	}
	
	protected final void postMessage(String message)
	{
		handler.post(new PostMessageTask(this, message));
	}
	
	protected final void postDataReceived(Hashtable data)
	{
		handler.post(new PostDataReceivedTask(this, data));
	}
	
	protected final void postList(List list)
	{
		handler.post(new PostListTask(this, list));
	}
	
	protected final void postListBool(List responses, boolean flag)
	{
		handler.post(new PostListBoolTask(this, responses, flag));
	}
	
	protected final void postBooleanStatus(boolean result)
	{
		handler.post(new PostBooleanStatusTask(this, result));
	}

	protected final void postBooleanStatusWithMessage(boolean result, String description)
	{
		handler.post(new PostBooleanStatusWithMessageTask(this, result, description));
	}
	
	protected final void postBoolTable(boolean flag, Hashtable parameters)
	{
		handler.post(new PostBoolTableTask(this, flag, parameters));
	}
	
	/**
	 * Posts StartAudioTask with a fresh ready flag, then polls every 10 ms until audioDevice
	 * exists and the flag reports ready. Like waitForDevice, it must not be called on the
	 * handler's thread.
	 */
	protected final void sendBytesAndWait(byte[] data)
	{
		AudioReadyFlag readyFlag = new AudioReadyFlag(this);
		handler.post(new StartAudioTask(this, readyFlag, data));
		// Block until the audio device exists and reports ready
		while ((audioDevice == null) || !readyFlag.ready)
		{
			try
			{
				Thread.sleep(10L);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
		// An extra fixed 500 ms pause follows readiness before the caller goes on.
		try
		{
			Thread.sleep(500L);
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
	}
	
	protected final void postStringArray(String[] array)
	{
		handler.post(new PostStringArrayTask(this, array));
	}
	
	protected final Context getContext()
	{
		return this.context;
	}
	
	/**
	 * Like stopBluetoothLe, it checks no mode before stopping the classic link and handing
	 * BLUETOOTH_2 to setMode.
	 */
	public final void stopBluetooth2()
	{
		checkNotReleased();
		bluetoothConnector.stopClassic();
		modeManager.setMode(DeviceMode.BLUETOOTH_2);
	}
	
	protected final void postDisplayMessage(String message)
	{
		handler.post(new PostDisplayMessageTask(this, message));
	}
	
	protected final void postTlvData(Hashtable data)
	{
		handler.post(new PostTlvDataTask(this, data));
	}
	
	protected final void postStringArrayB(String[] array)
	{
		handler.post(new PostStringArrayBTask(this, array));
	}
	
	protected final void postCancelled(boolean userCancelled)
	{
		handler.post(new PostCancelledTask(this, userCancelled));
	}
	
	protected final void postCancelledWithMessage(boolean userCancelled, String description)
	{
		handler.post(new PostCancelledWithMessageTask(this, userCancelled, description));
	}
	
	protected final void postBoolTableB(boolean flag, Hashtable parameters)
	{
		handler.post(new PostBoolTableBTask(this, flag, parameters));
	}
	
	protected final void postCleanup()
	{
		// pending is cleared on the caller's thread before the cleanup task is queued.
		ModeManager.pending = false;
		handler.post(new PostCleanupTask(this));
	}
	
	protected final void postWarning(String warning)
	{
		handler.post(new PostWarningTask(this, warning));
	}
	
	protected final void postCTable(Hashtable parameters)
	{
		handler.post(new PostCTableTask(this, parameters));
	}
	
	protected final void postPowerChanged(boolean powerOn)
	{
		handler.post(new PostPowerChangedTask(this, powerOn));
	}
	
	protected final void postCBoolTable(boolean flag, Hashtable parameters)
	{
		handler.post(new PostCBoolTableTask(this, flag, parameters));
	}
	
	/**
	 * The shared device is disconnected and cleared only when it uses classic Bluetooth, so an LE
	 * device is left alone. The stop task is posted in either case.
	 */
	protected final void stopBluetooth2Device()
	{
		if (bbposDevice != null)
		{
			ConnectionType connectionType = bbposDevice.getConnectionType();
			if (connectionType == ConnectionType.BLUETOOTH_2)
			{
				bbposDevice.disconnectBluetooth2();
				bbposDevice = null;
			}
		}
		handler.post(new StopBluetooth2DeviceTask(this));
	}
	
	/**
	 * Same flow as startAudio, with no parameter table passed to startMode.
	 */
	public final void startAudioDevice()
	{
		checkNotReleased();
		if (modeManager.getMode() == DeviceMode.NONE)
		{
			try
			{
				modeManager.startMode(DeviceMode.AUDIO, null, null, null, null, null, null, null, null);
			}
			catch (Exception e)
			{
				postError(ErrorCode.FAIL_TO_START_AUDIO);
			}
		}
		else if (modeManager.getMode() != DeviceMode.AUDIO)
			postError(ErrorCode.INVALID_FUNCTION_IN_CURRENT_MODE);
	}
	
	protected final void postInfo(String info)
	{
		handler.post(new PostInfoTask(this, info));
	}
	
	protected final void postDTable(Hashtable parameters)
	{
		handler.post(new PostDTableTask(this, parameters));
	}
	
	protected final void postResponseMode(boolean on)
	{
		handler.post(new PostResponseModeTask(this, on));
	}
	
	protected final void postPendingCleared()
	{
		ModeManager.pending = false;
		handler.post(new PendingClearedTask(this));
	}
	
	/**
	 * In AUDIO mode the audio device, if any, is stopped, closed and cleared before
	 * setMode(AUDIO). NONE gives INVALID_FUNCTION_IN_CURRENT_MODE, and any other mode is ignored
	 * without a callback.
	 */
	public final void stopAudioDevice()
	{
		checkNotReleased();
		if (modeManager.getMode() == DeviceMode.AUDIO)
		{
			if (audioDevice != null)
			{
				audioDevice.stop();
				audioDevice.close();
				audioDevice = null;
			}
			modeManager.setMode(DeviceMode.AUDIO);
			if (SdkConfig.debugLog)
				SdkConfig.printDebugInfo();
		}
		else if (modeManager.getMode() == DeviceMode.NONE)
			postError(ErrorCode.INVALID_FUNCTION_IN_CURRENT_MODE);
	}
	
	public final void setPinKey(final String trackData)
	{
		checkNotReleased();
		modeManager.setPinKey(trackData);
	}
	
	protected final void postFailure(String description)
	{
		handler.post(new PostFailureTask(this, description));
	}
	
	protected final void postETable(Hashtable parameters)
	{
		handler.post(new PostETableTask(this, parameters));
	}
	
	protected final void postEBool(boolean flag)
	{
		handler.post(new PostEBoolTask(this, flag));
	}
	
	/**
	 * The LE counterpart of stopBluetooth2Device; only a BLUETOOTH_4 device is disconnected and
	 * cleared.
	 */
	protected final void stopBluetoothLeDevice()
	{
		if (bbposDevice != null)
		{
			ConnectionType connectionType = bbposDevice.getConnectionType();
			if (connectionType == ConnectionType.BLUETOOTH_4)
			{
				bbposDevice.disconnectBluetoothLe();
				bbposDevice = null;
			}
		}
		handler.post(new StopBluetoothLeDeviceTask(this));
	}
	
	protected final void postFString(String response)
	{
		handler.post(new PostFStringTask(this, response));
	}
	
	protected final void postFTable(Hashtable parameters)
	{
		handler.post(new PostFTableTask(this, parameters));
	}
	
	protected final void postFBool(boolean flag)
	{
		handler.post(new PostFBoolTask(this, flag));
	}
	
	protected final void postConnected()
	{
		handler.post(new PostConnectedTask(this));
	}
	
	protected final void postGString(String response)
	{
		handler.post(new PostGStringTask(this, response));
	}
	
	protected final void postGBool(boolean flag)
	{
		// Like postError, it clears running before queuing its result.
		ModeManager.running = false;
		handler.post(new PostGBoolTask(this, flag));
	}
	
	protected final void postFinished()
	{
		handler.post(new PostFinishedTask(this));
	}
	
	protected final void postHString(String response)
	{
		handler.post(new PostHStringTask(this, response));
	}
	
	/**
	 * With a direct device, checkCardMode must be a CheckCardOption, otherwise INPUT_INVALID is
	 * posted, including when the key is missing. The release check runs only on the modeManager
	 * path.
	 */
	public final void startCheckCard(Hashtable parameters)
	{
		if (bbposDevice != null)
		{
			Object checkCardModeObj = parameters.get("checkCardMode");
			if (checkCardModeObj instanceof CheckCardOption)
			{
				CheckCardOption checkCardMode = (CheckCardOption)checkCardModeObj;
				CardInputMode cardInputMode = null;
				if (checkCardMode != null)
				{
					// The EnumMapper entry for the option's ordinal chooses the input mode: 1
					// gives SWIPE and 4 gives SWIPE_OR_INSERT.
					switch (EnumMapper.checkCardModeIndices()[checkCardMode.ordinal()])
					{
					case 1:
						cardInputMode = CardInputMode.SWIPE;
						break;
					case 2:
						cardInputMode = CardInputMode.INSERT;
						break;
					case 3:
						cardInputMode = CardInputMode.TAP;
						break;
					case 4:
						cardInputMode = CardInputMode.SWIPE_OR_INSERT;
						break;
					}
				}
				// Replaces the value in the caller's own table, so after the call it holds a
				// CardInputMode and no longer the option.
				parameters.put("checkCardMode", cardInputMode);
				bbposDevice.startCheckCard(parameters);
			}
			else
				postError(ErrorCode.INPUT_INVALID);
		}
		else
		{
			checkNotReleased();
			modeManager.startCheckCard(parameters);
		}
	}
	
	/**
	 * The direct path needs a String under "data". A missing key, a failed cast or an exception
	 * from sendTlv each end in INPUT_INVALID, and a successful send returns before reaching it.
	 */
	public final void sendTlvData(Hashtable dataTlv)
	{
		if (bbposDevice != null)
		{
			if (dataTlv.containsKey("data"))
			{
				try
				{
					bbposDevice.sendTlv((String)dataTlv.get("data"));
					return;
				}
				catch (Exception e)
				{
				}
			}
			postError(ErrorCode.INPUT_INVALID);
		}
		else
		{
			checkNotReleased();
			modeManager.sendTlvData(dataTlv);
		}
	}
	
	protected final void postReady()
	{
		handler.post(new PostReadyTask(this));
	}
	
	protected final void postIString(String response)
	{
		handler.post(new PostIStringTask(this, response));
	}
	
	/**
	 * The direct device accepts no raw commands, so this posts CMD_NOT_SUPPORT, as do
	 * sendCommandString, sendHashCommand, stopEmv and stopDeviceFunction.
	 */
	public final void sendCommand(Hashtable parameters)
	{
		if (bbposDevice != null)
			postError(ErrorCode.CMD_NOT_SUPPORT);
		else
		{
			checkNotReleased();
			modeManager.sendCommand(parameters);
		}
	}
	
	protected final void postStop()
	{
		handler.post(new PostStopTask(this));
	}
	
	public final boolean startTransaction(Hashtable parameters)
	{
		if (bbposDevice != null)
		{
			String amount;
			String cashbackAmount;
			String currencyCode;
			com.bbpos.device.TransactionType transactionType = null;
			com.bbpos.device.CurrencyCharacter[] currencyCharacters;
			try
			{
				// Concatenation turns any value into text: a Double 12.5 becomes "12.5", and a
				// missing key becomes "null" without throwing.
				amount = "" + parameters.get("amount");
				cashbackAmount = "" + parameters.get("cashbackAmount");
				currencyCode = (String)parameters.get("currencyCode");
				TransactionType paramTransactionType = (TransactionType)parameters.get("transactionType");
				if (paramTransactionType != null)
				{
					// Table entries 1 to 7 map to GOODS through REFUND. An unmatched entry, or a
					// missing type, leaves transactionType null and passes it on.
					switch (EnumMapper.transactionTypeIndices()[paramTransactionType.ordinal()])
					{
					case 1:
						transactionType = com.bbpos.device.TransactionType.GOODS;
						break;
					case 2:
						transactionType = com.bbpos.device.TransactionType.SERVICES;
						break;
					case 3:
						transactionType = com.bbpos.device.TransactionType.CASHBACK;
						break;
					case 4:
						transactionType = com.bbpos.device.TransactionType.INQUIRY;
						break;
					case 5:
						transactionType = com.bbpos.device.TransactionType.TRANSFER;
						break;
					case 6:
						transactionType = com.bbpos.device.TransactionType.PAYMENT;
						break;
					case 7:
						transactionType = com.bbpos.device.TransactionType.REFUND;
						break;
					}
				}
				currencyCharacters = EnumMapper
						.toCurrencyCharacters((CurrencyChar[])parameters.get("currencyCharacters"));
			}
			catch (Exception e)
			{
				// A wrong type for currencyCode, transactionType or currencyCharacters, or any
				// failure in the conversion, is reported as INPUT_INVALID and gives false.
				postError(ErrorCode.INPUT_INVALID);
				return false;
			}
			return bbposDevice.startTransaction(amount, cashbackAmount, currencyCode, transactionType, currencyCharacters);
		}
		checkNotReleased();
		return modeManager.startTransaction(parameters);
	}
	
	protected final void postConnectionLost()
	{
		handler.post(new PostConnectionLostTask(this));
	}
	
	public final void sendPinData(String pinString)
	{
		if (bbposDevice != null)
			bbposDevice.sendPinData(pinString);
		else
		{
			checkNotReleased();
			modeManager.sendPinData(pinString);
		}
	}

	public final void startEmv(Hashtable parameters)
	{
		if (bbposDevice != null)
		{
			Object emvModeObj = parameters.get("emvOption");
			if (emvModeObj instanceof EmvOption)
			{
				EmvOption emvMode = (EmvOption)emvModeObj;
				TransactionStartMode transactionStartMode = null;
				if (emvMode != null)
				{
					// Entry 1 maps to START and entry 2 to START_WITH_FORCE_ONLINE; anything else
					// leaves the mode null.
					switch (EnumMapper.emvOptionIndices()[emvMode.ordinal()])
					{
					case 1:
						transactionStartMode = com.bbpos.device.TransactionStartMode.START;
						break;
					case 2:
						transactionStartMode = com.bbpos.device.TransactionStartMode.START_WITH_FORCE_ONLINE;
						break;
					}
				}
				// As in startCheckCard, the caller's table is rewritten to hold the device-side
				// value.
				parameters.put("emvOption", transactionStartMode);
				bbposDevice.startEmv(parameters);
			}
			else
				postError(ErrorCode.INPUT_INVALID);
		}
		else
		{
			checkNotReleased();
			modeManager.startEmv(parameters);
		}
	}
	
	protected final void postReset()
	{
		handler.post(new PostResetTask(this));
	}
	
	public final void sendCommandString(String command)
	{
		if (bbposDevice != null)
			postError(ErrorCode.CMD_NOT_SUPPORT);
		else
		{
			checkNotReleased();
			modeManager.sendCommandString(command);
		}
	}
	
	public final void sendHashCommand(Hashtable parameters)
	{
		if (bbposDevice != null)
			postError(ErrorCode.CMD_NOT_SUPPORT);
		else
		{
			checkNotReleased();
			modeManager.sendHashCommand(parameters);
		}
	}
	
	protected final void postReconnecting()
	{
		handler.post(new PostReconnectingTask(this));
	}
	
	public final void sendMString(final String message)
	{
		if (bbposDevice != null)
			bbposDevice.sendMessage(message);
		else
		{
			checkNotReleased();
			modeManager.sendMString(message);
		}
	}
	
	protected final void postPowerOff()
	{
		handler.post(new PostPowerOffTask(this));
	}
	
	protected final void postSleep()
	{
		handler.post(new PostSleepTask(this));
	}
	
	protected final void postWake()
	{
		handler.post(new PostWakeTask(this));
	}

	protected final void postFinish()
	{
		handler.post(new PostFinishTask(this));
	}

	/**
	 * Clears both ModeManager flags synchronously before queuing the reset, so any check made in
	 * the meantime sees them false.
	 */
	protected final void resetConnection()
	{
		ModeManager.running = false;
		ModeManager.pending = false;
		handler.post(new ResetConnectionTask(this));
	}

	/**
	 * Clears running at once. If an audio device existed and the mode is still AUDIO, it is
	 * closed, the mode is handed to setMode, and startAudioDevice tries to start it again; that
	 * call only starts audio if the mode is then NONE. The stop task is posted whether or not a
	 * device existed.
	 */
	protected final void stopAudioConnection()
	{
		ModeManager.running = false;
		if (audioDevice != null)
		{
			audioDevice.stop();
			audioDevice.close();
			audioDevice = null;
			if (getCurrentMode() == DeviceMode.AUDIO)
			{
				modeManager.setMode(DeviceMode.AUDIO);
				startAudioDevice();
			}
		}
		handler.post(new StopAudioConnectionTask(this));
	}

	/**
	 * This task and the next are built without the controller.
	 */
	protected final void postTEvent()
	{
		handler.post(new PostTEventTask());
	}

	protected final void postUEvent()
	{
		handler.post(new PostUEventTask());
	}

	public final void stopEmv()
	{
		if (bbposDevice != null)
			postError(ErrorCode.CMD_NOT_SUPPORT);
		else
		{
			checkNotReleased();
			modeManager.stopEmv();
		}
	}

	public final void stopDeviceFunction()
	{
		if (bbposDevice != null)
			postError(ErrorCode.CMD_NOT_SUPPORT);
		else
		{
			checkNotReleased();
			modeManager.stopDeviceFunction();
		}
	}

}
