package com.bbpos.controller;

import java.util.Hashtable;
import java.util.List;
import java.util.function.Consumer;

/**
 * The shape of every Post*Task: built with the controller and what to report, it hands that to
 * the controller's listener when the handler runs it. Each subclass below names one callback.
 */
abstract class ListenerTask implements Runnable
{
	private final DeviceController controller;
	private final Consumer<DeviceListener> call;

	ListenerTask(DeviceController controller, Consumer<DeviceListener> call)
	{
		this.controller = controller;
		this.call = call;
	}

	@Override
	public final void run()
	{
		call.accept(controller.listener);
	}
}

final class PostIntResultTask extends ListenerTask { PostIntResultTask(DeviceController c, int value) { super(c, l -> l.onIntResult(value)); } }
final class PostIntBoolResultTask extends ListenerTask { PostIntBoolResultTask(DeviceController c, int value, boolean result) { super(c, l -> l.onIntBoolResult(value, result)); } }
final class PostCoResultTask extends ListenerTask { PostCoResultTask(DeviceController c, BatteryLevel result) { super(c, l -> l.onCoResult(result)); } }
final class PostCheckCardModeTask extends ListenerTask { PostCheckCardModeTask(DeviceController c, CheckCardOption option) { super(c, l -> l.onCheckCardMode(option)); } }
final class PostStringEventTask extends ListenerTask { PostStringEventTask(DeviceController c, CardReadResult stringEventType, String value) { super(c, l -> l.onStringEvent(stringEventType, value)); } }
final class PostTableEventTask extends ListenerTask { PostTableEventTask(DeviceController c, CardReadResult stringEventType, Hashtable parameters) { super(c, l -> l.onTableEvent(stringEventType, parameters)); } }
final class PostErrorTask extends ListenerTask { PostErrorTask(DeviceController c, ErrorCode errorCode) { super(c, l -> l.onError(errorCode)); } }
final class PostDdStringTask extends ListenerTask { PostDdStringTask(DeviceController c, PinEntryStatus command, String response) { super(c, l -> l.onDdString(command, response)); } }
final class PostDeTableTask extends ListenerTask { PostDeTableTask(DeviceController c, PinResult command, Hashtable parameters) { super(c, l -> l.onDeTable(command, parameters)); } }
final class PostDfResultTask extends ListenerTask { PostDfResultTask(DeviceController c, PrintResult command) { super(c, l -> l.onDfResult(command)); } }
final class PostDgResultTask extends ListenerTask { PostDgResultTask(DeviceController c, EmvResult command) { super(c, l -> l.onDgResult(command)); } }
final class PostDhDiStringTask extends ListenerTask { PostDhDiStringTask(DeviceController c, DhEvent command, DiEvent event, String data) { super(c, l -> l.onDhDiString(command, event, data)); } }
final class PostDhStringTask extends ListenerTask { PostDhStringTask(DeviceController c, DhEvent command, String data) { super(c, l -> l.onDhString(command, data)); } }
final class PostDkResultTask extends ListenerTask { PostDkResultTask(DeviceController c, TlvResult command) { super(c, l -> l.onDkResult(command)); } }
final class PostDkStringTask extends ListenerTask { PostDkStringTask(DeviceController c, TlvResult command, String response) { super(c, l -> l.onDkString(command, response)); } }
final class PostDlResultTask extends ListenerTask { PostDlResultTask(DeviceController c, DlEvent command) { super(c, l -> l.onDlResult(command)); } }
final class PostDqResultTask extends ListenerTask { PostDqResultTask(DeviceController c, DqEvent command) { super(c, l -> l.onDqResult(command)); } }
final class PostStringTask extends ListenerTask { PostStringTask(DeviceController c, String response) { super(c, l -> l.onString(response)); } }
final class PostTableTask extends ListenerTask { PostTableTask(DeviceController c, Hashtable parameters) { super(c, l -> l.onTable(parameters)); } }
final class PostListTask extends ListenerTask { PostListTask(DeviceController c, List names) { super(c, l -> l.onList(names)); } }
final class PostListBoolTask extends ListenerTask { PostListBoolTask(DeviceController c, List responses, boolean hide) { super(c, l -> l.onListBool(responses, hide)); } }
final class PostBoolTask extends ListenerTask { PostBoolTask(DeviceController c, boolean isHidden) { super(c, l -> l.onBool(isHidden)); } }
final class PostBoolStringTask extends ListenerTask { PostBoolStringTask(DeviceController c, boolean hidden, String response) { super(c, l -> l.onBoolString(hidden, response)); } }
final class PostBoolTableTask extends ListenerTask { PostBoolTableTask(DeviceController c, boolean hidden, Hashtable parameters) { super(c, l -> l.onBoolTable(hidden, parameters)); } }
final class PostStringArrayTask extends ListenerTask { PostStringArrayTask(DeviceController c, String[] array) { super(c, l -> l.onStringArray(array)); } }
final class PostBStringTask extends ListenerTask { PostBStringTask(DeviceController c, String response) { super(c, l -> l.onBString(response)); } }
final class PostBTableTask extends ListenerTask { PostBTableTask(DeviceController c, Hashtable parameters) { super(c, l -> l.onBTable(parameters)); } }
final class PostStringArrayBTask extends ListenerTask { PostStringArrayBTask(DeviceController c, String[] array) { super(c, l -> l.onStringArrayB(array)); } }
final class PostBBoolTask extends ListenerTask { PostBBoolTask(DeviceController c, boolean isHidden) { super(c, l -> l.onBBool(isHidden)); } }
final class PostBoolStringBTask extends ListenerTask { PostBoolStringBTask(DeviceController c, boolean isHidden, String response) { super(c, l -> l.onBoolStringB(isHidden, response)); } }
final class PostBoolTableBTask extends ListenerTask { PostBoolTableBTask(DeviceController c, boolean isHidden, Hashtable parameters) { super(c, l -> l.onBoolTableB(isHidden, parameters)); } }
final class PostCleanupTask extends ListenerTask { PostCleanupTask(DeviceController c) { super(c, l -> l.onCleanup()); } }
final class PostCStringTask extends ListenerTask { PostCStringTask(DeviceController c, String response) { super(c, l -> l.onCString(response)); } }
final class PostCTableTask extends ListenerTask { PostCTableTask(DeviceController c, Hashtable parameters) { super(c, l -> l.onCTable(parameters)); } }
final class PostCBoolTask extends ListenerTask { PostCBoolTask(DeviceController c, boolean isHidden) { super(c, l -> l.onCBool(isHidden)); } }
final class PostCBoolTableTask extends ListenerTask { PostCBoolTableTask(DeviceController c, boolean isHidden, Hashtable parameters) { super(c, l -> l.onCBoolTable(isHidden, parameters)); } }
final class PostDStringTask extends ListenerTask { PostDStringTask(DeviceController c, String response) { super(c, l -> l.onDString(response)); } }
final class PostDTableTask extends ListenerTask { PostDTableTask(DeviceController c, Hashtable parameters) { super(c, l -> l.onDTable(parameters)); } }
final class PostDBoolTask extends ListenerTask { PostDBoolTask(DeviceController c, boolean isHidden) { super(c, l -> l.onDBool(isHidden)); } }
final class PendingClearedTask extends ListenerTask { PendingClearedTask(DeviceController c) { super(c, l -> l.onPendingCleared()); } }
final class PostEStringTask extends ListenerTask { PostEStringTask(DeviceController c, String response) { super(c, l -> l.onEString(response)); } }
final class PostETableTask extends ListenerTask { PostETableTask(DeviceController c, Hashtable parameters) { super(c, l -> l.onETable(parameters)); } }
final class PostEBoolTask extends ListenerTask { PostEBoolTask(DeviceController c, boolean isHidden) { super(c, l -> l.onEBool(isHidden)); } }
final class PostFStringTask extends ListenerTask { PostFStringTask(DeviceController c, String response) { super(c, l -> l.onFString(response)); } }
final class PostFTableTask extends ListenerTask { PostFTableTask(DeviceController c, Hashtable parameters) { super(c, l -> l.onFTable(parameters)); } }
final class PostFBoolTask extends ListenerTask { PostFBoolTask(DeviceController c, boolean isHidden) { super(c, l -> l.onFBool(isHidden)); } }
final class PostGEventTask extends ListenerTask { PostGEventTask(DeviceController c) { super(c, l -> l.onGEvent()); } }
final class PostGStringTask extends ListenerTask { PostGStringTask(DeviceController c, String response) { super(c, l -> l.onGString(response)); } }
final class PostGBoolTask extends ListenerTask { PostGBoolTask(DeviceController c, boolean isHidden) { super(c, l -> l.onGBool(isHidden)); } }
final class PostHEventTask extends ListenerTask { PostHEventTask(DeviceController c) { super(c, l -> l.onHEvent()); } }
final class PostHStringTask extends ListenerTask { PostHStringTask(DeviceController c, String response) { super(c, l -> l.onHString(response)); } }
final class PostIEventTask extends ListenerTask { PostIEventTask(DeviceController c) { super(c, l -> l.onIEvent()); } }
final class PostIStringTask extends ListenerTask { PostIStringTask(DeviceController c, String response) { super(c, l -> l.onIString(response)); } }
final class PostJEventTask extends ListenerTask { PostJEventTask(DeviceController c) { super(c, l -> l.onJEvent()); } }
final class PostKEventTask extends ListenerTask { PostKEventTask(DeviceController c) { super(c, l -> l.onKEvent()); } }
final class PostLEventTask extends ListenerTask { PostLEventTask(DeviceController c) { super(c, l -> l.onLEvent()); } }
final class PostMEventTask extends ListenerTask { PostMEventTask(DeviceController c) { super(c, l -> l.onMEvent()); } }
final class PostNEventTask extends ListenerTask { PostNEventTask(DeviceController c) { super(c, l -> l.onNEvent()); } }
final class PostOEventTask extends ListenerTask { PostOEventTask(DeviceController c) { super(c, l -> l.onOEvent()); } }
final class PostPEventTask extends ListenerTask { PostPEventTask(DeviceController c) { super(c, l -> l.onPEvent()); } }
final class PostQEventTask extends ListenerTask { PostQEventTask(DeviceController c) { super(c, l -> l.onQEvent()); } }
final class ResetConnectionTask extends ListenerTask { ResetConnectionTask(DeviceController c) { super(c, l -> l.onResetConnection()); } }
final class PostTEventTask extends ListenerTask { PostTEventTask() { super(SdkConfig.controller, l -> l.onTEvent()); } }
final class PostUEventTask extends ListenerTask { PostUEventTask() { super(SdkConfig.controller, l -> l.onUEvent()); } }
final class StopAudioConnectionTask extends ListenerTask { StopAudioConnectionTask(DeviceController c) { super(c, l -> l.onAudioConnectionStopped()); } }
final class StopBluetooth2DeviceTask extends ListenerTask { StopBluetooth2DeviceTask(DeviceController c) { super(c, l -> l.onBluetooth2DeviceStopped()); } }
final class StopBluetoothLeDeviceTask extends ListenerTask { StopBluetoothLeDeviceTask(DeviceController c) { super(c, l -> l.onBluetoothLeDeviceStopped()); } }
