/*
 * Builds the Runnable tasks that deliver one listener callback each. A subclass constructor
 * captures its arguments in a lambda that calls a single DeviceListener method. The final run
 * method applies that lambda to the listener the controller holds at the moment the task runs.
 * Nothing is called on the listener while the task is being built, so whoever runs the task
 * decides the thread; the DeviceListener docs put that on the thread that built the controller.
 * The only state involved is the controller's listener field, read anew on each run.
 */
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
	/**
	 * The controller whose listener field is read when the task runs. For the T and U event tasks
	 * this is SdkConfig.controller as it was at construction time.
	 */
	private final DeviceController controller;
	/**
	 * The callback to make, with its arguments already bound. It is invoked exactly once per run.
	 */
	private final Consumer<DeviceListener> call;

	/**
	 * Storing the controller rather than its listener delays the lookup until run time. A listener
	 * set or replaced after the task is built, but before it runs, is the one that gets called.
	 */
	ListenerTask(DeviceController controller, Consumer<DeviceListener> call)
	{
		this.controller = controller;
		this.call = call;
	}

	/**
	 * run is final, so a subclass can choose which callback to make but cannot change how the
	 * listener is found.
	 */
	@Override
	public final void run()
	{
		// The listener must be non-null when this runs. Every lambda calls a method directly on
		// the object it is given, so a null listener would throw NullPointerException on the
		// running thread.
		call.accept(controller.listener);
	}
}

/**
 * Each task below captures its arguments in the lambda when it is built. For example, new
 * PostIntResultTask(c, 5) later calls onIntResult(5) on c's listener at that time.
 */
final class PostIntResultTask extends ListenerTask { PostIntResultTask(DeviceController c, int value) { super(c, l -> l.onIntResult(value)); } }
final class PostProgressTask extends ListenerTask { PostProgressTask(DeviceController c, int percentage, boolean isIndefinite) { super(c, l -> l.onProgress(percentage, isIndefinite)); } }
final class PostBatteryLevelTask extends ListenerTask { PostBatteryLevelTask(DeviceController c, BatteryLevel level) { super(c, l -> l.onBatteryLevel(level)); } }
final class PostCheckCardModeTask extends ListenerTask { PostCheckCardModeTask(DeviceController c, CheckCardOption option) { super(c, l -> l.onCheckCardMode(option)); } }
final class PostCardReadFailedTask extends ListenerTask { PostCardReadFailedTask(DeviceController c, CardReadResult result, String info) { super(c, l -> l.onCardReadFailed(result, info)); } }
/**
 * The Hashtable is captured by reference and not copied. Entries added or removed between building
 * the task and running it are what the listener sees.
 */
final class PostCardReadTask extends ListenerTask { PostCardReadTask(DeviceController c, CardReadResult result, Hashtable data) { super(c, l -> l.onCardRead(result, data)); } }
final class PostErrorTask extends ListenerTask { PostErrorTask(DeviceController c, ErrorCode errorCode) { super(c, l -> l.onError(errorCode)); } }
final class PostPinEntryStatusTask extends ListenerTask { PostPinEntryStatusTask(DeviceController c, PinEntryStatus status, String event) { super(c, l -> l.onPinEntryStatus(status, event)); } }
final class PostPinResultTask extends ListenerTask { PostPinResultTask(DeviceController c, PinResult result, Hashtable data) { super(c, l -> l.onPinResult(result, data)); } }
final class PostPrintResultTask extends ListenerTask { PostPrintResultTask(DeviceController c, PrintResult result) { super(c, l -> l.onPrintResult(result)); } }
final class PostEmvResultTask extends ListenerTask { PostEmvResultTask(DeviceController c, EmvResult result) { super(c, l -> l.onEmvResult(result)); } }
/**
 * Both enum arguments can only be null, since DhEvent and DiEvent have no constants.
 */
final class PostDhDiStringTask extends ListenerTask { PostDhDiStringTask(DeviceController c, DhEvent command, DiEvent event, String data) { super(c, l -> l.onDhDiString(command, event, data)); } }
final class PostDhStringTask extends ListenerTask { PostDhStringTask(DeviceController c, DhEvent command, String data) { super(c, l -> l.onDhString(command, data)); } }
final class PostTlvResultTask extends ListenerTask { PostTlvResultTask(DeviceController c, TlvResult result) { super(c, l -> l.onTlvResult(result)); } }
final class PostTlvErrorTask extends ListenerTask { PostTlvErrorTask(DeviceController c, TlvResult result, String error) { super(c, l -> l.onTlvError(result, error)); } }
final class PostDlResultTask extends ListenerTask { PostDlResultTask(DeviceController c, DlEvent command) { super(c, l -> l.onDlResult(command)); } }
final class PostDqResultTask extends ListenerTask { PostDqResultTask(DeviceController c, DqEvent command) { super(c, l -> l.onDqResult(command)); } }
final class PostMessageTask extends ListenerTask { PostMessageTask(DeviceController c, String message) { super(c, l -> l.onMessage(message)); } }
final class PostDataReceivedTask extends ListenerTask { PostDataReceivedTask(DeviceController c, Hashtable data) { super(c, l -> l.onDataReceived(data)); } }
/**
 * The list is captured by reference, so later changes to it reach onList.
 */
