package com.bbpos.device;

/**
 * Progress of PIN entry, reported through onPinEntryStatus with an event string.
 */
public enum PinEntryStatus {
    /**
     * Pin entry complete
     */
    ENTERED,
    
    /**
     * Pin entry timed out
     */
    TIMEOUT,
    
    /**
     * Pin entry cancelled
     */
    CANCEL,
    
    /**
     * User entered incorrect pin length
     */
    WRONG_LENGTH,
    
    /**
     * User bypassed pin entry
     */
    BYPASS
}
