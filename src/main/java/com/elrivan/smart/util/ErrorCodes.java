package com.elrivan.smart.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Texts for the Xpos reader's result codes (0 means success); init() fills them.
 */
public final class ErrorCodes {
	public static final Map<Integer, String> MESSAGES = new HashMap<Integer, String>();

	public static void init() {
		MESSAGES.put(10001, "设备未连接");
		MESSAGES.put(10002, "设备通讯超时");
		MESSAGES.put(10100, "设备忙");
	}
}
