package com.bbpos.device;

/**
 * Active link to the reader; NONE is set after a failed connect.
 */
public enum ConnectionType {
    /**
     * Not connected
     */
    NONE,

    /**
     * Audio connection
     */
    AUDIO,

    /**
     * Bluetooth 2.0 connection
     */
    BLUETOOTH_2,

    /**
     * Bluetooth 4.0 / BLE connection
     */
    BLUETOOTH_4,

    /**
     * Serial connection
     */
    SERIAL
}
