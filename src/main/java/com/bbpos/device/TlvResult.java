package com.bbpos.device;

/**
 * TLV command outcome, passed to onTlvResult, or to onTlvError with an error string.
 */
public enum TlvResult {
    /**
     * Success
     */
    SUCCESS,

    /**
     * The TLV tag was not found
     */
    TAG_NOT_FOUND,

    /**
     * An invalid TLV length was supplied
     */
    LENGTH_INCORRECT,

    /**
     * The TLV format was invalid
     */
    TLV_INCORRECT,

    /**
     * An invalid TLV tag was sent
     */
    TAG_INCORRECT,

    /**
     * Not supported by the bootloader
     */
    BOOTLOADER_NOT_SUPPORT
}