final class PostListTask extends ListenerTask { PostListTask(DeviceController c, List list) { super(c, l -> l.onList(list)); } }
final class PostListBoolTask extends ListenerTask { PostListBoolTask(DeviceController c, List responses, boolean flag) { super(c, l -> l.onListBool(responses, flag)); } }
final class PostBooleanStatusTask extends ListenerTask { PostBooleanStatusTask(DeviceController c, boolean result) { super(c, l -> l.onBooleanStatus(result)); } }
final class PostBooleanStatusWithMessageTask extends ListenerTask { PostBooleanStatusWithMessageTask(DeviceController c, boolean result, String description) { super(c, l -> l.onBooleanStatusWithMessage(result, description)); } }
final class PostBoolTableTask extends ListenerTask { PostBoolTableTask(DeviceController c, boolean flag, Hashtable parameters) { super(c, l -> l.onBoolTable(flag, parameters)); } }
/**
 * The array reference is captured, not its contents; writes to the array before run shows up in
 * onStringArray.
 */
final class PostStringArrayTask extends ListenerTask { PostStringArrayTask(DeviceController c, String[] array) { super(c, l -> l.onStringArray(array)); } }
final class PostDisplayMessageTask extends ListenerTask { PostDisplayMessageTask(DeviceController c, String message) { super(c, l -> l.onDisplayMessage(message)); } }
final class PostTlvDataTask extends ListenerTask { PostTlvDataTask(DeviceController c, Hashtable data) { super(c, l -> l.onTlvData(data)); } }
final class PostStringArrayBTask extends ListenerTask { PostStringArrayBTask(DeviceController c, String[] array) { super(c, l -> l.onStringArrayB(array)); } }
final class PostCancelledTask extends ListenerTask { PostCancelledTask(DeviceController c, boolean userCancelled) { super(c, l -> l.onCancelled(userCancelled)); } }
final class PostCancelledWithMessageTask extends ListenerTask { PostCancelledWithMessageTask(DeviceController c, boolean userCancelled, String description) { super(c, l -> l.onCancelledWithMessage(userCancelled, description)); } }
final class PostBoolTableBTask extends ListenerTask { PostBoolTableBTask(DeviceController c, boolean flag, Hashtable parameters) { super(c, l -> l.onBoolTableB(flag, parameters)); } }
/**
 * A task with no payload binds only the callback; running it twice calls the listener twice.
 */
final class PostCleanupTask extends ListenerTask { PostCleanupTask(DeviceController c) { super(c, l -> l.onCleanup()); } }
final class PostWarningTask extends ListenerTask { PostWarningTask(DeviceController c, String warning) { super(c, l -> l.onWarning(warning)); } }
final class PostCTableTask extends ListenerTask { PostCTableTask(DeviceController c, Hashtable parameters) { super(c, l -> l.onCTable(parameters)); } }
final class PostPowerChangedTask extends ListenerTask { PostPowerChangedTask(DeviceController c, boolean powerOn) { super(c, l -> l.onPowerChanged(powerOn)); } }
final class PostCBoolTableTask extends ListenerTask { PostCBoolTableTask(DeviceController c, boolean flag, Hashtable parameters) { super(c, l -> l.onCBoolTable(flag, parameters)); } }
final class PostInfoTask extends ListenerTask { PostInfoTask(DeviceController c, String info) { super(c, l -> l.onInfo(info)); } }
final class PostDTableTask extends ListenerTask { PostDTableTask(DeviceController c, Hashtable parameters) { super(c, l -> l.onDTable(parameters)); } }
final class PostResponseModeTask extends ListenerTask { PostResponseModeTask(DeviceController c, boolean on) { super(c, l -> l.onResponseMode(on)); } }
/**
 * This task and ResetConnectionTask lack the Post prefix but work exactly like the rest.
 */
