/*
 * Plain bean for a book type and a code range; with startCode 100 and endCode 199 the range holds
 * 100 codes, counting both ends.
 */
package com.ixsatra.kernelCyberNorth.ble.data;

/**
 * 选书码区间：type 为书本类型，startCode..endCode 为包含两端的码段
 */
public class CodeLimitEntity {
    private int type;
    private int startCode;
    private int endCode;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStartCode() {
        return startCode;
    }

    public void setStartCode(int startCode) {
        this.startCode = startCode;
    }

    public int getEndCode() {
        return endCode;
    }

    public void setEndCode(int endCode) {
        this.endCode = endCode;
    }
}
