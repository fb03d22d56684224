/*
 * Plain holder for four string values of the system settings, with a getter and setter per field.
 * Nothing here validates or converts them, so each field stays null until set.
 */
package com.selbeTix.app.setting.bean;

public class SystemSetBean {
    /**
     * Kept as a raw string; no method here interprets its value.
     */
    private String status;
    private String toBuy;
    private String officialWebsite;
    private String merchantCooperation;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getToBuy() {
        return toBuy;
    }

    public void setToBuy(String toBuy) {
        this.toBuy = toBuy;
    }

    public String getOfficialWebsite() {
        return officialWebsite;
    }

    public void setOfficialWebsite(String officialWebsite) {
        this.officialWebsite = officialWebsite;
    }

    public String getMerchantCooperation() {
        return merchantCooperation;
    }

    public void setMerchantCooperation(String merchantCooperation) {
        this.merchantCooperation = merchantCooperation;
    }
}
