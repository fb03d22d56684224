/*
 * Makes sure a device uuid exists in shared preferences and creates a random one when it is
 * missing; BleUtil sends this value with its code-range and MAC-check requests.
 */
package com.ixsatra.kernelCyberNorth.util;

import android.os.Environment;
import android.text.TextUtils;

public class CheckUUID {

    public static final String uuidPath = Environment.getExternalStorageDirectory().getPath() + "/KernelCyberNorthCache";

    public static void checkUUID() {
        String uuid = SharedUtils.mInstance().getString("uuid", "");
        if (TextUtils.isEmpty(uuid) || "".equals(uuid)) {
            createUUID();
        }
    }

    private static void createUUID() {
        String uuid = CommonUtils.randomUUID();
        SharedUtils.mInstance().saveString("uuid", uuid);
    }

}
