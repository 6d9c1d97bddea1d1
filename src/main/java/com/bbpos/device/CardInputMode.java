package com.bbpos.device;

/**
 * Card entry methods the reader accepts, reported through onCardInputModeChanged.
 */
public enum CardInputMode {
    /**
     * Accepts swipes and insertions
     */
    SWIPE_OR_INSERT,
    
    /**
     * Accepts swipes only
     */
    SWIPE,
    
    /**
     * Accepts insertions only
     */
    INSERT,

    /**
     * Accepts taps only
     */
    TAP
}
