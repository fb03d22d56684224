package com.ixsatra.kernelCyberNorth;

import com.ixsatra.kernelCyberNorth.apidata.BookMessageCallBack;
import com.ixsatra.kernelCyberNorth.ble.data.ClassifyBleCode;
import com.ixsatra.kernelCyberNorth.callback.InitSDKCallBack;
import com.ixsatra.kernelCyberNorth.util.BleUtil;
import com.ixsatra.kernelCyberNorth.util.CommonConstant;
import com.ixsatra.kernelCyberNorth.util.ErrorCode;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import stubserver.BackendStub;
import testsupport.Pen;
import testsupport.Ui;

/** Starts the SDK as the read screen does, against the back-end stand-in, with the pen in reach. */
final class Sdk {
    static final String ISBN = "9787000000011";
    static final int BOOK_CODE = 1001;

    private Sdk() {
    }

    /** initSDK; returns the code it reported (INIT_SDK_SUCCESS, else the fail code). */
    static int init() {
        BackendStub.start();
        Pen.reset();
        AtomicInteger result = new AtomicInteger();
        KerneltecSDK.mInstance().initSDK(RuntimeEnvironment.getApplication(), new InitSDKCallBack() {
            @Override
            public void initSDKSuccess() {
                result.set(ErrorCode.INIT_SDK_SUCCESS);
            }

            @Override
            public void initSDKFail(int code) {
                result.set(code);
            }
        });
        // IP_STATUS is set before the callback runs
        Ui.waitFor(() -> result.get() != 0 && CommonConstant.IP_STATUS == (result.get() == ErrorCode.INIT_SDK_SUCCESS ? 1 : 0));
        // the code ranges arrive on their own request
        CommonConstant.bookType = -1;
        Ui.waitFor(() -> {
            ClassifyBleCode.getmInstance().onlyCheckBookType(BOOK_CODE);
            return CommonConstant.bookType == 1;
        });
        KerneltecSDK.mInstance().mediaPlayerStop();
        return result.get();
    }

    /** init, then the pen found and connected as after initSDKSuccess on the read screen. */
    static void initAndConnect(BleUtil.BleConnectStateListener listener) {
        init();
        KerneltecSDK.mInstance().scanBleAndConnect(listener);
        Pen.connect();
    }

    static long count(String path) {
        List<String> requests = BackendStub.requests();
        return requests.stream().filter(r -> r.startsWith("GET " + path + " ") || r.equals("GET " + path)).count();
    }

    /** Records the book images the SDK reports. */
    static class Books implements BookMessageCallBack {
        final List<String> images = Collections.synchronizedList(new ArrayList<>());

        public void bookCode(String code) {
        }

        public void bookImage(String image) {
            images.add(image);
        }

        public void bookAudio(String audio) {
        }

        public void isbnCode(String isbn) {
        }

        public void courseStatus(int status) {
        }
    }

    /** A connection listener that ignores everything. */
    static BleUtil.BleConnectStateListener quiet() {
        return new BleUtil.BleConnectStateListener() {
            public void bleSearching() {
            }

            public void bleConnectFail(int code) {
            }

            public void bleConnected() {
            }

            public void bleDisconnect() {
            }

            public void bleEnable() {
            }

            public void bleUnEnable() {
            }
        };
    }
}
