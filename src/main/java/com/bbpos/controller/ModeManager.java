package com.bbpos.controller;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothSocket;

import com.bbpos.device.BbposDeviceCore;
import com.bbpos.device.CardInputMode;
import com.bbpos.device.Command;
import com.bbpos.device.HexUtil;
import com.bbpos.device.Response;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;

/**
 * Holds the controller's mode. setMode(m) leaves m: when m is the current mode its link is torn
 * down and the mode becomes NONE; otherwise nothing happens. Calls that reach it without a device
 * core: in NONE they fail with COMM_LINK_UNINITIALIZED; in a Bluetooth mode a worker waits for the
 * core and calls the controller again; in AUDIO the command goes out through the audio device and
 * its answer comes back through the post methods.
 */
final class ModeManager
{
	/** A command is out on the audio link and not yet answered. */
	static volatile boolean running;
	/** The reader waits for follow-up input. */
	static volatile boolean pending;
	private final DeviceController controller;
	private volatile DeviceMode mode = DeviceMode.NONE;

	ModeManager(DeviceController controller)
	{
		this.controller = controller;
	}

	DeviceMode getMode()
	{
		return mode;
	}

	void startMode(DeviceMode newMode, BluetoothSocket socket, BluetoothGatt gatt,
			BluetoothGattCharacteristic characteristic, BluetoothGattCallback callback, Object extra,
			Hashtable parameters, InputStream in, OutputStream out)
	{
		if (parameters != null && parameters.containsKey("extra"))
			SdkConfig.extraParam = (String) parameters.get("extra");
		if (newMode == DeviceMode.SERIAL)
		{
			BbposDeviceCore core = BbposDeviceCore.create(controller.context, new BluetoothDeviceCallback(controller));
			core.connectSerial(in, out);
			DeviceController.bbposDevice = core;
		}
		mode = newMode;
		if (newMode == DeviceMode.BLUETOOTH_2 || newMode == DeviceMode.BLUETOOTH_4)
		{
			BbposDeviceCore.useLink(socket, gatt, characteristic);
			worker(controller::waitForDevice);
		}
	}

	void setMode(DeviceMode left)
	{
		if (mode != left)
			return;
		mode = DeviceMode.NONE;
		running = false;
		if (left == DeviceMode.BLUETOOTH_2)
			controller.stopBluetooth2Device();
		else if (left == DeviceMode.BLUETOOTH_4)
			controller.stopBluetoothLeDevice();
		else if (left == DeviceMode.SERIAL && DeviceController.bbposDevice != null)
		{
			DeviceController.bbposDevice.disconnectSerial();
			DeviceController.bbposDevice = null;
		}
	}

	void setPinKey(String trackData)
	{
		send(Command.PIN_KEY, bytes(trackData), () -> controller.setPinKey(trackData));
	}

	void startCheckCard(Hashtable parameters)
	{
		send(Command.CHECK_CARD, () -> new byte[] {(byte) EnumMapper.map(CardInputMode.class,
				(CheckCardOption) parameters.get("checkCardMode")).ordinal()}, () -> controller.startCheckCard(parameters));
	}

	void sendTlvData(Hashtable parameters)
	{
		send(Command.TLV, () -> HexUtil.toBytes((String) parameters.get("data")), () -> controller.sendTlvData(parameters));
	}

	/** The table holds the command code under "command" and its data in hex under "data". */
	void sendCommand(Hashtable parameters)
	{
		Object code = parameters.get("command");
		if (!(code instanceof Integer))
		{
			controller.postError(ErrorCode.INPUT_INVALID);
			return;
		}
		send((Integer) code, () -> HexUtil.toBytes(parameters.containsKey("data") ? (String) parameters.get("data") : ""),
				() -> controller.sendCommand(parameters));
	}

	boolean startTransaction(Hashtable parameters)
	{
		return send(Command.TRANSACTION, () -> Command.table(parameters), () -> controller.startTransaction(parameters));
	}

	void sendPinData(String pin)
	{
		send(Command.PIN, bytes(pin), () -> controller.sendPinData(pin));
	}

	void startEmv(Hashtable parameters)
	{
		send(Command.EMV, () -> new byte[] {(byte) ((EmvOption) parameters.get("emvOption")).ordinal()},
				() -> controller.startEmv(parameters));
	}

	/** The string is the command in hex: its code, then its data. */
	void sendCommandString(String command)
	{
		byte[] raw;
		try
		{
			raw = HexUtil.toBytes(command);
		}
		catch (RuntimeException e)
		{
			raw = new byte[0];
		}
		if (raw.length == 0)
		{
			controller.postError(ErrorCode.INPUT_INVALID);
			return;
		}
		byte[] data = java.util.Arrays.copyOfRange(raw, 1, raw.length);
		send(raw[0] & 255, data, () -> controller.sendCommandString(command));
	}

	void sendHashCommand(Hashtable parameters)
	{
		sendCommand(parameters);
	}

	void sendMString(String message)
	{
		send(Command.MESSAGE, bytes(message), () -> controller.sendMString(message));
	}

	void stopEmv()
	{
		send(Command.ABORT, new byte[] {Command.EMV}, controller::stopEmv);
	}

	void stopDeviceFunction()
	{
		send(Command.ABORT, new byte[0], controller::stopDeviceFunction);
	}

	/** An answer from the audio device. */
	void onAudioData(byte[] data)
	{
		Response response = Response.parse(data);
		if (response == null)
		{
			controller.postError(ErrorCode.CRC_ERROR);
			return;
		}
		running = false;
		response.deliverTo(new BluetoothDeviceCallback(controller));
	}

	private interface Data
	{
		byte[] get() throws Exception;
	}

	private boolean send(int code, byte[] data, Runnable again)
	{
		return send(code, () -> data, again);
	}

	private boolean send(int code, Data data, Runnable again)
	{
		DeviceMode current = mode;
		if (current == DeviceMode.NONE)
		{
			controller.postError(ErrorCode.COMM_LINK_UNINITIALIZED);
			return false;
		}
		if (current != DeviceMode.AUDIO)
		{
			if (DeviceController.bbposDevice != null || current == DeviceMode.SERIAL)
			{
				controller.postError(ErrorCode.CMD_NOT_SUPPORT);
				return false;
			}
			// Bluetooth before startMode's worker has its core: wait for it (asking for another core
			// would connect the link twice), then the controller takes the core path.
			worker(() -> {
				while (DeviceController.bbposDevice == null && mode == current)
					sleep();
				again.run();
			});
			return true;
		}
		if (running)
		{
			controller.postError(ErrorCode.DEVICE_BUSY);
			return false;
		}
		byte[] frame;
		try
		{
			frame = new Command(code, data.get()).toBytes();
		}
		catch (Exception e)
		{
			controller.postError(ErrorCode.INPUT_INVALID);
			return false;
		}
		running = true;
		worker(() -> controller.sendBytesAndWait(frame));
		return true;
	}

	private static byte[] bytes(String text)
	{
		return text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8);
	}

	private static void sleep()
	{
		try
		{
			Thread.sleep(10L);
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
		}
	}

	private static void worker(Runnable task)
	{
		Thread thread = new Thread(task);
		thread.setDaemon(true);
		thread.start();
	}
}
