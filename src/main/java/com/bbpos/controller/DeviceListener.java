/*
 * Declares the controller's listener interface. Every method is a default no-op, so an
 * implementation overrides only the events it cares about. Because the interface has no abstract
 * method, it cannot be written as a lambda; use an anonymous or named class instead. Enum
 * arguments arrive as this package's types, already converted by name from the device layer.
 */
package com.bbpos.controller;

import java.util.Hashtable;
import java.util.List;

/**
 * What a DeviceController reports. Every callback runs on the thread that built the controller,
 * one per Post*Task (named after it); each does nothing unless overridden.
 */
public interface DeviceListener
{
	/**
	 * Fed from the device core through BluetoothDeviceCallback.onDeviceStatus, with READY or BUSY
	 * mapped by name.
	 */
	default void onDeviceStatus(DeviceStatus status) {}
	default void onIntResult(int value) {}
	default void onProgress(int percentage, boolean isIndefinite) {}
	default void onBatteryLevel(BatteryLevel level) {}
	default void onCheckCardMode(CheckCardOption option) {}
	default void onCardReadFailed(CardReadResult result, String info) {}
	default void onCardRead(CardReadResult result, Hashtable data) {}
	/**
	 * Two kinds of codes arrive here. Some come from the device core, mapped by name. Others come
	 * from ModeManager's own checks through the same postError, for example DEVICE_BUSY while an
	 * audio command is still unanswered, or COMM_LINK_UNINITIALIZED when no mode is set.
	 */
	default void onError(ErrorCode errorCode) {}
	default void onPinEntryStatus(PinEntryStatus status, String event) {}
	default void onPinResult(PinResult result, Hashtable data) {}
	default void onPrintResult(PrintResult result) {}
	default void onEmvResult(EmvResult result) {}
	/**
	 * DhEvent and DiEvent declare no constants, so both enum arguments can only be null; any
	 * content is in data.
	 */
	default void onDhDiString(DhEvent command, DiEvent event, String data) {}
	default void onDhString(DhEvent command, String data) {}
	default void onTlvResult(TlvResult result) {}
	default void onTlvError(TlvResult result, String error) {}
	default void onDlResult(DlEvent command) {}
	/**
	 * DqEvent has no constants, so command can only be null.
	 */
	default void onDqResult(DqEvent command) {}
	default void onMessage(String message) {}
	default void onDataReceived(Hashtable data) {}
	/**
	 * The core's ArrayList reaches this callback through BluetoothDeviceCallback.onListResult and
	 * postList.
	 */
	default void onList(List list) {}
	default void onListBool(List responses, boolean flag) {}
	default void onBooleanStatus(boolean result) {}
	default void onBooleanStatusWithMessage(boolean result, String description) {}
	default void onBoolTable(boolean flag, Hashtable parameters) {}
	default void onStringArray(String[] array) {}
	default void onDisplayMessage(String message) {}
	default void onTlvData(Hashtable data) {}
	default void onStringArrayB(String[] array) {}
	default void onCancelled(boolean userCancelled) {}
	default void onCancelledWithMessage(boolean userCancelled, String description) {}
	default void onBoolTableB(boolean flag, Hashtable parameters) {}
	default void onCleanup() {}
	default void onWarning(String warning) {}
	default void onCTable(Hashtable parameters) {}
	default void onPowerChanged(boolean powerOn) {}
	default void onCBoolTable(boolean flag, Hashtable parameters) {}
	default void onInfo(String info) {}
	default void onDTable(Hashtable parameters) {}
	default void onResponseMode(boolean on) {}
	default void onPendingCleared() {}
	default void onFailure(String description) {}
	default void onETable(Hashtable parameters) {}
	default void onEBool(boolean flag) {}
	default void onFString(String response) {}
	default void onFTable(Hashtable parameters) {}
	default void onFBool(boolean flag) {}
	default void onConnected() {}
	default void onGString(String response) {}
	default void onGBool(boolean flag) {}
	default void onFinished() {}
	default void onHString(String response) {}
	default void onReady() {}
	default void onIString(String response) {}
	default void onStop() {}
	default void onConnectionLost() {}
	default void onReset() {}
	default void onReconnecting() {}
	default void onPowerOff() {}
	default void onSleep() {}
	default void onWake() {}
	default void onFinish() {}
	default void onResetConnection() {}
	default void onTEvent() {}
	default void onUEvent() {}
	/**
	 * These three stop events come from tasks named Stop*Task rather than Post*Task; they have the
	 * same shape as the other tasks.
	 */
	default void onAudioConnectionStopped() {}
	default void onBluetooth2DeviceStopped() {}
	default void onBluetoothLeDeviceStopped() {}
}
