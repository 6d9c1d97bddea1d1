package com.bbpos.controller;

/** How an EMV transaction starts, for startEmv's "emvOption". */
public enum EmvOption { START, START_WITH_FORCE_ONLINE }
