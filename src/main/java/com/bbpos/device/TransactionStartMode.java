package com.bbpos.device;

/**
 * Choice of how a transaction is started on the terminal.
 */
public enum TransactionStartMode {
    START,

    /**
     * The terminal should go online
     */
    START_WITH_FORCE_ONLINE
}
