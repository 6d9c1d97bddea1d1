package com.bbpos.controller;

import java.io.IOException;

/**
 * Opens the reader's serial port and hands its streams to the controller, which enters SERIAL.
 */
final class SerialManager
{
	private final DeviceController controller;
	private SerialPortHandle port;

	SerialManager(DeviceController controller)
	{
		this.controller = controller;
	}

	void start() throws IOException
	{
		port = new SerialPortHandle();
		port.open();
		controller.connectSerialStreams(port.getInputStream(), port.getOutputStream());
	}

	void stop()
	{
		if (port != null)
			port.close();
		port = null;
	}
}
