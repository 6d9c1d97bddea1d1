package com.bbpos.controller;

/** Outcome of loading the two native libraries for serial mode. */
public enum InitResult { OK, SERIAL_PORT_LIB_NOT_FOUND, POS_LIB_NOT_FOUND, SERIAL_PORT_LIB_ERROR, POS_LIB_ERROR }
