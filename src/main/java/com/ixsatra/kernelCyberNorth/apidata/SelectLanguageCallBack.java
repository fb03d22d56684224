package com.ixsatra.kernelCyberNorth.apidata;

/**
 * 选择语言接口回调
 */
public interface SelectLanguageCallBack {

    //语言提示音地址
    void languageUrl(String url);
}
