package com.bbpos.controller;

/** Battery level reported by the reader (onCoResult). */
public enum BatteryLevel { LOW, CRITICALLY_LOW }
