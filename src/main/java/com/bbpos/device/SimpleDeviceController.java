/*
 * A final DeviceCore subclass adding nothing, constructible only within this package.
 */
package com.bbpos.device;

public final class SimpleDeviceController extends DeviceCore {
    protected SimpleDeviceController() {
    }
}
