package com.bbpos.controller;

/** PIN entry status (onDdString). */
public enum PinEntryStatus { ENTERED, TIMEOUT, CANCEL, WRONG_LENGTH, BYPASS }
