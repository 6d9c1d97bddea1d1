package com.bbpos.device;

/**
 * Final result of a PIN request, delivered to onPinResult along with a result dictionary.
 */
public enum PinResult {
    /**
     * Pin entered successfully
     */
    ENTERED,

    /**
     * Pin entry bypassed
     */
    BYPASS,

    /**
     * The user cancelled the pin prompt
     */
    CANCEL,

    /**
     * The pin prompt timed out
     */
    TIMEOUT,

    /**
     * Key error occurred
     */
    KEY_ERROR,

    /**
     * No PIN
     */
    NO_PIN,

    /**
     * Incorrect pin length was set
     */
    WRONG_PIN_LENGTH,

    /**
     * Incorrect PIN was entered
     */
    INCORRECT_PIN
}
