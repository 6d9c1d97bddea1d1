package com.bbpos.controller;

/** Battery level reported by the reader (onBatteryLevel). */
public enum BatteryLevel { LOW, CRITICALLY_LOW }
