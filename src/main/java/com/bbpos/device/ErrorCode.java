package com.bbpos.device;

/**
 * Errors passed to DeviceListener.onError. TIMEOUT is reported after four resends get no response.
 * CRC_ERROR replaces it when a PIN is required or when CommandQueue.retryOrFail runs out of
 * retries. FAIL_TO_START_BTV2 is reported when the Bluetooth socket connect throws.
 */
public enum ErrorCode {
    UNKNOWN,

    /**
     * The command isn't available
     */
    CMD_NOT_AVAILABLE,

    /**
     * A command was sent and no response was received in time
     */
    TIMEOUT,

    /**
     * A device reset occurred
     */
    DEVICE_RESET,

    /**
     * The device is busy
     */
    DEVICE_BUSY,

    /**
     * A command parameter is out of range
     */
    INPUT_OUT_OF_RANGE,

    /**
     * A command parameter is in an invalid format
     */
    INPUT_INVALID_FORMAT,

    /**
     * A command parameter was zero values
     */
    INPUT_ZERO_VALUES,

    /**
     * A command parameter was invalid
     */
    INPUT_INVALID,

    /**
     * Cashback is not supported
     */
    CASHBACK_NOT_SUPPORTED,

    /**
     * A CRC error occurred
     */
    CRC_ERROR,

    /**
     * A communications error occurred
     */
    COMM_ERROR,

    /**
     * Failed to establish a Bluetooth v2 connection
     */
    FAIL_TO_START_BTV2,

    /**
     * Failed to establish a Bluetooth v4 connection
     */
    FAIL_TO_START_BTV4,

    /**
     * Failed to establish an audio connection
     */
    FAIL_TO_START_AUDIO,

    /**
     * Function not allowed to perform in current mode
     */
    INVALID_FUNCTION_IN_CURRENT_MODE,

    /**
     * The communication link is not initialized
     */
    COMM_LINK_UNINITIALIZED,

    /**
     * There is an existing BT2 connection
     */
    BTV2_ALREADY_STARTED,

    /**
     * There is an existing BT4 connection
     */
    BTV4_ALREADY_STARTED,

    /**
     * BT4 is not supported
     */
    BTV4_NOT_SUPPORTED,

    /**
     * Failed to establish a serial connection
     */
    FAIL_TO_START_SERIAL,

    /**
     * The OTA listener isn't set
     */
    OTA_LISTENER_NOT_SET
}
