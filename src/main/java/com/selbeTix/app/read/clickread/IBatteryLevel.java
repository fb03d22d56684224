/*
 * Battery bands, numbering five 20-percent ranges from 1 to 5.
 */
package com.selbeTix.app.read.clickread;

public interface IBatteryLevel {
    int BATTERY_LEVEL_0_20 = 1;
    int BATTERY_LEVEL_20_40 = 2;
    int BATTERY_LEVEL_40_60 = 3;
    int BATTERY_LEVEL_60_80 = 4;
    int BATTERY_LEVEL_80_100 = 5;
}
