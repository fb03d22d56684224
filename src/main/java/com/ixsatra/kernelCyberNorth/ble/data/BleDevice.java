/*
 * Wraps a platform BluetoothDevice and reads its name and address on demand, without caching.
 */
package com.ixsatra.kernelCyberNorth.ble.data;

import android.bluetooth.BluetoothDevice;

/**
 * 扫描或连接到的蓝牙设备
 */
public class BleDevice {
    private final BluetoothDevice device;

    public BleDevice(BluetoothDevice device) {
        this.device = device;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public String getName() {
        return device.getName();
    }

    public String getMac() {
        // BleManager uses the address as the key for scan de-duplication and for storing
        // connections.
        return device.getAddress();
    }
}
