/*
 * Drives ReadActivity against BackendStub and the Pen helper. Opening sends the IP check; an
 * allowed answer sets the SDK's IP_STATUS to 1, after which a delayed Bluetooth scan starts. Pen
 * connect, disconnect and battery events must then show the same image on both pages. Other tests
 * cover the location permission dialogs, a refused IP check, connect retries, a disabled adapter,
 * the five-minute check of the pen's address, and page switching, settings and the double-back
 * exit. setUp resets shared static state before each test, tearDown ends whatever activity open()
 * built, and idle() moves time on the main looper's clock.
 */
package com.selbeTix.app.read;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.ixsatra.kernelCyberNorth.util.BleUtil;
import com.orhanobut.hawk.Hawk;
import com.selbeTix.app.R;
import com.selbeTix.app.common.CommonConstant;
import com.selbeTix.app.setting.SystemSettingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;

import stubserver.BackendStub;
import testsupport.Pen;
import testsupport.Ui;

/** The read screen: SDK start, the pen's connection on both pages, page switch, settings, exit. */
@RunWith(RobolectricTestRunner.class)
public class ReadActivityTest {

    /**
     * Both location permissions, in the order the activity is expected to request them.
     */
    private static final String[] LOCATION = {ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION};
    private static final String NO_LOCATION = "请到设置中开启定位权限，避免搜索不到蓝牙设备";
    /**
     * Each pair holds one image per page, and assertImages checks both entries so the two pages
     * cannot disagree.
     */
    private static final int[] BLE = {R.id.click_read_conn_status_img, R.id.click_watch_ble_connect_status_img};
    private static final int[] BATTERY = {R.id.click_read_battery_status_img, R.id.click_watch_battery_level};
    /**
     * Set by open(); a null controller tells tearDown that no activity was built.
     */
    private ActivityController<ReadActivity> controller;
    private ReadActivity activity;

    @BeforeClass
    public static void startBackend() {
        BackendStub.start();
    }

