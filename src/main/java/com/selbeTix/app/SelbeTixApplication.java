/*
 * Runs once at process start and sets up key-value storage, the local database, the device type,
 * both API clients and the pen SDK, in that order, before any screen uses them.
 */
package com.selbeTix.app;

import android.app.Application;

import com.alibaba.cloudapi.sdk.model.HttpClientBuilderParams;
import com.ixsatra.kernelCyberNorth.KerneltecSDK;
import com.orhanobut.hawk.Hawk;
import com.selbeTix.app.common.CommonConstant;
import com.selbeTix.app.common.DeviceTypeConstant;
import com.selbeTix.app.http.HttpApiClient_selbetix;
import com.selbeTix.app.http.HttpsApiClient_selbetix;

import org.litepal.LitePal;

/**
 * 程序入口：初始化存储、数据库、网络请求和点读笔 SDK
 */
public class SelbeTixApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Hawk.init(this).build();
        LitePal.initialize(this);

        // Screens whose smallest width is at least 600 dp count as pads: 600 gives pad and 599
        // gives phone.
        CommonConstant.CURRENT_DEVICE_TYPE = getResources().getConfiguration().smallestScreenWidthDp >= 600
                ? DeviceTypeConstant.DEVICE_TYPE_PAD : DeviceTypeConstant.DEVICE_TYPE_PHONE;

        // Each client gets its own params object, built from the same app key and secret strings.
        HttpsApiClient_selbetix.getInstance().init(apiParams());
        HttpApiClient_selbetix.getInstance().init(apiParams());
        // The SDK registers with its own id and key resources, which are separate from the API key
        // pair.
        KerneltecSDK.mInstance().registerSDK(getString(R.string.sdk_app_id), getString(R.string.sdk_app_key));
    }

    private HttpClientBuilderParams apiParams() {
        HttpClientBuilderParams params = new HttpClientBuilderParams();
        params.setAppKey(getString(R.string.api_app_key));
        params.setAppSecret(getString(R.string.api_app_secret));
        return params;
    }
}
