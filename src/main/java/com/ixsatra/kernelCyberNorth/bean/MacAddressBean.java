/*
 * Carries the status value returned by the pen mac address check, and nothing else.
 */
package com.ixsatra.kernelCyberNorth.bean;

/**
 * 蓝牙笔mac地址验证结果
 */
public class MacAddressBean {
    private String status;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
