/*
 * Declares no members of its own; it is a DeviceListener under another name.
 */
package com.bbpos.device;

public interface DeviceListenerAdapter extends DeviceListener {
}
