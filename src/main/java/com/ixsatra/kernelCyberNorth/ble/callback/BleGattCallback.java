/*
 * Listener for one connection, called on the main thread. onConnectFail comes only after all
 * retries have failed; onDisConnected gets true after disconnect and false when a connected link
 * drops.
 */
package com.ixsatra.kernelCyberNorth.ble.callback;

import android.bluetooth.BluetoothGatt;

import com.ixsatra.kernelCyberNorth.ble.data.BleDevice;
import com.ixsatra.kernelCyberNorth.ble.exception.BleException;

/**
 * 连接回调（主线程）
 */
public abstract class BleGattCallback {

    public abstract void onStartConnect();

    public abstract void onConnectFail(BleDevice bleDevice, BleException exception);

    //连接成功且服务已发现
    public abstract void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status);

    public abstract void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status);
}