final class PendingClearedTask extends ListenerTask { PendingClearedTask(DeviceController c) { super(c, l -> l.onPendingCleared()); } }
final class PostFailureTask extends ListenerTask { PostFailureTask(DeviceController c, String description) { super(c, l -> l.onFailure(description)); } }
final class PostETableTask extends ListenerTask { PostETableTask(DeviceController c, Hashtable parameters) { super(c, l -> l.onETable(parameters)); } }
final class PostEBoolTask extends ListenerTask { PostEBoolTask(DeviceController c, boolean flag) { super(c, l -> l.onEBool(flag)); } }
final class PostFStringTask extends ListenerTask { PostFStringTask(DeviceController c, String response) { super(c, l -> l.onFString(response)); } }
final class PostFTableTask extends ListenerTask { PostFTableTask(DeviceController c, Hashtable parameters) { super(c, l -> l.onFTable(parameters)); } }
final class PostFBoolTask extends ListenerTask { PostFBoolTask(DeviceController c, boolean flag) { super(c, l -> l.onFBool(flag)); } }
/**
 * Reached from the device core's onConnected through BluetoothDeviceCallback and postConnected.
 */
final class PostConnectedTask extends ListenerTask { PostConnectedTask(DeviceController c) { super(c, l -> l.onConnected()); } }
final class PostGStringTask extends ListenerTask { PostGStringTask(DeviceController c, String response) { super(c, l -> l.onGString(response)); } }
final class PostGBoolTask extends ListenerTask { PostGBoolTask(DeviceController c, boolean flag) { super(c, l -> l.onGBool(flag)); } }
final class PostFinishedTask extends ListenerTask { PostFinishedTask(DeviceController c) { super(c, l -> l.onFinished()); } }
final class PostHStringTask extends ListenerTask { PostHStringTask(DeviceController c, String response) { super(c, l -> l.onHString(response)); } }
final class PostReadyTask extends ListenerTask { PostReadyTask(DeviceController c) { super(c, l -> l.onReady()); } }
final class PostIStringTask extends ListenerTask { PostIStringTask(DeviceController c, String response) { super(c, l -> l.onIString(response)); } }
final class PostStopTask extends ListenerTask { PostStopTask(DeviceController c) { super(c, l -> l.onStop()); } }
/**
 * Paired with the core's onConnectionLost, forwarded by BluetoothDeviceCallback through
 * postConnectionLost.
 */
final class PostConnectionLostTask extends ListenerTask { PostConnectionLostTask(DeviceController c) { super(c, l -> l.onConnectionLost()); } }
final class PostResetTask extends ListenerTask { PostResetTask(DeviceController c) { super(c, l -> l.onReset()); } }
final class PostReconnectingTask extends ListenerTask { PostReconnectingTask(DeviceController c) { super(c, l -> l.onReconnecting()); } }
final class PostPowerOffTask extends ListenerTask { PostPowerOffTask(DeviceController c) { super(c, l -> l.onPowerOff()); } }
final class PostSleepTask extends ListenerTask { PostSleepTask(DeviceController c) { super(c, l -> l.onSleep()); } }
final class PostWakeTask extends ListenerTask { PostWakeTask(DeviceController c) { super(c, l -> l.onWake()); } }
final class PostFinishTask extends ListenerTask { PostFinishTask(DeviceController c) { super(c, l -> l.onFinish()); } }
final class ResetConnectionTask extends ListenerTask { ResetConnectionTask(DeviceController c) { super(c, l -> l.onResetConnection()); } }
/**
 * This task and the next take no controller argument and read SdkConfig.controller when they are
 * built. That field must already be set at that point, because run dereferences it; a controller
 * assigned later is not seen by tasks built earlier.
 */
final class PostTEventTask extends ListenerTask { PostTEventTask() { super(SdkConfig.controller, l -> l.onTEvent()); } }
final class PostUEventTask extends ListenerTask { PostUEventTask() { super(SdkConfig.controller, l -> l.onUEvent()); } }
/**
 * These three tasks report that a link was stopped, and the names of their callbacks reverse the
 * task names. StopAudioConnectionTask maps to onAudioConnectionStopped, and the two Bluetooth
 * tasks map to the matching Bluetooth2 and BluetoothLe callbacks.
 */
final class StopAudioConnectionTask extends ListenerTask { StopAudioConnectionTask(DeviceController c) { super(c, l -> l.onAudioConnectionStopped()); } }
final class StopBluetooth2DeviceTask extends ListenerTask { StopBluetooth2DeviceTask(DeviceController c) { super(c, l -> l.onBluetooth2DeviceStopped()); } }
/**
 * This callback comes from the BLE tear-down path; ModeManager.setMode calls stopBluetoothLeDevice
 * on the controller when it leaves BLUETOOTH_4.
 */
final class StopBluetoothLeDeviceTask extends ListenerTask { StopBluetoothLeDeviceTask(DeviceController c) { super(c, l -> l.onBluetoothLeDeviceStopped()); } }
