package com.bbpos.controller;

/** PIN entry status (onPinEntryStatus). */
public enum PinEntryStatus { ENTERED, TIMEOUT, CANCEL, WRONG_LENGTH, BYPASS }
