/*
 * Manages the Bluetooth LE link to a device named "MP-BLE" and turns the codes it notifies into
 * API calls. init configures BleManager, fetches code ranges for ClassifyBleCode and registers a
 * receiver for adapter on/off changes, so it must run before any scan. scanBleAndConnect needs a
 * BleConnectStateListener set first. Each scanned device goes through connectBleByMac, and
 * bleGattCallback then subscribes to a notifying characteristic whose data is passed as hex to
 * ClassifyBleCode. ClassifyBleCode was given this singleton as its callback in init. The
 * BleCodeClassifyCallBack methods drop repeats of the last code while media listening is on, and
 * route the rest through ApiMethod.
 */
package com.ixsatra.kernelCyberNorth.util;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.cloudapi.sdk.model.ApiCallback;
import com.alibaba.cloudapi.sdk.model.ApiRequest;
import com.alibaba.cloudapi.sdk.model.ApiResponse;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.ixsatra.kernelCyberNorth.apidata.ApiMethod;
import com.ixsatra.kernelCyberNorth.bean.MacAddressBean;
import com.ixsatra.kernelCyberNorth.ble.BleManager;
import com.ixsatra.kernelCyberNorth.ble.callback.BleGattCallback;
import com.ixsatra.kernelCyberNorth.ble.callback.BleNotifyCallback;
import com.ixsatra.kernelCyberNorth.ble.callback.BleScanCallback;
import com.ixsatra.kernelCyberNorth.ble.data.BleDevice;
import com.ixsatra.kernelCyberNorth.ble.data.ClassifyBleCode;
import com.ixsatra.kernelCyberNorth.ble.data.CodeLimitEntity;
import com.ixsatra.kernelCyberNorth.ble.exception.BleException;
import com.ixsatra.kernelCyberNorth.ble.scan.BleScanRuleConfig;
import com.ixsatra.kernelCyberNorth.ble.utils.BleLog;
import com.ixsatra.kernelCyberNorth.callback.BleCodeClassifyCallBack;
import com.ixsatra.kernelCyberNorth.http.HttpApiClient_sdkinfo;
import com.selbeTix.app.http.HttpByteToString;

import java.util.ArrayList;
import java.util.List;

public class BleUtil implements BleCodeClassifyCallBack {
    /**
     * Created lazily by getInstance; all the state below lives in this one object.
     */
    private static BleUtil instance;
    private static final String TAG = "BleUtil";

    private BleUtil() {
    }

    /**
     * Set on each successful connection and not cleared on disconnect, so bleDisconnect targets
     * the last connected device.
     */
    private BleDevice currDevice;
    private BleConnectStateListener bleConnectStateListener;
    /**
     * Every battery level reported through batteryLevel goes to these listeners, in registration
     * order.
     */
    private List<BlePowerNotifyListener> notifyRegisters = new ArrayList<>();
    /**
     * The code ranges last fetched, kept for the classifier when a later fetch fails.
     */
    private List<CodeLimitEntity> codeLimitList = new ArrayList<>();

    /**
     * Service and characteristic UUIDs chosen in onConnectSuccess for notifications; they keep the
     * values from the last connection.
     */
    private String uuid_service;
    private String uuid_chara;
    /**
     * Any value other than "no" sends media codes to courseRule instead of the book-specific
     * handlers; see setMold.
     */
    private String mold = "no";
    /**
     * True while media listening is off; every code is then passed on, even a repeat of the last
     * one.
     */
    private boolean mediaStop = true;

    private boolean isSameCode = false;
    /**
     * Last code passed on by any of the oid callbacks, shared across all code types, so a language
     * code and a book code with the same number count as a repeat. It is -1 before any code
     * arrives.
     */
    private int currCode = -1;