    @Before
    public void setUp() {
        // Each test starts from BackendStub.reset(), an empty Hawk store and user 1001, whose id
        // the allowMac request carries. It also starts from IP_STATUS 0, which open() waits to see
        // become 1, and from Pen.reset().
        BackendStub.reset();
        Hawk.deleteAll();
        CommonConstant.user_id = "1001";
        com.ixsatra.kernelCyberNorth.util.CommonConstant.IP_STATUS = 0;
        Pen.reset();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            Ui.settle();
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void penIsFoundAndConnectedThenBothPagesFollowItsState() {
        open(true);
        // The IP check has already gone out, because open() waited for IP_STATUS to turn 1.
        assertTrue(BackendStub.requests().stream().anyMatch(r -> r.startsWith("GET /ipAddress")));
        // Half a second on the looper's clock lets the delayed scan start.
        idle(500);
        Ui.waitFor(Pen::isScanning);
        // While the scan runs, the latest dialog is the connection dialog, with its animation
        // running.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        View anim = dialog.findViewById(R.id.phone_ble_conn_anim_img);
        assertTrue(((AnimationDrawable) anim.getBackground()).isRunning());

        // Connecting hides the animation, swaps in the success background and sets both connection
        // images, all without idling.
        Pen.connect();
        assertEquals(View.GONE, anim.getVisibility());
        assertEquals(R.drawable.phone_ble_pen_connect_success_bg,
                shadowOf(dialog.findViewById(R.id.phone_ble_conn_bg).getBackground()).getCreatedFromResId());
        assertImages(BLE, R.drawable.phone_click_read_ble_connected);
        // The dialog closes by itself within two seconds of the connection.
        idle(2000);
        assertFalse(dialog.isShowing());

        // Disconnecting resets the connection and battery images on both pages and starts a new
        // scan.
        Pen.disconnect();
        assertImages(BLE, R.drawable.phone_click_read_ble_disconnect);
        assertImages(BATTERY, R.drawable.phone_click_read_battery_unkown_img);
        Ui.waitFor(Pen::isScanning);
    }

    @Test
    public void penIsFoundWhenTheIpAnswerComesAfterTheDelayedScan() {
        synchronized (BackendStub.class) { // the stand-in answers nothing while this is held
            open(true, false);
            idle(500);
            // With no IP answer yet, the delayed scan has not started even after 500 ms; it starts
            // only once the lock is released.
            assertFalse(Pen.isScanning());
        }
        Ui.waitFor(Pen::isScanning);
        Pen.connect();
        assertImages(BLE, R.drawable.phone_click_read_ble_connected);
    }

    @Test
    public void batteryCodesShowTheirLevelImageOnBothPages() {
        connectPen();
        // Each pair is a battery code and its image: 10 shows the 20 image, 30 the 40, 50 the 60
        // and 79 the 80, while 80 already shows the 100 image.
        int[][] levels = {{10, R.drawable.phone_click_read_battery_20_img}, {30, R.drawable.phone_click_read_battery_40_img},
                {50, R.drawable.phone_click_read_battery_60_img}, {79, R.drawable.phone_click_read_battery_80_img},
                {80, R.drawable.phone_click_read_battery_100_img}};
        for (int[] level : levels) {
            Pen.sendBattery(level[0]);
            assertImages(BATTERY, level[1]);
        }
        Pen.sendBattery(0); // no level: the last one stays
        assertImages(BATTERY, R.drawable.phone_click_read_battery_100_img);
    }

    @Test
    public void locationPermissionAskedWithReasonThenRefusedNeverAskAgainAndGranted() {
        // The rationale flag is set before opening, so the first request goes through the reason
        // dialog.
        shouldShowRationale(true);
        open(false);
        Ui.waitFor(Pen::isScanning); // the IP check's scan asks no permission: stop it to see the grant's
        BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
        // The callbacks are copied first because stopScan removes them from the collection being
        // iterated.
        new ArrayList<>(shadowOf(scanner).getScanCallbacks()).forEach(scanner::stopScan);
        idle(500);
        AlertDialog reason = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("避免搜索不到蓝牙设备，需要开启手机的定位权限", message(reason));
        // Confirming the reason dialog makes the activity request both permissions, as the next
        // lines assert.
        reason.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(LOCATION, request.requestedPermissions);

        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        // The denial is delivered twice: first while a rationale would still be shown, then as
        // never-ask-again. Both give the same toast, and neither starts a scan.
        activity.onRequestPermissionsResult(request.requestCode, LOCATION, denied);
        assertEquals(NO_LOCATION, ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        shouldShowRationale(false);
        activity.onRequestPermissionsResult(request.requestCode, LOCATION, denied);
        assertEquals(NO_LOCATION, ShadowToast.getTextOfLatestToast());
        assertFalse(Pen.isScanning());

        // The permission is granted on the application as well as reported in the result, and a
        // scan then starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        activity.onRequestPermissionsResult(request.requestCode, LOCATION,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Ui.waitFor(Pen::isScanning);
    }

    @Test
    public void refusedIpCheckStartsNoScanAndBluetoothMayStillBeSwitched() {
        BleUtil.getInstance().setBleConnectStateListener(null); // as in a fresh process
        // An empty allowed_ips list makes the IP check refuse, so IP_STATUS stays 0 and no scan is
        // started.
        BackendStub.data().put("allowed_ips", new com.alibaba.fastjson.JSONArray());
        open(true, false);
        Ui.waitFor(() -> BackendStub.requests().stream().anyMatch(r -> r.startsWith("GET /ipAddress")));
        // Waiting one real second lets the refusal reach the screen before the looper is idled.
        settle();
        idle(500);
        assertFalse(Pen.isScanning());
        assertEquals(0, com.ixsatra.kernelCyberNorth.util.CommonConstant.IP_STATUS);
        Pen.bluetoothOff(); // no scan has set the SDK's listener: nothing to tell
    }

    @Test
    public void penThatNeverAnswersFailsAfterItsRetriesAndTheScanStartsAgain() {
        open(true);
        // Once the pen appears, the scan stops while the activity tries to connect.
        Pen.appear();
        assertFalse(Pen.isScanning());
        idle(20 * 60_000); // ten retries of a 100 s connect time-out
        // Twenty minutes covers ten 100 s time-outs, which come to 1000 s, with room to spare;
        // after them the scan restarts and the disconnected image shows.
        Ui.waitFor(Pen::isScanning);
        assertImages(BLE, R.drawable.phone_click_read_ble_disconnect);
    }

    @Test
    public void bluetoothOffAsksToTurnItOn() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        open(true);
        idle(500);
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("连接蓝牙笔需要开启手机蓝牙功能，是否要开启蓝牙功能？", message(prompt));
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        // The positive button has enabled the adapter by the next looper pass.
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());

        // Bluetooth turning off during the session brings the prompt back; any showing alert
        // dialog with the prompt text satisfies the check.
        Pen.bluetoothOff();
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof AlertDialog && d.isShowing()
                && "连接蓝牙笔需要开始手机蓝牙功能，是否要开启蓝牙功能？".equals(message((AlertDialog) d))));
    }

    @Test
    public void fiveMinutesAfterConnectingAnAllowedPenStaysAndAnUnknownOneIsDropped() {
        // Adding Pen.MAC to allowed_macs makes this pen pass the check below.
        BackendStub.data().getJSONArray("allowed_macs").add(Pen.MAC);
        connectPen();
        String check = "GET /allowMac mac_address=" + Pen.MAC + "&user_id=1001";
        // At 299 s after connecting no check has gone out; one more second reaches 300 s, and the
        // allowMac request is sent.
        idle(299_000);
        assertFalse(BackendStub.requests().contains(check));
        idle(1000);
        Ui.waitFor(() -> BackendStub.requests().contains(check));
        settle();
        // An allowed pen stays connected and no toast is shown.
        assertTrue(Pen.isConnected());
        assertNull(ShadowToast.getTextOfLatestToast());

        // With the list emptied, the reconnected pen's check at 300 s is refused: a toast appears,
        // the pen is dropped and the connection images reset.
        BackendStub.data().getJSONArray("allowed_macs").clear();
        Pen.disconnect();
        Pen.connect();
        idle(300_000);
        Ui.waitFor(() -> "此蓝牙笔未授权，已自动断开蓝牙连接".equals(ShadowToast.getTextOfLatestToast()));
        Ui.waitFor(() -> !Pen.isConnected());
        assertImages(BLE, R.drawable.phone_click_read_ble_disconnect);
    }

    @Test
    public void switchAndSwipeMoveBetweenPagesSettingsOpensAndBackTwiceExits() {
        open(true);
        ImageView switchImg = activity.findViewById(R.id.read_switch_img);
        ViewPager pager = activity.findViewById(R.id.read_fragment_viewpager);
        switchImg.performClick();
        assertPage(pager, 1);
        switchImg.performClick();
        assertPage(pager, 0);
        pager.setCurrentItem(1);
        assertPage(pager, 1);
        pager.setCurrentItem(0);
        assertPage(pager, 0);

        activity.findViewById(R.id.read_setting_img).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(SystemSettingActivity.class.getName(), settings.getComponent().getClassName());

        // The first back press shows the press-again toast and is consumed without finishing the
        // activity.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // System.exit is caught by a security manager whose checkExit throws. Its checkPermission
        // is left empty so that installing and removing the manager itself is not refused.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
            // This line is reached only if the second back press returned without calling
            // System.exit.
            fail("a second back within 2 s ends the program");
        } catch (SecurityException exit) {
            assertEquals("exit 0", exit.getMessage());
        } finally {
            // The manager is removed in finally so that no later test runs under it.
            System.setSecurityManager(null);
        }
    }

    private void open(boolean location) {
        open(location, true);
    }

    /**
     * Location is granted before the activity is built, so its startup sees the permission.
     * Passing false for waitForIpCheck lets a test open the screen while the IP answer is held
     * back or refused.
     */
    private void open(boolean location, boolean waitForIpCheck) {
        if (location) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        }
        controller = Robolectric.buildActivity(ReadActivity.class).setup();
        activity = controller.get();
        if (waitForIpCheck) {
            Ui.waitFor(() -> com.ixsatra.kernelCyberNorth.util.CommonConstant.IP_STATUS == 1);
        }
    }

    private void connectPen() {
        open(true);
        Pen.connect();
        assertImages(BLE, R.drawable.phone_click_read_ble_connected);
    }

    private void assertPage(ViewPager pager, int page) {
        assertEquals(page, pager.getCurrentItem());
        // Page 0 shows the switch-to-watch selector and the read icon; page 1 shows the
        // switch-to-read selector and the watch top-bar image.
        assertEquals(page == 0 ? R.drawable.phone_click_read_switch_click_watch_selector
                : R.drawable.phone_click_read_switch_click_read_selector, resourceOf(R.id.read_switch_img));
        assertEquals(page == 0 ? R.drawable.phone_click_read_icon : R.drawable.phone_click_watch_top_bar_ren,
                resourceOf(R.id.click_read_icon));
    }

    private void assertImages(int[] views, int drawable) {
        for (int view : views) {
            assertEquals(drawable, resourceOf(view));
        }
    }

    private int resourceOf(int imageView) {
        // Reads the resource id that Robolectric records for the drawable, so the comparison is by
        // resource rather than by bitmap.
        return shadowOf(((ImageView) activity.findViewById(imageView)).getDrawable()).getCreatedFromResId();
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static void shouldShowRationale(boolean show) {
        for (String permission : LOCATION) {
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                    .setShouldShowRequestPermissionRationale(permission, show);
        }
    }

    private static void idle(long millis) {
        // Runs every main-looper task that falls due within the span, without any real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets an answer already sent reach the screen. */
    private static void settle() {
        // Waits one second of real time through Ui.waitFor, whereas idle() moves only the looper's
        // clock.
        long until = System.currentTimeMillis() + 1000;
        Ui.waitFor(() -> System.currentTimeMillis() > until);
    }
}
