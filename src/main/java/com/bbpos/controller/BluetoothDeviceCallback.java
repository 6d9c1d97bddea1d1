/*
 * Forwards each event of the device core's listener to the DeviceController post method of the
 * same meaning. Every device-layer enum argument goes through EnumMapper.map, which converts it by
 * constant name; tables, lists and strings pass through unchanged. The class keeps no state
 * besides the controller, so ModeManager can make a fresh instance for each serial core and for
 * each parsed audio response, and all instances behave the same. onError is the only method that
 * does more than forward: one error code also changes the shared core reference and the mode.
 */
package com.bbpos.controller;

import com.bbpos.device.CardInputMode;
import com.bbpos.device.DeviceListenerAdapter;

import java.util.ArrayList;
import java.util.Hashtable;

import static com.bbpos.controller.EnumMapper.map;

/**
 * Hands what the device core reports to the controller's post methods, each enum turned into the
 * controller's one of the same name.
 */
final class BluetoothDeviceCallback implements DeviceListenerAdapter
{
	/**
	 * The controller that every event is forwarded to; it is fixed at construction.
	 */
	private final DeviceController c;

	BluetoothDeviceCallback(DeviceController controller)
	{
		c = controller;
	}

	@Override public void onProgress(int percentage, boolean isIndefinite) { c.postProgress(percentage, isIndefinite); }
	/**
	 * The level is converted by name through Enum.valueOf, so a device LOW becomes the
	 * controller's LOW. A null level stays null. A device constant with no same-named constant
	 * here throws IllegalArgumentException inside this callback.
	 */
	@Override public void onBatteryLevel(com.bbpos.device.BatteryLevel level) { c.postBatteryLevel(map(BatteryLevel.class, level)); }
	/**
	 * The device's CardInputMode and the controller's CheckCardOption share the names SWIPE,
	 * INSERT, TAP and SWIPE_OR_INSERT. That is why the name mapping can join two enums with
	 * different type names.
	 */
	@Override public void onCardInputModeChanged(CardInputMode mode) { c.postCheckCardMode(map(CheckCardOption.class, mode)); }
	@Override public void onCardReadFailed(com.bbpos.device.CardReadResult result, String info) { c.postCardReadFailed(map(CardReadResult.class, result), info); }
	@Override public void onCardRead(com.bbpos.device.CardReadResult result, Hashtable data) { c.postCardRead(map(CardReadResult.class, result), data); }
	@Override public void onDeviceStatus(com.bbpos.device.DeviceStatus status) { c.postDeviceStatus(map(DeviceStatus.class, status)); }
	@Override public void onError(com.bbpos.device.ErrorCode code)
	{
		// The error is posted before any state changes, so the listener hears it even when the
		// steps below tear the link down.
		c.postError(map(ErrorCode.class, code));
		// A classic socket that did not connect leaves a dead core: it is dropped and the mode left.
		if (code == com.bbpos.device.ErrorCode.FAIL_TO_START_BTV2)
		{
			// Clearing the static reference has wider effects. BluetoothGattCallback then forwards
			// no notifications, and BluetoothConnector.stopClassic again closes a socket it still
			// holds, because that method checks this same field.
			DeviceController.bbposDevice = null;
			// setMode acts only when the current mode is BLUETOOTH_2; in any other mode this call
			// does nothing. When it does act, the mode becomes NONE, which also ends the wait
			// loops that ModeManager.send started for that mode.
			c.modeManager.setMode(DeviceMode.BLUETOOTH_2);
		}
	}
	@Override public void onPinEntryStatus(com.bbpos.device.PinEntryStatus status, String event) { c.postPinEntryStatus(map(PinEntryStatus.class, status), event); }
	@Override public void onPinResult(com.bbpos.device.PinResult result, Hashtable data) { c.postPinResult(map(PinResult.class, result), data); }
	@Override public void onPrintResult(com.bbpos.device.PrintResult result) { c.postPrintResult(map(PrintResult.class, result)); }
	@Override public void onTlvResult(com.bbpos.device.TlvResult result) { c.postTlvResult(map(TlvResult.class, result)); }
	@Override public void onTlvError(com.bbpos.device.TlvResult result, String error) { c.postTlvError(map(TlvResult.class, result), error); }
	@Override public void onEmvResult(com.bbpos.device.EmvResult result) { c.postEmvResult(map(EmvResult.class, result)); }
	@Override public void onMessage(String message) { c.postMessage(message); }
	@Override public void onDisplayMessage(String message) { c.postDisplayMessage(message); }
	@Override public void onWarning(String warning) { c.postWarning(warning); }
	@Override public void onInfo(String info) { c.postInfo(info); }
	@Override public void onFailure(String description) { c.postFailure(description); }
	@Override public void onListResult(ArrayList list) { c.postList(list); }
	@Override public void onDataReceived(Hashtable data) { c.postDataReceived(data); }
	@Override public void onTlvData(Hashtable data) { c.postTlvData(data); }
	@Override public void onBooleanStatus(boolean result) { c.postBooleanStatus(result); }
	@Override public void onCancelled(boolean userCancelled) { c.postCancelled(userCancelled); }
	@Override public void onPowerChanged(boolean powerOn) { c.postPowerChanged(powerOn); }
	@Override public void onResponseMode(boolean on) { c.postResponseMode(on); }
	@Override public void onBooleanStatusWithMessage(boolean result, String description) { c.postBooleanStatusWithMessage(result, description); }
	@Override public void onCancelledWithMessage(boolean userCancelled, String description) { c.postCancelledWithMessage(userCancelled, description); }
	@Override public void onConnected() { c.postConnected(); }
	@Override public void onFinished() { c.postFinished(); }
	@Override public void onReady() { c.postReady(); }
	@Override public void onStop() { c.postStop(); }
	@Override public void onConnectionLost() { c.postConnectionLost(); }
	@Override public void onReset() { c.postReset(); }
	@Override public void onReconnecting() { c.postReconnecting(); }
	@Override public void onPowerOff() { c.postPowerOff(); }
	@Override public void onSleep() { c.postSleep(); }
	@Override public void onWake() { c.postWake(); }
	@Override public void onFinish() { c.postFinish(); }
}
