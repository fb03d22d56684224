/*
 * Sorts code strings from the pen into categories and reports each one to a single callback. A
 * marker in characters 2–9 marks a battery reading, which is mapped to a level from 1 to 5. Other
 * codes split on characters 6–9. One group is matched against the range table given to init: a
 * match sets CommonConstant.bookType and is reported as a book-selection code, and a miss is
 * reported as language or media. The other group is reported as language or generic codes by
 * numeric range. init should run first. Until then the range list is empty and the callback is
 * null, so no callback fires.
 */
package com.ixsatra.kernelCyberNorth.ble.data;

import android.util.Log;

import com.ixsatra.kernelCyberNorth.callback.BleCodeClassifyCallBack;
import com.ixsatra.kernelCyberNorth.util.CommonConstant;

import java.util.ArrayList;
import java.util.List;

/**
 * @des 蓝牙传入code码监听分类
 */
public class ClassifyBleCode {
    private static ClassifyBleCode mInstance;
    /**
     * Starts as an empty list so the loops below run before init. init stores the caller's list by
     * reference, and a null list would make those loops throw.
     */
    private List<CodeLimitEntity> codeLimitList = new ArrayList<>();
    private BleCodeClassifyCallBack bleCodeClassifyCallBack;

    public static ClassifyBleCode getmInstance() {
        if (null == mInstance) {
            synchronized (ClassifyBleCode.class) {
                if (null == mInstance) {
                    mInstance = new ClassifyBleCode();
                }
            }
        }
        return mInstance;
    }

    /**
     * 数据初始化
     */
    public void init(List<CodeLimitEntity> codeLimitList, BleCodeClassifyCallBack bleCodeClassifyCallBack) {
        this.codeLimitList = codeLimitList;
        this.bleCodeClassifyCallBack = bleCodeClassifyCallBack;
    }

    /**
     * 根据传入的code码，进行分类（电量、oid2、oid3）
     */
    public void classifyCode(String code) {
        // Input must be at least 16 characters long. Every branch reads characters 11–15, and a
        // shorter string throws StringIndexOutOfBoundsException.
        if (code.substring(2, 10).equals("A5A5A511")) {
            // The five characters are read as hex. For example, "00032" gives 50.
            int batteryValue = Integer.parseInt(code.substring(11, 16), 16);

            // The bands are 1–19 to level 1, 20–39 to 2, 40–59 to 3, 60–79 to 4, and 80–100 to 5.
            // So 50 gives level 3. A value of 0 or above 100 matches no band and is ignored.
            if (batteryValue > 0 && batteryValue < 20) {
                if (null != bleCodeClassifyCallBack) {
                    bleCodeClassifyCallBack.batteryLevel(1);
                }
            } else if (batteryValue >= 20 && batteryValue < 40) {
                if (null != bleCodeClassifyCallBack) {
                    bleCodeClassifyCallBack.batteryLevel(2);
                }
            } else if (batteryValue >= 40 && batteryValue < 60) {
                if (null != bleCodeClassifyCallBack) {
                    bleCodeClassifyCallBack.batteryLevel(3);
                }
            } else if (batteryValue >= 60 && batteryValue < 80) {
                if (null != bleCodeClassifyCallBack) {
                    bleCodeClassifyCallBack.batteryLevel(4);
                }

            } else if (batteryValue >= 80 && batteryValue <= 100) {
                if (null != bleCodeClassifyCallBack) {
                    bleCodeClassifyCallBack.batteryLevel(5);
                }
            }

        } else {
            // The comparison ignores case, so lower-case hex digits in the code also take this
            // branch.
            if (!"01FF".equalsIgnoreCase(code.substring(6, 10))) {
                int intCode = Integer.parseInt(code.substring(11, 16), 16);
                Log.d(TAG, "classifyCode: ----" + intCode);
                boolean selectBookTypeBoolean = false;
                // Ranges include both ends, and the first matching entry wins. The list order
                // therefore decides overlaps.
                for (CodeLimitEntity codeLimitEntity : codeLimitList) {
                    if (intCode >= codeLimitEntity.getStartCode() && intCode <= codeLimitEntity.getEndCode()) {
                        CommonConstant.bookType = codeLimitEntity.getType();
                        selectBookTypeBoolean = true;
                        break;
                    }
                }
                if (selectBookTypeBoolean) {
                    if (null != bleCodeClassifyCallBack) {
                        bleCodeClassifyCallBack.oid2SelectBookCode(intCode);
                    }
                } else {
                    // Codes outside every book range are split by value. For example, 5 is
                    // reported as a language code, and 10 (hex "0000A") as a media code.
                    if (intCode < 10) {
                        if (null != bleCodeClassifyCallBack) {
                            bleCodeClassifyCallBack.oid2LanguageCode(intCode);
                        }
                    } else {
                        if (null != bleCodeClassifyCallBack) {
                            bleCodeClassifyCallBack.oid2MediaCode(intCode);
                        }
                    }
                }
            } else {
                // The maximum here is 0xFFFFF, which is 1048575, so the range check below fits
                // easily in an int.
                int intCode = Integer.parseInt(code.substring(11, 16), 16);
                // The range includes both ends. For example, hex "77DF9" is 491001 and is reported
                // as a language code, while 491011 falls through to oid3Code.
                if(intCode >= 491001 && intCode <= 491010){
                    if (null != bleCodeClassifyCallBack) {
                        bleCodeClassifyCallBack.oid3LanguageCode(intCode);
                    }
                }else {
                    if (null != bleCodeClassifyCallBack) {
                        bleCodeClassifyCallBack.oid3Code(intCode);
                    }
                }


            }
        }
    }


    //判断读书模式的选书类型
    public void onlyCheckBookType(int codeNum) {
        // This uses the same first-match range lookup as classifyCode but fires no callback. If no
        // range matches, bookType keeps its previous value.
        for (CodeLimitEntity codeLimitEntity : codeLimitList) {
            if (codeNum >= codeLimitEntity.getStartCode() && codeNum <= codeLimitEntity.getEndCode()) {
                CommonConstant.bookType = codeLimitEntity.getType();
                return;
            }
        }
    }

    private static final String TAG = "ClassifyBleCode";
}
