package com.bbpos.device;

/**
 * Printer command outcome, delivered through DeviceListener.onPrintResult.
 */
public enum PrintResult {
    /**
     * Success
     */
    SUCCESS,
    
    /**
     * Printer has no paper
     */
    NO_PAPER,
    
    /**
     * Wrong command
     */
    WRONG_CMD
}
