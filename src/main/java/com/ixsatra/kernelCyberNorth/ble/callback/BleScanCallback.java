/*
 * Listener for one scan, called on the main thread. For a device seen three times, onLeScan runs
 * three times and onScanning runs once.
 */
package com.ixsatra.kernelCyberNorth.ble.callback;

import com.ixsatra.kernelCyberNorth.ble.data.BleDevice;

import java.util.List;

/**
 * 扫描回调（主线程）
 */
public abstract class BleScanCallback {

    public abstract void onScanStarted(boolean success);

    //首次扫描到某设备
    public abstract void onScanning(BleDevice bleDevice);

    public abstract void onScanFinished(List<BleDevice> scanResultList);

    //每一个扫描结果
    public void onLeScan(BleDevice bleDevice) {
    }
}
