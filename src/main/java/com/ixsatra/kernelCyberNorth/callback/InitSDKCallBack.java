package com.ixsatra.kernelCyberNorth.callback;

/**
 * SDK初始化结果回调，错误码见 ErrorCode
 */
public interface InitSDKCallBack {

    //初始化成功（IP验证通过）
    void initSDKSuccess();

    //初始化失败
    void initSDKFail(int errorCode);
}
