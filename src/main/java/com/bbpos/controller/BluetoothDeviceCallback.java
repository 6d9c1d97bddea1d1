package com.bbpos.controller;

import com.bbpos.device.BatteryLevel;
import com.bbpos.device.CardInputMode;
import com.bbpos.device.CardReadResult;
import com.bbpos.device.DeviceListenerAdapter;
import com.bbpos.device.DeviceStatus;
import com.bbpos.device.EmvResult;
import com.bbpos.device.PinEntryStatus;
import com.bbpos.device.PinResult;
import com.bbpos.device.PrintResult;
import com.bbpos.device.TlvResult;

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
	@Override public void onBatteryLevel(BatteryLevel level) { c.postCoResult(map(ResultCode.class, level)); }
	@Override public void onCardInputModeChanged(CardInputMode mode) { c.postCheckCardMode(map(CheckCardOption.class, mode)); }
	@Override public void onCardReadFailed(CardReadResult result, String info) { c.postStringEvent(map(StringEventType.class, result), info); }
	@Override public void onCardRead(CardReadResult result, Hashtable data) { c.postTableEvent(map(StringEventType.class, result), data); }
	@Override public void onDeviceStatus(DeviceStatus status) { c.postCtResult(map(CtResult.class, status)); }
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
	@Override public void onPinEntryStatus(PinEntryStatus status, String event) { c.postDdString(map(DdEvent.class, status), event); }
	@Override public void onPinResult(PinResult result, Hashtable data) { c.postDeTable(map(DeEvent.class, result), data); }
	@Override public void onPrintResult(PrintResult result) { c.postDfResult(map(DfEvent.class, result)); }
	@Override public void onTlvResult(TlvResult result) { c.postDkResult(map(DkEvent.class, result)); }
	@Override public void onTlvError(TlvResult result, String error) { c.postDkString(map(DkEvent.class, result), error); }
	@Override public void onEmvResult(EmvResult result) { c.postDgResult(map(DgEvent.class, result)); }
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
