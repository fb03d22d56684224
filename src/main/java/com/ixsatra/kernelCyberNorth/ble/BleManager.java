/*
 * Runs Bluetooth Low Energy work for the app from one shared instance: scanning with
 * de-duplication by mac, connecting with a timeout and retries, service discovery, and enabling
 * one notify characteristic per connection. Every platform callback is re-posted to a main-thread
 * Handler, so all listener calls reach the app on the main thread, in posting order. Each
 * connection is a Link stored in links by mac until it is replaced, fails for good, drops after
 * connecting, or is disconnected. init must run first, because connecting needs the Application
 * context it stores.
 */
package com.ixsatra.kernelCyberNorth.ble;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;

import com.ixsatra.kernelCyberNorth.ble.callback.BleGattCallback;
import com.ixsatra.kernelCyberNorth.ble.callback.BleNotifyCallback;
import com.ixsatra.kernelCyberNorth.ble.callback.BleScanCallback;
import com.ixsatra.kernelCyberNorth.ble.data.BleDevice;
import com.ixsatra.kernelCyberNorth.ble.exception.BleException;
import com.ixsatra.kernelCyberNorth.ble.scan.BleScanRuleConfig;
import com.ixsatra.kernelCyberNorth.ble.utils.BleLog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 低功耗蓝牙管理（单例）：扫描、连接、发现服务、特征通知、断开。
 * 所有回调都在主线程执行；连接失败按 setReConnectCount 重连，超时按 setConnectOverTime / setOperateTimeout。
 */
public class BleManager {
    /**
     * enableNotify writes this descriptor, and onDescriptorWrite ignores writes to any other
     * descriptor.
     */
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static BleManager instance;

    private Application context;
    /**
     * Every callback and timeout is posted here, which moves all listener calls onto the main
     * looper.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private BleScanRuleConfig scanRuleConfig = new BleScanRuleConfig.Builder().build();
    /**
     * Each Link reads this once when it is created, so a change affects only later connect calls.
     */
    private int reConnectCount = 0;
    private long reConnectInterval = 5000;
    private long connectOverTime = 10000;
    private long operateTimeout = 5000;

    private ScanCallback scanCallback;
    private BleScanCallback bleScanCallback;
    private final List<BleDevice> scanResults = new ArrayList<>();
    /**
     * Kept as a single Runnable so cancelScan can remove exactly this pending timeout.
     */
    private final Runnable scanTimeout = this::cancelScan;
    //按 mac 保存的连接（连接中与已连接）
    private final Map<String, Link> links = new LinkedHashMap<>();

