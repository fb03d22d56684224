package com.selbeTix.app.common;

/**
 * 设备类型   pad or phone
 */
public interface DeviceTypeConstant {
    /**
     * Matches CommonConstant.CURRENT_DEVICE_TYPE, whose default of 1 means phone.
     */
    int DEVICE_TYPE_PHONE = 1;  //手机
    int DEVICE_TYPE_PAD = 2;    //pad
}
