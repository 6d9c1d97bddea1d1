package com.bbpos.device;

/**
 * Outcome of a card read, delivered through DeviceListener.onCardRead with card data or
 * onCardReadFailed with an info string.
 */
public enum CardReadResult {
    /**
     * No card is present
     */
    NONE,

    /**
     * An ICC or EMV card was read
     */
    ICC,

    /**
     * Card was read, but not EMV or ICC
     */
    NOT_ICC,

    /**
     * Bad card swipe
     */
    BAD_SWIPE,

    /**
     * An MCR (magstripe card) was read
     */
    MCR,

    /**
     * Magstripe head failure
     */
    MAG_HEAD_FAIL,

    /**
     * No response was received
     */
    NO_RESPONSE,

    /**
     * Only track 2 was read
     */
    TRACK2_ONLY,

    /**
     * Use the ICC card
     */
    USE_ICC_CARD,

    /**
     * A tapped card was detected
     */
    TAP_CARD_DETECTED
}
