/*
 * Listener for one notify subscription, called on the main thread; each change delivers a copied
 * byte array, which is empty when the value is null.
 */
package com.ixsatra.kernelCyberNorth.ble.callback;

import com.ixsatra.kernelCyberNorth.ble.exception.BleException;

/**
 * 特征通知回调（主线程）
 */
public abstract class BleNotifyCallback {

    public abstract void onNotifySuccess();

    public abstract void onNotifyFailure(BleException exception);

    //特征值变化的原始字节
    public abstract void onCharacteristicChanged(byte[] data);
}