    /**
     * Double-checked locking creates the instance once, even when several threads call at the same
     * time.
     */
    public static BleManager getInstance() {
        if (instance == null) {
            synchronized (BleManager.class) {
                if (instance == null) {
                    instance = new BleManager();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化时丢弃之前的扫描与连接状态
     */
    public void init(Application application) {
        context = application;
        handler = new Handler(Looper.getMainLooper());
        scanCallback = null;
        bleScanCallback = null;
        // Links are closed without any listener call, so their callbacks never see onDisConnected
        // or onConnectFail.
        for (Link link : new ArrayList<>(links.values())) {
            link.close();
        }
        links.clear();
    }

    public BleManager enableLog(boolean enable) {
        BleLog.isPrint = enable;
        return this;
    }

    public BleManager setReConnectCount(int count, long interval) {
        // Negative values are clamped: setReConnectCount(-1, 3000) gives no retries and a 3000 ms
        // interval.
        reConnectCount = Math.max(count, 0);
        reConnectInterval = Math.max(interval, 0);
        return this;
    }

    public BleManager setConnectOverTime(long time) {
        connectOverTime = time;
        return this;
    }

    public BleManager setOperateTimeout(int timeout) {
        operateTimeout = timeout;
        return this;
    }

    /**
     * Only the next scan reads the new timeout; a scan already running keeps the timeout it
     * posted.
     */
    public void initScanRule(BleScanRuleConfig config) {
        scanRuleConfig = config;
    }

    private BluetoothAdapter adapter() {
        return BluetoothAdapter.getDefaultAdapter();
    }

    /**
     * Returns false on hardware with no adapter, and every scan and connect path checks this
     * first.
     */
    public boolean isBlueEnable() {
        BluetoothAdapter adapter = adapter();
        return adapter != null && adapter.isEnabled();
    }

    public void enableBluetooth() {
        if (adapter() != null) {
            adapter().enable();
        }
    }

    public void disableBluetooth() {
        if (isBlueEnable()) {
            adapter().disable();
        }
    }

    /**
     * 低功耗扫描：每个结果交给 onLeScan，新设备另交 onScanning；超时或 cancelScan 时 onScanFinished
     */
    public synchronized void scan(final BleScanCallback callback) {
        // With Bluetooth off there is no scanner, so only onScanStarted(false) is posted and no
        // onScanFinished follows.
        BluetoothLeScanner scanner = isBlueEnable() ? adapter().getBluetoothLeScanner() : null;
        if (scanner == null) {
            handler.post(() -> callback.onScanStarted(false));
            return;
        }
        // Ends any earlier scan first; that scan's callback gets onScanFinished with its own
        // copied list before results are cleared.
        cancelScan();
        scanResults.clear();
        bleScanCallback = callback;
        scanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                final BleDevice device = new BleDevice(result.getDevice());
                handler.post(() -> {
                    // Results from a scan that was cancelled or replaced can still arrive, and
                    // they are dropped once bleScanCallback has changed.
                    if (bleScanCallback != callback) {
                        return;
                    }
                    // Matching by mac: one device seen three times gives three onLeScan calls but
                    // only one list entry and one onScanning call.
                    boolean isNew = true;
                    for (BleDevice d : scanResults) {
                        if (d.getMac().equals(device.getMac())) {
                            isNew = false;
                        }
                    }
                    if (isNew) {
                        scanResults.add(device);
                    }
                    callback.onLeScan(device);
                    // Checked again because onLeScan may call cancelScan, which clears
                    // bleScanCallback; in that case onScanning is skipped.
                    if (isNew && bleScanCallback == callback) {
                        callback.onScanning(device);
                    }
                });
            }

            @Override
            public void onScanFailed(int errorCode) {
                BleLog.d("scan failed " + errorCode);
                // A failed scan ends like a cancelled one and reports the results gathered so far.
                handler.post(() -> cancelScan());
            }
        };
        // Posted before startScan, so it sits in the queue ahead of every result that is posted
        // later.
        handler.post(() -> callback.onScanStarted(true));
        scanner.startScan(scanCallback);
        // A timeout of zero or less leaves the scan running until cancelScan.
        if (scanRuleConfig.getScanTimeOut() > 0) {
            handler.postDelayed(scanTimeout, scanRuleConfig.getScanTimeOut());
        }
    }

    public synchronized void cancelScan() {
        // With no active scan this does nothing, so a second cancel sends no second
        // onScanFinished.
        if (scanCallback == null) {
            return;
        }
        handler.removeCallbacks(scanTimeout);
        BluetoothLeScanner scanner = isBlueEnable() ? adapter().getBluetoothLeScanner() : null;
        // With Bluetooth off, stopScan is skipped, but onScanFinished is still posted.
        if (scanner != null) {
            try {
                scanner.stopScan(scanCallback);
            } catch (IllegalStateException e) {
                BleLog.d("stop scan: " + e.getMessage());
            }
        }
        final BleScanCallback callback = bleScanCallback;
        // The list is copied so that clearing it for the next scan cannot change what this
        // callback receives.
        final List<BleDevice> list = new ArrayList<>(scanResults);
        scanCallback = null;
        bleScanCallback = null;
        handler.post(() -> callback.onScanFinished(list));
    }

    public void connect(String mac, BleGattCallback callback) {
        // The mac must be an address that getRemoteDevice accepts.
        connect(new BleDevice(adapter().getRemoteDevice(mac)), callback);
    }

    public synchronized void connect(final BleDevice device, final BleGattCallback callback) {
        if (!isBlueEnable()) {
            handler.post(() -> callback.onConnectFail(device, new BleException(BleException.ERROR_CODE_OTHER, "Bluetooth not enable!")));
            return;
        }
        // Any earlier link to the same mac is closed quietly, so its callback gets no further
        // events.
        Link old = links.remove(device.getMac());
        if (old != null) {
            old.close();
        }
        Link link = new Link(device, callback);
        links.put(device.getMac(), link);
        // Posted before start, so onStartConnect always runs before any result of this attempt.
        handler.post(callback::onStartConnect);
        link.start();
    }

    /**
     * 打开特征通知并写入其 2902 描述符，之后每次特征值变化交给 onCharacteristicChanged
     */
    public synchronized void notify(BleDevice device, String uuidService, String uuidNotify, final BleNotifyCallback callback) {
        Link link = links.get(device.getMac());
        // connected becomes true only after service discovery, so a link still connecting is
        // refused here too.
        if (link == null || !link.connected) {
            handler.post(() -> callback.onNotifyFailure(new BleException(BleException.ERROR_CODE_OTHER, "This device not connect!")));
            return;
        }
        link.enableNotify(UUID.fromString(uuidService), UUID.fromString(uuidNotify), callback);
    }

    public synchronized List<BleDevice> getAllConnectedDevice() {
        List<BleDevice> list = new ArrayList<>();
        for (Link link : links.values()) {
            // Links that are still connecting or retrying are left out.
            if (link.connected) {
                list.add(link.device);
            }
        }
        return list;
    }

    public synchronized void disconnect(BleDevice device) {
        Link link = links.get(device.getMac());
        if (link != null) {
            link.disconnect();
        }
    }

    public synchronized void disconnectAllDevice() {
        // Iterates over a copy, because disconnect removes each link from the map.
        for (Link link : new ArrayList<>(links.values())) {
            link.disconnect();
        }
    }

    /**
     * 一个设备的连接，BluetoothGattCallback 的事件转到主线程处理
     */
    private class Link extends BluetoothGattCallback {
        final BleDevice device;
        final BleGattCallback callback;
        /**
         * The remaining retries for this link; failed decrements it once per retry.
         */
        int retries = reConnectCount;
        /**
         * Replaced on every attempt; events carrying an older gatt fail the g != gatt checks and
         * are ignored.
         */
        BluetoothGatt gatt;
        /**
         * True only between a successful service discovery and close.
         */
        boolean connected;
        /**
         * Once set, it is never cleared; every pending event and retry for this link is then
         * ignored.
         */
        boolean closed;
        UUID notifyUuid;
        BleNotifyCallback notifyCallback;
        /**
         * A timeout goes through failed, so it uses up a retry just like a GATT error does.
         */
        final Runnable connectTimeout = () -> failed(new BleException(BleException.ERROR_CODE_TIMEOUT, "Connect time out"));
        final Runnable notifyTimeout = () -> {
            if (notifyCallback != null) {
                notifyCallback.onNotifyFailure(new BleException(BleException.ERROR_CODE_TIMEOUT, "Notify time out"));
            }
        };

        Link(BleDevice device, BleGattCallback callback) {
            this.device = device;
            this.callback = callback;
        }

        void start() {
            // The timeout is armed for each attempt, including retries.
            gatt = device.getDevice().connectGatt(context, false, this);
            handler.postDelayed(connectTimeout, connectOverTime);
        }

        @Override
        public void onConnectionStateChange(final BluetoothGatt g, final int status, final int newState) {
            handler.post(() -> {
                if (closed || g != gatt) {
                    return;
                }
                // A repeat connected event on a link that is already connected is ignored instead
                // of starting discovery again.
                if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                    if (!connected && !g.discoverServices()) {
                        failed(new BleException(BleException.ERROR_CODE_GATT, "Discover services fail"));
                    }
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    // A drop after success ends the link with onDisConnected(false); a drop before
                    // success counts as a failed attempt and may be retried.
                    if (connected) {
                        synchronized (BleManager.this) {
                            links.remove(device.getMac());
                        }
                        close();
                        callback.onDisConnected(false, device, g, status);
                    } else {
                        failed(new BleException(BleException.ERROR_CODE_GATT, "Gatt Exception Occurred! status " + status));
                    }
                }
            });
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt g, final int status) {
            handler.post(() -> {
                // The connected check stops a second discovery result from calling
                // onConnectSuccess twice.
                if (closed || g != gatt || connected) {
                    return;
                }
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    failed(new BleException(BleException.ERROR_CODE_GATT, "Discover services status " + status));
                    return;
                }
                // The timeout is cleared only here, so connectOverTime covers both the GATT
                // connection and service discovery.
                handler.removeCallbacks(connectTimeout);
                connected = true;
                callback.onConnectSuccess(device, g, status);
            });
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, final BluetoothGattDescriptor descriptor, final int status) {
            handler.post(() -> {
                // Only a write to the configuration descriptor while a notify request is pending
                // settles that request.
                if (closed || notifyCallback == null || !CLIENT_CONFIG.equals(descriptor.getUuid())) {
                    return;
                }
                // Removed first, so a late timeout cannot report a failure after this result.
                handler.removeCallbacks(notifyTimeout);
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    notifyCallback.onNotifySuccess();
                } else {
                    notifyCallback.onNotifyFailure(new BleException(BleException.ERROR_CODE_GATT, "Write descriptor status " + status));
                }
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, final BluetoothGattCharacteristic characteristic) {
            byte[] value = characteristic.getValue();
            // The value is copied now, because the characteristic can change before the posted
            // runnable runs.
            final byte[] data = value == null ? new byte[0] : value.clone();
            handler.post(() -> {
                // Only the most recently requested characteristic is forwarded; a later notify
                // call replaces the earlier uuid and callback.
                if (!closed && notifyCallback != null && characteristic.getUuid().equals(notifyUuid)) {
                    notifyCallback.onCharacteristicChanged(data);
                }
            });
        }

        void enableNotify(UUID service, UUID characteristicUuid, BleNotifyCallback cb) {
            // getService relies on services discovered during connect, which the connected check
            // in notify guarantees.
            BluetoothGattService gattService = gatt.getService(service);
            BluetoothGattCharacteristic characteristic = gattService == null ? null : gattService.getCharacteristic(characteristicUuid);
            if (characteristic == null || !gatt.setCharacteristicNotification(characteristic, true)) {
                handler.post(() -> cb.onNotifyFailure(new BleException(BleException.ERROR_CODE_OTHER, "This characteristic not support notify!")));
                return;
            }
            notifyUuid = characteristicUuid;
            notifyCallback = cb;
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CONFIG);
            // A characteristic with no configuration descriptor counts as subscribed at once,
            // without a write.
            if (descriptor == null) {
                handler.post(cb::onNotifySuccess);
                return;
            }
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            // Armed before the write, so a write that never completes reports failure after
            // operateTimeout, 5000 ms by default.
            handler.postDelayed(notifyTimeout, operateTimeout);
            if (!gatt.writeDescriptor(descriptor)) {
                handler.removeCallbacks(notifyTimeout);
                handler.post(() -> cb.onNotifyFailure(new BleException(BleException.ERROR_CODE_GATT, "Gatt writeDescriptor fail")));
            }
        }

        //连接失败：还有重连次数则间隔后重连，否则回调 onConnectFail
        void failed(BleException exception) {
            // The timeout is removed before anything else, so a failure cannot be reported again
            // by the pending timeout.
            handler.removeCallbacks(connectTimeout);
            if (closed) {
                return;
            }
            // Each failed attempt closes its gatt, and a retry opens a new one in start.
            gatt.close();
            // With reConnectCount 2 there are up to three attempts, and onConnectFail is called
            // once, after the third fails.
            if (retries > 0) {
                retries--;
                handler.postDelayed(() -> {
                    // A link closed while waiting, by disconnect, replacement or init, skips the
                    // retry.
                    if (!closed) {
                        start();
                    }
                }, reConnectInterval);
            } else {
                synchronized (BleManager.this) {
                    links.remove(device.getMac());
                }
                // Marked closed so that late events from this attempt are ignored.
                closed = true;
                callback.onConnectFail(device, exception);
            }
        }

        //主动断开：已连接的回调 onDisConnected(true, ...)
        void disconnect() {
            // Read before close resets connected, so onDisConnected is sent only for a link that
            // had finished connecting.
            boolean wasConnected = connected;
            links.remove(device.getMac());
            if (gatt != null) {
                gatt.disconnect();
            }
            close();
            if (wasConnected) {
                // The status is always 0 here, and the gatt passed along is already closed.
                handler.post(() -> callback.onDisConnected(true, device, gatt, 0));
            }
        }

        /**
         * Idempotent and silent: it calls no listener, so callers decide which event to send.
         */
        void close() {
            closed = true;
            connected = false;
            handler.removeCallbacks(connectTimeout);
            handler.removeCallbacks(notifyTimeout);
            if (gatt != null) {
                gatt.close();
            }
        }
    }
}
