package com.bbpos.controller;

/** PIN result (onPinResult). */
public enum PinResult { ENTERED, BYPASS, CANCEL, TIMEOUT, KEY_ERROR, NO_PIN, WRONG_PIN_LENGTH, INCORRECT_PIN }
