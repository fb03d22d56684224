/*
 * Decides whether video may start by itself, using only the type of the active network.
 */
package com.selbeTix.app.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 视频能否直接播放：当前网络不是手机流量（3G/4G/5G）时返回 true
 */
public class CheckAutoPlayUtil {

    public static boolean checkAutoPlay(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no connectivity service or no active network the result is true, so an offline
        // device also counts as allowed.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info == null || info.getType() != ConnectivityManager.TYPE_MOBILE;
    }
}
