package com.bbpos.controller;

/** Reader status (onCtResult). */
public enum DeviceStatus { READY, BUSY }