    /**
     * Must be called once with the Application before any scan: it sets up BleManager, starts the
     * asynchronous code-range fetch and registers bleStatusReceiver on the application context.
     */
    public void init(Application application) {
        BleManager.getInstance().init(application);
        BleManager.getInstance()
                .enableLog(true)
                .setReConnectCount(10, 1000)
                .setConnectOverTime(100000)
                .setOperateTimeout(100000);
        BleScanRuleConfig bleScanRuleConfig = new BleScanRuleConfig.Builder()
                .setScanTimeOut(0)
                .build();
        BleManager.getInstance().initScanRule(bleScanRuleConfig);
        // Fetches the code ranges that ClassifyBleCode needs. On failure or a bad response the
        // error is logged and ClassifyBleCode keeps the ranges fetched before (none at first), so
        // battery, OID3 and language codes are still classified.
        HttpApiClient_sdkinfo.getInstance().sdk_codeInterval(SharedUtils.mInstance().getString("uuid", ""), new ApiCallback() {
            @Override
            public void onFailure(ApiRequest request, Exception e) {
                LogUtil.e(TAG, "获取码段失败：" + e.getMessage());
                ClassifyBleCode.getmInstance().init(codeLimitList, BleUtil.this);
            }

            @Override
            public void onResponse(ApiRequest request, ApiResponse response) {
                String content = HttpByteToString.getResultString(request, response);
                try {
                    List<CodeLimitEntity> list = new ArrayList<>();
                    // The body is AES-decrypted with the SKey from ApiMethod and read as JSON
                    // whose "data" array holds one [type, startCode, endCode] array per range; for
                    // example [[1,100,200]] yields one entity of type 1 covering 100 to 200.
                    String data = AESUtil.Decrypt(content, ApiMethod.getInstance().getSKey());
                    JSONObject jsData = JSON.parseObject(data);
                    JSONArray jsArr = jsData.getJSONArray("data");
                    for (int i = 0; i < jsArr.size(); i++) {
                        CodeLimitEntity ce = new CodeLimitEntity();
                        JSONArray jsInnerArr = jsArr.getJSONArray(i);
                        ce.setType(jsInnerArr.getInteger(0));
                        ce.setStartCode(jsInnerArr.getInteger(1));
                        ce.setEndCode(jsInnerArr.getInteger(2));
                        list.add(ce);
                    }
                    // The field is replaced only after every entry has parsed, so a malformed
                    // entry leaves the earlier ranges in place for the catch below.
                    codeLimitList = list;
                    ClassifyBleCode.getmInstance().init(list, BleUtil.this);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    LogUtil.e(TAG, "解析码段失败：" + ex.getMessage());
                    ClassifyBleCode.getmInstance().init(codeLimitList, BleUtil.this);
                }
            }
        });

        // Only ACTION_STATE_CHANGED is registered, so the receiver sees adapter on/off
        // transitions, not connection events.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        application.registerReceiver(bleStatusReceiver, intentFilter);
    }

    /**
     * 媒体旁听停止
     */
    public void mediaPlayerStop() {
        this.mediaStop = true;
    }

    /**
     * 媒体旁听开启
     */
    public void mediaPlayerStart() {
        this.mediaStop = false;
    }


