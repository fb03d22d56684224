package com.ixsatra.kernelCyberNorth.callback;

/**
 * 接收蓝牙码的分类的回调接口
 */
public interface BleCodeClassifyCallBack {
    /**
     * 实时语言码的大类
     * @param languageCode
     */
    void oid2LanguageCode(int languageCode);
    /**
     * 选择书码的大类
     * @param selectBookCode
     */
    void oid2SelectBookCode(int selectBookCode);
    /**
     * 播放音视频码的大类
     * @param mediaCode
     */
    void oid2MediaCode(int mediaCode);
    /**
     * 设置OID3码的语言频段的大类
     * @param languageCode
     */
    void oid3LanguageCode(int languageCode);
    /**
     * OID3码的大类
     * @param oid3Code
     */
    void oid3Code(int oid3Code);
    /**
     * 电池电量为xx
     * @param level
     */
    void batteryLevel(int level);
}
