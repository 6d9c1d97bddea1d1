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
	private final DeviceController c;

	BluetoothDeviceCallback(DeviceController controller)
	{
		c = controller;
	}

	@Override public void onProgress(int percentage, boolean isIndefinite) { c.postIntBoolResult(percentage, isIndefinite); }
	@Override public void onBatteryLevel(com.bbpos.device.BatteryLevel level) { c.postCoResult(map(BatteryLevel.class, level)); }
	@Override public void onCardInputModeChanged(CardInputMode mode) { c.postCheckCardMode(map(CheckCardOption.class, mode)); }
	@Override public void onCardReadFailed(com.bbpos.device.CardReadResult result, String info) { c.postStringEvent(map(CardReadResult.class, result), info); }
	@Override public void onCardRead(com.bbpos.device.CardReadResult result, Hashtable data) { c.postTableEvent(map(CardReadResult.class, result), data); }
	@Override public void onDeviceStatus(com.bbpos.device.DeviceStatus status) { c.postCtResult(map(DeviceStatus.class, status)); }
	@Override public void onError(com.bbpos.device.ErrorCode code)
	{
		c.postError(map(ErrorCode.class, code));
		// A classic socket that did not connect leaves a dead core: it is dropped and the mode left.
		if (code == com.bbpos.device.ErrorCode.FAIL_TO_START_BTV2)
		{
			DeviceController.bbposDevice = null;
			c.modeManager.setMode(DeviceMode.BLUETOOTH_2);
		}
	}
	@Override public void onPinEntryStatus(com.bbpos.device.PinEntryStatus status, String event) { c.postDdString(map(PinEntryStatus.class, status), event); }
	@Override public void onPinResult(com.bbpos.device.PinResult result, Hashtable data) { c.postDeTable(map(PinResult.class, result), data); }
	@Override public void onPrintResult(com.bbpos.device.PrintResult result) { c.postDfResult(map(PrintResult.class, result)); }
	@Override public void onTlvResult(com.bbpos.device.TlvResult result) { c.postDkResult(map(TlvResult.class, result)); }
	@Override public void onTlvError(com.bbpos.device.TlvResult result, String error) { c.postDkString(map(TlvResult.class, result), error); }
	@Override public void onEmvResult(com.bbpos.device.EmvResult result) { c.postDgResult(map(EmvResult.class, result)); }
	@Override public void onMessage(String message) { c.postString(message); }
	@Override public void onDisplayMessage(String message) { c.postBString(message); }
	@Override public void onWarning(String warning) { c.postCString(warning); }
	@Override public void onInfo(String info) { c.postDString(info); }
	@Override public void onFailure(String description) { c.postEString(description); }
	@Override public void onListResult(ArrayList list) { c.postList(list); }
	@Override public void onDataReceived(Hashtable data) { c.postTable(data); }
	@Override public void onTlvData(Hashtable data) { c.postBTable(data); }
	@Override public void onBooleanStatus(boolean result) { c.postBool(result); }
	@Override public void onCancelled(boolean userCancelled) { c.postBBool(userCancelled); }
	@Override public void onPowerChanged(boolean powerOn) { c.postCBool(powerOn); }
	@Override public void onResponseMode(boolean on) { c.postDBool(on); }
	@Override public void onBooleanStatusWithMessage(boolean result, String description) { c.postBoolString(result, description); }
	@Override public void onCancelledWithMessage(boolean userCancelled, String description) { c.postBoolStringB(userCancelled, description); }
	@Override public void onConnected() { c.postGEvent(); }
	@Override public void onFinished() { c.postHEvent(); }
	@Override public void onReady() { c.postIEvent(); }
	@Override public void onStop() { c.postJEvent(); }
	@Override public void onConnectionLost() { c.postKEvent(); }
	@Override public void onReset() { c.postLEvent(); }
	@Override public void onReconnecting() { c.postMEvent(); }
	@Override public void onPowerOff() { c.postNEvent(); }
	@Override public void onSleep() { c.postOEvent(); }
	@Override public void onWake() { c.postPEvent(); }
	@Override public void onFinish() { c.postQEvent(); }
}