    private BroadcastReceiver bleStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra reads as STATE_OFF.
            int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);
            // The listener is set by the first scan that passes the IP check; before that, state
            // changes are not passed on.
            if (bleConnectStateListener == null) {
                return;
            }
            // Transitional states such as STATE_TURNING_ON match no case and are not reported.
            switch (blueState) {
                case BluetoothAdapter.STATE_ON:
                    LogUtil.e(TAG, "蓝牙已打开");
                    bleConnectStateListener.bleEnable();
                    break;
                case BluetoothAdapter.STATE_OFF:
                    LogUtil.e(TAG, "蓝牙已关闭");
                    bleConnectStateListener.bleUnEnable();
                    break;
            }
        }
    };

    public void setBleConnectStateListener(BleConnectStateListener bleConnectStateListener) {
        this.bleConnectStateListener = bleConnectStateListener;
    }

    /**
     * 注册电量通知监听
     */
    public void registerBleNotifyListener(BlePowerNotifyListener listener) {
        // A listener already in the list is ignored; null is rejected, because the list never
        // holds null and so the contains check returns false for it.
        if (notifyRegisters.contains(listener)) {
            return;
        }
        if (listener == null) {
            throw new IllegalArgumentException("传入的消息通知监听为空");
        }
        notifyRegisters.add(listener);
    }

    /**
     * 取消注册电量通知监听
     */
    public void unregisterBleNotifyListener(BlePowerNotifyListener listener) {
        notifyRegisters.remove(listener);
    }

    /**
     * 获取单例（双重检查加锁）。
     *
     * @return BleUtil
     */
    public static BleUtil getInstance() {
        if (instance == null) {
            synchronized (BleUtil.class) {
                if (instance == null) {
                    instance = new BleUtil();
                }
            }
        }
        return instance;
    }

    /**
     * 打开蓝牙
     */
    public synchronized void openBluetooth() {
        BleManager.getInstance().enableBluetooth();
    }

    /**
     * 关闭蓝牙
     */
    public synchronized void closeBluetooth() {
        BleManager.getInstance().disableBluetooth();
    }

    /**
     * 读取蓝牙连接状态
     *
     * @return true 有已连接的设备
     */
    public synchronized boolean bleIsConnect() {
        // Counts any connected device, not only one named MP-BLE.
        List<BleDevice> connectList = BleManager.getInstance().getAllConnectedDevice();
        return connectList.size() > 0;
    }

    /**
     * 读取蓝牙打开状态
     *
     * @return true 打开
     */
    public synchronized boolean bleIsEnable() {
        return BleManager.getInstance().isBlueEnable();
    }

    /**
     * 搜索并连接蓝牙
     */
    public void scanBleAndConnect() throws Exception {
        Log.d(TAG, "scanBleAndConnect: --tttt--" +!BleManager.getInstance().isBlueEnable());
        // With the adapter off no scan starts and the listener is told through bleUnEnable
        // instead; both branches throw if no listener is set.
        if (!BleManager.getInstance().isBlueEnable()) {
            Log.d(TAG, "scanBleAndConnect: --1--");
            if (bleConnectStateListener == null) {
                Log.d(TAG, "scanBleAndConnect: --2--");
                throw new Exception("BleConnectStateListener is null");
            }
            Log.d(TAG, "scanBleAndConnect: --3--");
            bleConnectStateListener.bleUnEnable();
            return;
        }
        Log.d(TAG, "scanBleAndConnect: --4--");
        if (bleConnectStateListener == null) {
            throw new Exception("BleConnectStateListener is null");
        }
        Log.d(TAG, "scanBleAndConnect: --5--");
        // The scan is cancelled as soon as connectBleByMac sees an MP-BLE device, and again after
        // a successful connection.
        BleManager.getInstance().scan(new BleScanCallback() {
            @Override
            public void onScanStarted(boolean success) {
                BleLog.d("蓝牙扫描开始");
                bleConnectStateListener.bleSearching();
            }

            @Override
            public void onScanning(BleDevice bleDevice) {

            }

            @Override
            public void onScanFinished(List<BleDevice> scanResultList) {
                BleLog.d("蓝牙扫描结束");
            }

            @Override
            public void onLeScan(BleDevice bleDevice) {
                super.onLeScan(bleDevice);
                BleLog.d("扫描到的蓝牙设备   " + bleDevice.getName());
                // Every reported device is checked here; devices with other names are ignored and
                // the scan goes on.
                connectBleByMac(bleDevice);
            }
        });
    }

    private BleGattCallback bleGattCallback = new BleGattCallback() {
        @Override
        public void onStartConnect() {
            BleLog.d("蓝牙开始连接");
        }

        @Override
        public void onConnectFail(BleDevice bleDevice, BleException exception) {
            BleLog.d("蓝牙连接失败  " + exception.getDescription());
            bleConnectStateListener.bleConnectFail(exception.getCode());
        }

        @Override
        public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
            BleLog.d("蓝牙连接成功");
            bleConnectStateListener.bleConnected();

            // Recorded for bleDisconnect.
            currDevice = bleDevice;
            BleManager.getInstance().cancelScan();
            // Services are searched in order for the first characteristic whose UUID string has
            // "fff1" in characters 4 to 7, the 16-bit short-form position in the Bluetooth base
            // UUID layout; if none matches, the last service and characteristic visited are used.
            List<BluetoothGattService> serviceList = gatt.getServices();
            for (BluetoothGattService service : serviceList) {
                uuid_service = service.getUuid().toString();
                List<BluetoothGattCharacteristic> characteristicList = service.getCharacteristics();
                for (BluetoothGattCharacteristic characteristic : characteristicList) {
                    uuid_chara = characteristic.getUuid().toString();
                    if (uuid_chara.substring(4, 8).toLowerCase().contains("fff1")) {
                        break;
                    }
                }
                // The check is repeated so that the outer loop also stops and uuid_service stays
                // on the matching service.
                if (uuid_chara.substring(4, 8).toLowerCase().contains("fff1")) {
                    break;
                }
            }

            BleManager.getInstance().notify(bleDevice, uuid_service, uuid_chara, new BleNotifyCallback() {
                @Override
                public void onNotifySuccess() {

                }

                @Override
                public void onNotifyFailure(BleException exception) {

                }

                @Override
                public void onCharacteristicChanged(byte[] data) {
                    // Each notification is converted to a hex string and classified by
                    // ClassifyBleCode, which was given this object as its callback in init.
                    ClassifyBleCode.getmInstance().classifyCode(CommonUtils.byteArrayToHexStr(data));
                }
            });
        }

        @Override
        public void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status) {
            bleConnectStateListener.bleDisconnect();
        }
    };

    /**
     * 获取蓝牙MAC地址
     */
    public synchronized String getMac() {
        String macAddress = null;
        // Returns the MAC of the first connected device named MP-BLE, or null when no such device
        // is connected.
        List<BleDevice> deviceList = BleManager.getInstance().getAllConnectedDevice();
        if (deviceList != null && deviceList.size() > 0) {
            for (BleDevice device : deviceList) {
                if ("MP-BLE".equals(device.getName())) {
                    macAddress = device.getMac();
                    break;
                }
            }
        }
        return macAddress;
    }

    public void bleDisconnect() {
        // With no recorded device, every connected device is disconnected.
        if (currDevice != null) {
            BleManager.getInstance().disconnect(currDevice);
        } else {
            BleManager.getInstance().disconnectAllDevice();
        }
    }

    private void connectBleByMac(BleDevice device) {
        // Only devices named MP-BLE are considered, and the first one seen stops the scan whether
        // or not its MAC matches the saved one.
        if ("MP-BLE".equals(device.getName())) {
            BleLog.d("匹配本地的蓝牙mac地址  " + device.getMac());
            BleManager.getInstance().cancelScan();
            String macAddress = SharedUtils.mInstance().getString("ble-mac", "");
            // When the saved MAC differs from this device's MAC, including when none has been
            // saved, the device's MAC is saved and the device is connected directly, so a
            // different MP-BLE device replaces the saved one.
            if (macAddress.equals(device.getMac())) {
                BleLog.d("已匹配到 开始连接mac地址");
                BleManager.getInstance().connect(macAddress, bleGattCallback);
            } else {
                BleLog.d("未匹配到，使用搜索的设备的mac地址，并保存本地");
                SharedUtils.mInstance().saveString("ble-mac", device.getMac());
                BleManager.getInstance().connect(device, bleGattCallback);
            }
        }
    }


    /***
     * 获取当前电量
     *
     * @param level
     */
    @Override
    public void batteryLevel(int level) {
        // Each registered listener receives the level that ClassifyBleCode reported.
        for (BlePowerNotifyListener listener : notifyRegisters) {
            listener.blePenPower(level);
        }
    }

    @Override
    public void oid3LanguageCode(int code) {
        // This is the repeat filter used by every oid callback. With media listening on (mediaStop
        // false), a code equal to the last one is dropped: 42 then 42 is sent once, while 42, 7,
        // 42 is sent three times. With mediaStop true every code is sent.
        if (code != currCode) {
            isSameCode = false;
        } else {
            isSameCode = true;
        }
        if (mediaStop || !isSameCode) {
            currCode = code;
            ApiMethod.getInstance().selectLanguage(String.valueOf(code));
        }
    }

    @Override
    public void oid3Code(int code) {
        if (code != currCode) {
            isSameCode = false;
        } else {
            isSameCode = true;
        }
        if (mediaStop || !isSameCode) {
            currCode = code;
            ApiMethod.getInstance().oid3SelectBook(String.valueOf(code));
        }
    }

    @Override
    public void oid2SelectBookCode(int code) {
        if (code != currCode) {
            isSameCode = false;
        } else {
            isSameCode = true;
        }
        if (mediaStop || !isSameCode) {
            currCode = code;
            // For book type 2 the book code is kept in jmCode, which oid2MediaCode sends along
            // with each later media code.
            if (CommonConstant.bookType == 2) {
                CommonConstant.jmCode = String.valueOf(code);
            }
            ApiMethod.getInstance().oid2SelectBook(String.valueOf(code), "");
        }
    }

    @Override
    public void oid2LanguageCode(int code) {
        if (code != currCode) {
            isSameCode = false;
        } else {
            isSameCode = true;
        }
        if (mediaStop || !isSameCode) {
            currCode = code;
            ApiMethod.getInstance().selectLanguage(String.valueOf(code));
        }
    }

    /**
     * 获取媒体音频
     *
     * @param code
     */
    @Override
    public void oid2MediaCode(int code) {
        if (code != currCode) {
            isSameCode = false;
        } else {
            isSameCode = true;
        }
        if (mediaStop || !isSameCode) {
            currCode = code;
            // currCode is updated before routing, so a media code that sends nothing still counts
            // as the last code; this happens for book type 3 or any unlisted value such as the
            // initial -1.
            if (mold.equals("no")) {
                switch (CommonConstant.bookType) {
                    case 1:
                        ApiMethod.getInstance().MediaCode(String.valueOf(code));
                        break;
                    case 2:
                        ApiMethod.getInstance().JMMediaCode(CommonConstant.jmCode, String.valueOf(code));
                        break;
                    case 3:
                        Log.d(TAG, "oid2MediaCode: ---noBook");
                        break;
                }
            } else {
                ApiMethod.getInstance().courseRule(String.valueOf(code));
            }
        }
    }

    private void checkBluetoothMac() {
        // Sends the connected MP-BLE MAC with the stored uuid to the server; a null MAC is only
        // logged and the request still goes out.
        String bluetoothMac = BleUtil.getInstance().getMac();
        String uuid = SharedUtils.mInstance().getString("uuid", "");

        if (TextUtils.isEmpty(bluetoothMac) || "".equals(bluetoothMac)) {
            LogUtil.d(TAG, "再验证蓝牙mac地址是否合法的方法里面 ，蓝牙的mac地址没有获取到！！！！");
        }
        HttpApiClient_sdkinfo.getInstance().sdk_checkMacAddress(uuid, bluetoothMac, new ApiCallback() {
            @Override
            public void onFailure(ApiRequest apiRequest, Exception e) {

            }

            @Override
            public void onResponse(ApiRequest apiRequest, ApiResponse apiResponse) {
                String content = HttpByteToString.getResultString(apiRequest, apiResponse);
                try {
                    String result = AESUtil.Decrypt(content, ApiMethod.getInstance().getSKey());
                    Gson gson = new Gson();
                    MacAddressBean addressBean = gson.fromJson(result, MacAddressBean.class);
                    String status = addressBean.getStatus();
                    // Status "200" needs no action and request failures are ignored; "500"
                    // disconnects the device.
                    if ("200".equals(status)) {

                    } else if ("500".equals(status)) {
                        BleUtil.getInstance().bleDisconnect();
                        Log.d(TAG, "ERROR:10006");
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    public void setMold(String mold) {
        this.mold = mold;
    }


    /**
     * Registered through registerBleNotifyListener; blePenPower receives each battery level passed
     * to batteryLevel.
     */
    public interface BlePowerNotifyListener {
        /**
         * 电量通知
         *
         * @param progress
         */
        void blePenPower(int progress);
    }


    /**
     * Called from bleGattCallback, bleStatusReceiver and scanBleAndConnect; the listener must be
     * set before scanning, because the GATT and scan callbacks call it without null checks.
     */
    public interface BleConnectStateListener {

        /**
         * 蓝牙开始扫描
         */
        void bleSearching();

        /***
         * 蓝牙连接失败回调
         * code
         */
        void bleConnectFail(int code);

        /**
         * 蓝牙连接成功
         */
        void bleConnected();

        /**
         * 蓝牙断开事件通知
         */
        void bleDisconnect();


        /**
         * 蓝牙开启
         */
        void bleEnable();

        /**
         * 蓝牙关闭
         */
        void bleUnEnable();
    }

}
