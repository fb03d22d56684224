package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.os.Looper;

import com.ixsatra.kernelCyberNorth.util.CommonConstant;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * Plays the reading pen "MP-BLE" through Robolectric's Bluetooth shadows. Call from the test
 * (main) thread; each call idles the main looper until the SDK has taken its step.
 * <ul>
 * <li>{@code Pen.reset()} — in @Before, before the app starts: phone Bluetooth on (no broadcast),
 * pen not yet seen, the SDK's IP status back to its process-start value 0.</li>
 * <li>{@code Pen.appear()} — waits for the SDK's LE scan (letting the main looper's clock run in
 * 10 ms steps, since the app may scan after a delay) and hands it one scan result for
 * {@link #NAME} at {@link #MAC} (only scans running now see it). The SDK then calls connectGatt.</li>
 * <li>{@code Pen.connect()} — appear() if the SDK has not yet asked to connect, then answers the
 * connection (GATT connected, service fff0 with notify characteristic fff1 and its 2902
 * descriptor discoverable) and waits until the SDK has enabled the notification.</li>
 * <li>{@code Pen.send(byte[])} / {@code Pen.sendHex("00A5A5A511000032")} — incoming fff1 bytes.</li>
 * <li>{@code Pen.sendBattery(percent)}, {@code Pen.sendCode(code)} (OID2 code: book, language
 * 0-9 or media, by the SDK's code ranges), {@code Pen.sendOid3(code)}; the frames alone:
 * {@code battery(p)}, {@code oid2(c)}, {@code oid3(c)}.</li>
 * <li>{@code Pen.disconnect()} — the pen drops the link.</li>
 * <li>{@code Pen.bluetoothOff()} / {@code Pen.bluetoothOn()} — phone Bluetooth switched, with the
 * ACTION_STATE_CHANGED broadcast (off also drops the link).</li>
 * <li>{@code Pen.isConnected()}, {@code Pen.isScanning()}.</li>
 * </ul>
 * Frames are 8 bytes, read by ClassifyBleCode from their upper-case hex: byte 0 a header, bytes 1-4
 * "A5A5A511" for battery ("xxxx01FF" in bytes 3-4 for OID3), bytes 5-7 the value.
 */
public final class Pen {
    public static final String NAME = "MP-BLE";
    public static final String MAC = "C8:47:8C:00:12:34";
    public static final UUID SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    public static final UUID CHARACTERISTIC = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private Pen() {
    }

    public static void reset() {
        shadowOf(adapter()).setEnabled(true);
        // as in a fresh process: the SDK's IP check not yet passed (static state outlives a test)
        CommonConstant.IP_STATUS = 0;
    }

    public static void appear() {
        BluetoothDevice device = device();
        // the app may start its scan after a delay: let the clock run while waiting
        long end = System.currentTimeMillis() + 10_000;
        while (!isScanning()) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the app did not scan for the pen in 10 s");
            }
            sleep();
        }
        ScanResult result = new ScanResult(device, null, -50, System.nanoTime());
        for (ScanCallback callback : shadowOf(adapter().getBluetoothLeScanner()).getScanCallbacks()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
        idle();
    }

    public static void connect() {
        if (gatt() == null || shadowOf(gatt()).isClosed()) {
            appear();
        }
        Ui.waitFor(() -> gatt() != null && !shadowOf(gatt()).isClosed());
        BluetoothGatt gatt = gatt();
        shadowOf(gatt).notifyConnection(MAC);
        Ui.waitFor(() -> Arrays.equals(shadowOf(gatt).getLatestWrittenBytes(),
                BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE));
    }

    public static void send(byte[] bytes) {
        BluetoothGatt gatt = gatt();
        BluetoothGattCharacteristic characteristic = gatt.getService(SERVICE).getCharacteristic(CHARACTERISTIC);
        characteristic.setValue(bytes);
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, characteristic, bytes);
        idle();
    }

    public static void sendHex(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        send(bytes);
    }

    public static void sendBattery(int percent) {
        send(battery(percent));
    }

    public static void sendCode(int code) {
        send(oid2(code));
    }

    public static void sendOid3(int code) {
        send(oid3(code));
    }

    public static byte[] battery(int percent) {
        return frame(0xA5, 0xA5, 0x11, percent);
    }

    public static byte[] oid2(int code) {
        return frame(0x00, 0x00, 0x00, code);
    }

    public static byte[] oid3(int code) {
        return frame(0x00, 0x01, 0xFF, code);
    }

    public static void disconnect() {
        BluetoothGatt gatt = gatt();
        if (gatt != null && shadowOf(gatt).isConnected()) {
            shadowOf(gatt).notifyDisconnection(MAC);
        }
        idle();
    }

    public static void bluetoothOff() {
        disconnect();
        shadowOf(adapter()).setEnabled(false);
        broadcast(BluetoothAdapter.STATE_OFF);
    }

    public static void bluetoothOn() {
        shadowOf(adapter()).setEnabled(true);
        broadcast(BluetoothAdapter.STATE_ON);
    }

    public static boolean isConnected() {
        BluetoothGatt gatt = gatt();
        return gatt != null && shadowOf(gatt).isConnected() && !shadowOf(gatt).isClosed();
    }

    public static boolean isScanning() {
        return adapter().isEnabled() && !shadowOf(adapter().getBluetoothLeScanner()).getScanCallbacks().isEmpty();
    }

    private static byte[] frame(int b2, int b3, int b4, int value) {
        return new byte[]{0x00, (byte) 0xA5, (byte) b2, (byte) b3, (byte) b4,
                (byte) (value >> 16 & 0x0F), (byte) (value >> 8), (byte) value};
    }

    private static void broadcast(int state) {
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, state));
        idle();
    }

    private static BluetoothAdapter adapter() {
        return BluetoothAdapter.getDefaultAdapter();
    }

    /** The pen as the phone sees it; each new GATT link finds the fff0/fff1 service. */
    private static BluetoothDevice device() {
        BluetoothDevice device = adapter().getRemoteDevice(MAC);
        shadowOf(device).setName(NAME);
        shadowOf(device).setGattConnectionInterceptor(gatt -> {
            BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(CHARACTERISTIC,
                    BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
            characteristic.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
            service.addCharacteristic(characteristic);
            shadowOf(gatt).addDiscoverableService(service);
            shadowOf(gatt).allowCharacteristicNotification(characteristic);
        });
        return device;
    }

    private static BluetoothGatt gatt() {
        List<BluetoothGatt> gatts = shadowOf(device()).getBluetoothGatts();
        return gatts.isEmpty() ? null : gatts.get(gatts.size() - 1);
    }

    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
