/*
 * Describes a Bluetooth failure as a code and a message; it is a plain value passed to callbacks,
 * not a Throwable, so it cannot be thrown.
 */
package com.ixsatra.kernelCyberNorth.ble.exception;

/**
 * 蓝牙操作失败：code 为错误类型，description 为说明
 */
public class BleException {
    /**
     * BleManager uses TIMEOUT for connect and notify timeouts, GATT for failed GATT status or
     * calls, and OTHER for unmet preconditions.
     */
    public static final int ERROR_CODE_TIMEOUT = 100;
    public static final int ERROR_CODE_GATT = 101;
    public static final int ERROR_CODE_OTHER = 102;

    private final int code;
    private final String description;

    public BleException(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }
}
