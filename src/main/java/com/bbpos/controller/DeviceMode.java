package com.bbpos.controller;

/** The link a DeviceController uses; one at a time. */
public enum DeviceMode { NONE, AUDIO, BLUETOOTH_2, BLUETOOTH_4, SERIAL }
