package com.bbpos.controller;

/** Reader status (onDeviceStatus). */
public enum DeviceStatus { READY, BUSY }
