package com.bbpos.controller;

import java.util.Hashtable;
import java.util.List;

/**
 * What a DeviceController reports. Every callback runs on the thread that built the controller,
 * one per Post*Task (named after it); each does nothing unless overridden.
 */
public interface DeviceListener
{
	default void onCtResult(DeviceStatus result) {}
	default void onIntResult(int value) {}
	default void onIntBoolResult(int value, boolean result) {}
	default void onCoResult(BatteryLevel result) {}
	default void onCheckCardMode(CheckCardOption option) {}
	default void onStringEvent(CardReadResult stringEventType, String value) {}
	default void onTableEvent(CardReadResult stringEventType, Hashtable parameters) {}
	default void onError(ErrorCode errorCode) {}
	default void onDdString(PinEntryStatus command, String response) {}
	default void onDeTable(PinResult command, Hashtable parameters) {}
	default void onDfResult(PrintResult command) {}
	default void onDgResult(EmvResult command) {}
	default void onDhDiString(DhEvent command, DiEvent event, String data) {}
	default void onDhString(DhEvent command, String data) {}
	default void onDkResult(TlvResult command) {}
	default void onDkString(TlvResult command, String response) {}
	default void onDlResult(DlEvent command) {}
	default void onDqResult(DqEvent command) {}
	default void onString(String response) {}
	default void onTable(Hashtable parameters) {}
	default void onList(List names) {}
	default void onListBool(List responses, boolean hide) {}
	default void onBool(boolean isHidden) {}
	default void onBoolString(boolean hidden, String response) {}
	default void onBoolTable(boolean hidden, Hashtable parameters) {}
	default void onStringArray(String[] array) {}
	default void onBString(String response) {}
	default void onBTable(Hashtable parameters) {}
	default void onStringArrayB(String[] array) {}
	default void onBBool(boolean isHidden) {}
	default void onBoolStringB(boolean isHidden, String response) {}
	default void onBoolTableB(boolean isHidden, Hashtable parameters) {}
	default void onCleanup() {}
	default void onCString(String response) {}
	default void onCTable(Hashtable parameters) {}
	default void onCBool(boolean isHidden) {}
	default void onCBoolTable(boolean isHidden, Hashtable parameters) {}
	default void onDString(String response) {}
	default void onDTable(Hashtable parameters) {}
	default void onDBool(boolean isHidden) {}
	default void onPendingCleared() {}
	default void onEString(String response) {}
	default void onETable(Hashtable parameters) {}
	default void onEBool(boolean isHidden) {}
	default void onFString(String response) {}
	default void onFTable(Hashtable parameters) {}
	default void onFBool(boolean isHidden) {}
	default void onGEvent() {}
	default void onGString(String response) {}
	default void onGBool(boolean isHidden) {}
	default void onHEvent() {}
	default void onHString(String response) {}
	default void onIEvent() {}
	default void onIString(String response) {}
	default void onJEvent() {}
	default void onKEvent() {}
	default void onLEvent() {}
	default void onMEvent() {}
	default void onNEvent() {}
	default void onOEvent() {}
	default void onPEvent() {}
	default void onQEvent() {}
	default void onResetConnection() {}
	default void onTEvent() {}
	default void onUEvent() {}
	default void onAudioConnectionStopped() {}
	default void onBluetooth2DeviceStopped() {}
	default void onBluetoothLeDeviceStopped() {}
}
