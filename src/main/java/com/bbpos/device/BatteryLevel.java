package com.bbpos.device;

/**
 * Battery states reported through DeviceListener.onBatteryLevel; only low states exist.
 */
public enum BatteryLevel {
    /**
    * The battery level is low
    */
    LOW,
    /**
    * The battery level is critically low
    */
    CRITICALLY_LOW
}
