package com.bbpos.controller;

/** Kind of transaction for startTransaction's "transactionType". */
public enum TransactionType { GOODS, SERVICES, CASHBACK, INQUIRY, TRANSFER, PAYMENT, REFUND }
