package com.ixsatra.kernelCyberNorth.apidata;

/**
 * IP地址验证接口回调
 */
public interface IpAddressCallBack {

    //服务器返回的验证状态，"200" 为通过
    void mStatus(String status);

    //请求失败
    void error();
}
