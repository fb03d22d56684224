/*
 * Read-only holder of the activation status and the remaining-days string; neither field has a
 * setter.
 */
package com.selbeTix.app.setting.bean;

/**
 * 激活卡的返回：status 为 "200" 时激活成功，expiration_date 为点看剩余天数。
 */
public class KeyBean {
    private String status;
    private String expiration_date;

    public String getStatus() {
        return status;
    }

    public String getExpiration_date() {
        return expiration_date;
    }
}
