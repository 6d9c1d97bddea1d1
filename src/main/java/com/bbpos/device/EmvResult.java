package com.bbpos.device;

/**
 * Outcome of an EMV transaction, delivered through onEmvResult. Besides approval, decline and
 * cancel, it covers card, application, key and device failures.
 */
public enum EmvResult {
    /**
     * Transaction approved
     */
    APPROVED,

    /**
     * Transaction terminated
     */
    TERMINATED,

    /**
     * Transaction declined
     */
    DECLINED,

    /**
     * Transaction cancelled
     */
    CANCEL,

    /**
     * CAPK failed
     */
    CAPK_FAIL,

    /**
     * Card is not an ICC card
     */
    NOT_ICC,

    /**
     * EMV application selection failed
     */
    SELECT_APP_FAIL,

    /**
     * A device error occurred
     */
    DEVICE_ERROR,

    /**
     * Card applications are blocked
     */
    APPLICATION_BLOCKED,

    /**
     * Card was removed
     */
    ICC_CARD_REMOVED,

    /**
     * Card is blocked
     */
    CARD_BLOCKED,

    /**
     * Card is not supported
     */
    CARD_NOT_SUPPORTED,

    /**
     * Conditions were not satisfied
     */
    CONDITION_NOT_SATISFIED,

    /**
     * Invalid ICC data returned from the card
     */
    INVALID_ICC_DATA,

    /**
     * A mandatory field is missing
     */
    MISSING_MANDATORY_DATA,

    /**
     * No EMV apps found on the card
     */
    NO_EMV_APPS
}
