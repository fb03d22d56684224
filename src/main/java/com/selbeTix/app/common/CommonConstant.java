/*
 * Holds mutable static values shared across the app, starting as false, zero, empty strings and
 * device type 1.
 */
package com.selbeTix.app.common;

public class CommonConstant {
    public static boolean isAutoPlayVideo = false;
    public static int clickWatchValidityDayCount = 0;

    public static String pUrl = "";
    public static String sUrl = "";
    public static String user_id = "";

    public static int CURRENT_DEVICE_TYPE = 1;  //当前设备类型   1:手机   2:pad
}
