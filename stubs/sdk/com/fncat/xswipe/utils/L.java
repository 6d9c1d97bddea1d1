/*
 * Stand-in for the Xpos reader SDK's log switch; the stand-in SDK writes no log, so it only keeps
 * the setting.
 */
package com.fncat.xswipe.utils;

public class L {
	static boolean open;

	public static void isOpenLog(boolean open) {
		L.open = open;
	}
}
