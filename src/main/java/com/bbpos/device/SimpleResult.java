package com.bbpos.device;

/**
 * Two-state outcome for commands that only succeed or fail.
 */
public enum SimpleResult {
    /**
     * Command successful
     */
    SUCCESS,

    /**
     * Command failed
     */
    FAIL
}
