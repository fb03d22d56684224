/*
 * Static fields shared across the app; BleUtil reads bookType and jmCode to route scanned codes.
 */
package com.ixsatra.kernelCyberNorth.util;

import android.content.Context;

public class CommonConstant {

    public static int bookType = -1;
    public static String jmCode = null;
    public static String appSign;

    public static int IP_STATUS;

    public static Context globalApp = null;

}
