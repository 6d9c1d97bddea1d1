package com.bbpos.device;

/**
 * Purpose of a transaction, from goods purchase through refund.
 */
public enum TransactionType {
    /**
     * Goods
     */
    GOODS,

    /**
     * Services
     */
    SERVICES,

    /**
     * Cashback transaction
     */
    CASHBACK,

    /**
     * Inquiry
     */
    INQUIRY,

    /**
     * Transfer
     */
    TRANSFER,

    /**
     * Payment
     */
    PAYMENT,

    /**
     * Refund
     */
    REFUND
}
