package com.bbpos.device;

/**
 * Reader status (onDeviceStatus).
 */
public enum DeviceStatus {
    READY,
    BUSY
}
