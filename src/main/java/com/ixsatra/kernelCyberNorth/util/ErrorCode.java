package com.ixsatra.kernelCyberNorth.util;

/**
 * SDK 初始化结果码
 */
public interface ErrorCode {
    /**
     * Only INIT_SDK_SUCCESS means success; the other two codes report IP failures.
     */
    int INIT_SDK_SUCCESS = 1;  //初始化成功
    int INIT_SDK_ERROR_IP_ERR = 2;  //IP错误
    int INIT_SDK_ERROR_IP_UNKNOWN = 3;    //IP未知
}
