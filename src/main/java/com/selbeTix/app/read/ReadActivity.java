/*
 * Hosts two pages in a ViewPager, click-read at index 0 and click-watch at index 1, and keeps a
 * Bluetooth pen connected through KerneltecSDK and BleUtil. initData registers a Bluetooth on/off
 * receiver, initializes the SDK with this activity as its callback, builds the pager and, 500 ms
 * later, starts a scan through the permission dispatcher. The SDK's connection callbacks are
 * forwarded to both pages through their view interfaces and drive a connect dialog; a disconnect
 * or failed connect starts a new scan. Five minutes after each connect, the pen's MAC is checked
 * with a server. onDestroy undoes the receiver, pending delayed steps and the connection.
 */
package com.selbeTix.app.read;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.cloudapi.sdk.model.ApiCallback;
import com.alibaba.cloudapi.sdk.model.ApiRequest;
import com.alibaba.cloudapi.sdk.model.ApiResponse;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixsatra.kernelCyberNorth.KerneltecSDK;
import com.ixsatra.kernelCyberNorth.callback.InitSDKCallBack;
import com.ixsatra.kernelCyberNorth.util.BleUtil;
import com.selbeTix.app.R;
import com.selbeTix.app.base.BaseActivity;
import com.selbeTix.app.common.CommonConstant;
import com.selbeTix.app.http.HttpByteToString;
import com.selbeTix.app.http.HttpsApiClient_selbetix;
import com.selbeTix.app.read.clickread.ClickReadFragment;
import com.selbeTix.app.read.clickread.IClickReadView;
import com.selbeTix.app.read.clickwatch.ClickWatchFragment;
import com.selbeTix.app.read.clickwatch.IClickWatchView;
import com.selbeTix.app.setting.SystemSettingActivity;
import com.selbeTix.app.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import permissions.dispatcher.PermissionRequest;

public class ReadActivity extends BaseActivity implements View.OnClickListener , InitSDKCallBack, BleUtil.BleConnectStateListener {

    private static final String TAG = "ReadActivity";
    /**
     * Checked by onKeyDown: while true, the back key asks the watch page to leave full screen
     * instead of counting toward exit.
     */
    public boolean isFullScreen = false;
    private ImageView mSwitchImg, mSettingImg;
    private ViewPager mViewPager;
    private ImageView animImg;
    /**
     * Order matters: index 0 must be the ClickReadFragment and index 1 the ClickWatchFragment,
     * because initData and onKeyDown cast by position.
     */
    private List<Fragment> fragmentList;
    private ImageView readTypeImg;
    /**
     * Created on the first show and reused afterwards; each show replaces its content with a
     * freshly inflated layout.
     */
    private Dialog penConnectDialog;
    /**
     * Both pages get every pen state change through these; they are set in initData, and the null
     * checks in the callbacks cover calls that arrive before that.
     */
    private IClickReadView iClickReadView;
    private IClickWatchView iClickWatchView;
    /**
     * Track the selected page; onPageSelected updates both, and initData sets the page 0 state
     * itself.
     */
    private boolean isClickReadShow = false;
    private boolean isClickWatchShow = false;
    /**
     * dialogBg and animImg point into the most recently inflated dialog layout; bleConnected
     * changes them to show success.
     */
    private RelativeLayout dialogBg;
    // Runs the delayed steps after the pen connects; onDestroy drops what is still pending.
    private final Handler connectedHandler = new Handler();

    @Override
    protected int bindPhoneLayout() {
        return R.layout.activity_read;
    }

    @Override
    protected int bindPadLayout() {
        return R.layout.activity_read_pad;
    }

    @Override
    protected void initView() {
        ViewGroup viewGroup = getWindow().getDecorView().findViewById(R.id.read_view);
        if (viewGroup != null) {
            viewGroup.setPadding(0, getStatusBarHeight(), 0, 0);
        }
        mSwitchImg = findViewById(R.id.read_switch_img);
        mSettingImg = findViewById(R.id.read_setting_img);
        mViewPager = findViewById(R.id.read_fragment_viewpager);
        readTypeImg = findViewById(R.id.click_read_icon);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "onStart");
    }

    @Override
    protected void initEvent() {

        mSettingImg.setOnClickListener(this);
        mSwitchImg.setOnClickListener(this);

        // Keeps the top icons and state flags in step with the visible page, whether it changed by
        // swipe or by the switch button; page 0 shows the read icon and a switch to watch, page 1
        // the reverse.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                if (i == 0) {
                    isClickReadShow = true;
                    isClickWatchShow = false;
                    readTypeImg.setImageResource(R.drawable.phone_click_read_icon);
                    mSwitchImg.setImageResource(R.drawable.phone_click_read_switch_click_watch_selector);
                } else if (i == 1) {
                    isClickReadShow = false;
                    isClickWatchShow = true;
                    readTypeImg.setImageResource(R.drawable.phone_click_watch_top_bar_ren);
                    mSwitchImg.setImageResource(R.drawable.phone_click_read_switch_click_read_selector);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Must pair with the unregister in onDestroy.
        registerBleReceiver(true);
        //注册离线sdk连接的回调监听
        KerneltecSDK.mInstance().initSDK(getApplication(), this);
        KerneltecSDK.mInstance().setMold("no");

        /**
         * viewpager
         */
        fragmentList = new ArrayList<>();
        ClickReadFragment clickReadFragment = new ClickReadFragment();
        ClickWatchFragment clickWatchFragment = new ClickWatchFragment();

        fragmentList.add(clickReadFragment);
        fragmentList.add(clickWatchFragment);

        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible page reaches RESUMED; the
        // other stays STARTED.
        ReadFragmentAdapter mReadFragmentAdapter = new ReadFragmentAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        mReadFragmentAdapter.setFragmentList(fragmentList);

        mViewPager.setAdapter(mReadFragmentAdapter);

        isClickReadShow = true;
        // These casts throw ClassCastException if the list order or fragment types change.
        iClickReadView = (IClickReadView) fragmentList.get(0);
        iClickWatchView = (IClickWatchView) fragmentList.get(1);

        //点读页面也要连接点击笔进行连接配对
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs 500 ms after initData on a plain Handler that onDestroy does not clear, and
                // goes through the location permission check before scanning.
                ReadActivityPermissionsDispatcher.startScanAndConnectBleWithPermissionCheck(ReadActivity.this);
            }
        }, 500);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.read_switch_img:
                // The button flips pages, 0 to 1 and 1 to 0; the icon set here is the same one
                // onPageSelected sets for the new page.
                int currentItemIndex = mViewPager.getCurrentItem();
                if (currentItemIndex == 0) {
                    mSwitchImg.setImageResource(R.drawable.phone_click_read_switch_click_read_selector);
                    mViewPager.setCurrentItem(1);
                } else if (currentItemIndex == 1) {
                    mSwitchImg.setImageResource(R.drawable.phone_click_read_switch_click_watch_selector);
                    mViewPager.setCurrentItem(0);
                }
                break;
            case R.id.read_setting_img:
                startActivity(new Intent(ReadActivity.this, SystemSettingActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling connectedHandler keeps the 2 s dialog dismiss and the 5 min MAC check from
        // running after destruction; bleDisconnect then closes the pen link.
        super.onDestroy();
        registerBleReceiver(false);
        connectedHandler.removeCallbacksAndMessages(null);
        BleUtil.getInstance().bleDisconnect();
    }

    /**
     * Registers or unregisters bleConnReceiver for adapter on/off changes; calls must alternate,
     * since unregistering a receiver that is not registered throws IllegalArgumentException.
     */
    private void registerBleReceiver(boolean isRegister){
        if(isRegister){
            IntentFilter makeFilter = new IntentFilter();
            makeFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            registerReceiver(bleConnReceiver, makeFilter);
        }else{
            unregisterReceiver(bleConnReceiver);
        }

    }


    /**
     * 连接蓝牙笔的页面
     */
    public void showPenConnectDialog() {
        if (penConnectDialog == null) {
            penConnectDialog = new Dialog(this, R.style.dialog);
        }
        LayoutInflater inflater = LayoutInflater.from(this);
        // A new layout each call, so animImg and dialogBg refer to the views now on screen.
        View layout = inflater.inflate(R.layout.phone_click_read_ble_dialog_layout, null);
        dialogBg = layout.findViewById(R.id.phone_ble_conn_bg);
        animImg = layout.findViewById(R.id.phone_ble_conn_anim_img);
        ImageView skipView = layout.findViewById(R.id.phone_ble_conn_dialog_skip);

        // The image's background must be an AnimationDrawable or this cast throws; the frame
        // animation runs until the dialog is dismissed.
        AnimationDrawable frameAnim = (AnimationDrawable) animImg.getBackground();
        frameAnim.start();

        // Skip only closes the dialog; it makes no call into the SDK or BleUtil.
        skipView.setOnClickListener(view -> penConnectDialog.dismiss());

        // Replaced on each show, so dismissing stops the animation started by the latest call.
        penConnectDialog.setOnDismissListener(dialog -> frameAnim.stop());

        penConnectDialog.setContentView(layout);
        // Touches outside do not close it; the skip button and the 2 s dismiss after bleConnected
        // do.
        penConnectDialog.setCanceledOnTouchOutside(false);
        penConnectDialog.show();
    }

    /**
     * Called by the permission dispatcher once location permission is held; any exception from the
     * SDK is printed and swallowed, so the caller gets no signal that the scan did not start.
     */
    void startScanAndConnectBle() {
        try {
            KerneltecSDK.mInstance().scanBleAndConnect(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both denial callbacks show the same toast asking the user to enable location in settings;
     * permissionDenied also runs when the rationale dialog is cancelled.
     */
    void permissionDenied() {
        LogUtil.d(TAG, "手机定位权限未开启");
        Toast.makeText(ReadActivity.this, "请到设置中开启定位权限，避免搜索不到蓝牙设备", Toast.LENGTH_SHORT).show();
    }

    void neverAskAgain() {
        LogUtil.d(TAG, "手机定位权限未开启");
        Toast.makeText(ReadActivity.this, "请到设置中开启定位权限，避免搜索不到蓝牙设备", Toast.LENGTH_SHORT).show();
    }

    /**
     * Shown by the dispatcher when a rationale is due; the positive button calls request.proceed
     * to ask the system again, the negative calls request.cancel, which ends in permissionDenied.
     */
    void showRationaleForLocal(final PermissionRequest request) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ReadActivity.this);
        builder.setMessage("避免搜索不到蓝牙设备，需要开启手机的定位权限");
        builder.setPositiveButton("开启权限", (dialog, which) -> request.proceed());
        builder.setNegativeButton("取消", (dialog, which) -> request.cancel());
        AlertDialog alertDialog = builder.show();
        //设置dialog的宽高
        Window window = alertDialog.getWindow();
        //设置window宽高为屏幕款的0.8
        Display d = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams attributes = window.getAttributes();
        // Width is 80% of the display width, e.g. a 1080 px display gives (int)(1080 * 0.8) = 864
        // px; the window is centered.
        attributes.width = (int) (d.getWidth() * 0.8);
        attributes.gravity = Gravity.CENTER;
        window.setAttributes(attributes);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards to the dispatcher, which acts only on its own request code.
        ReadActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * Looks up the connected pen's MAC and asks the server whether it is allowed for
     * CommonConstant.user_id; an empty MAC is logged but still sent.
     */
    private void checkBluetoothMac() {
        String bluetoothMac = BleUtil.getInstance().getMac();
        if (TextUtils.isEmpty(bluetoothMac) || "".equals(bluetoothMac)) {
            LogUtil.d(TAG, "再验证蓝牙mac地址是否合法的方法里面 ，蓝牙的mac地址没有获取到！！！！");
        }
        // A network failure leaves the connection untouched.
        HttpsApiClient_selbetix.getInstance().other_allowmac(CommonConstant.user_id, bluetoothMac, new ApiCallback() {
            @Override
            public void onFailure(ApiRequest request, Exception e) {

            }

            @Override
            public void onResponse(ApiRequest request, ApiResponse response) {
                // Parsing, toast and disconnect are moved onto the UI thread.
                ReadActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String resultString = HttpByteToString.getResultString(request, response);
                        JSONObject object = JSON.parseObject(resultString);
                        // A body that parses to null is ignored; status "200" accepts the pen,
                        // "500" shows a toast and disconnects it, and any other status does
                        // nothing.
                        if (object != null) {
                            String status = object.getString("status");
                            if ("200".equals(status)) {//正常通过验证

                            } else if ("500".equals(status)) {//不能通过验证
                                Toast.makeText(ReadActivity.this, "此蓝牙笔未授权，已自动断开蓝牙连接", Toast.LENGTH_SHORT).show();
                                BleUtil.getInstance().bleDisconnect();
                            }
                        }
                    }
                });
            }
        });
    }

    //处理键盘事件
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In full screen the back key asks the watch page to exit full screen; otherwise the first
        // press shows a toast and records mTime, and a second press within 2000 ms calls
        // System.exit(0), ending the whole process.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isFullScreen) {
                if (fragmentList.get(1) != null) {
                    ((ClickWatchFragment) fragmentList.get(1)).exitFullScreen();
                }
            } else {
                // Example: a press at t = 10000 ms with mTime = 0 gives 10000 > 2000, so toast and
                // mTime = 10000; a press at 11500 gives 1500 and exits; one at 12500 gives 2500
                // and shows the toast again.
                if (System.currentTimeMillis() - mTime > 2000) {
                    Toast.makeText(ReadActivity.this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                    mTime = System.currentTimeMillis();
                } else {
                    System.exit(0);
                }
            }

            // Returning true consumes the back key, so super.onKeyDown does not run for it.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void netDisconnected() {

    }

    @Override
    protected void netConnected() {

    }

    /**
     * Time of the last back press that showed the exit toast; 0 until then, so the first press
     * always shows the toast.
     */
    private long mTime;

    @Override
    public void initSDKSuccess() {
        // Starts scanning without the location permission check used on other paths, once the
        // pages that show the search exist.
        mViewPager.post(() -> KerneltecSDK.mInstance().scanBleAndConnect(this));
    }

    @Override
    public void initSDKFail(int errorCode) {

    }

    /**
     * Starts a scan through the location permission check, like the initial delayed scan.
     */
    @Override
    public void bleEnable() {
        ReadActivityPermissionsDispatcher.startScanAndConnectBleWithPermissionCheck(ReadActivity.this);
    }

    @Override
    public void bleUnEnable() {
        Log.d(TAG, "手机蓝牙功能未开启！！！");
        // Not cancelable, so the user must choose: open Bluetooth through BleUtil, or cancel,
        // which calls bleDisconnect; the dialog is sized to 80% of the display width after it is
        // shown.
        AlertDialog bleEnableDialog = new AlertDialog.Builder(this)
                .setMessage("连接蓝牙笔需要开启手机蓝牙功能，是否要开启蓝牙功能？")
                .setCancelable(false)
                .setPositiveButton("立即开启", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        BleUtil.getInstance().openBluetooth();
                        dialog.dismiss();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        BleUtil.getInstance().bleDisconnect();
                        dialog.dismiss();
                    }
                }).create();

        bleEnableDialog.show();
        Window window = bleEnableDialog.getWindow();
        //设置window宽高为屏幕款的0.8
        Display d = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = (int) (d.getWidth() * 0.8);
        attributes.gravity = Gravity.CENTER;
        window.setAttributes(attributes);
    }

    /**
     * Shows the connect dialog and tells both pages a search is in progress; each call shows the
     * dialog again with a fresh layout.
     */
    @Override
    public void bleSearching() {
        showPenConnectDialog();
        if (iClickReadView != null) {
            iClickReadView.bleSearching();
        }
        if (iClickWatchView != null) {
            iClickWatchView.bleSearching();
        }
    }

    @Override
    public void bleConnected() {
        if (iClickReadView != null) {
            iClickReadView.bleConnected();
        }
        if (iClickWatchView != null) {
            iClickWatchView.bleConnected();
        }
        // Needs showPenConnectDialog to have run, since animImg, dialogBg and penConnectDialog are
        // set there; connectedHandler then dismisses the dialog after 2000 ms and runs the MAC
        // check after 300 * 1000 = 300000 ms, five minutes.
        animImg.setVisibility(View.GONE);
        dialogBg.setBackgroundResource(R.drawable.phone_ble_pen_connect_success_bg);
        connectedHandler.postDelayed(() -> penConnectDialog.dismiss(), 2000);
        connectedHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                checkBluetoothMac();//5分钟之后再验证一遍，是否能够在离线sdk中获取到mac地址，且是否是合法的
            }
        }, 300 * 1000);
    }

    /**
     * Both pages show the disconnected state and a new scan starts through the permission check,
     * so the pen is searched for again.
     */
    @Override
    public void bleDisconnect() {
        if (iClickReadView != null) {
            iClickReadView.bleDisconnect();
        }
        if (iClickWatchView != null) {
            iClickWatchView.bleDisconnect();
        }
        ReadActivityPermissionsDispatcher.startScanAndConnectBleWithPermissionCheck(ReadActivity.this);
    }

    /**
     * A failed connect is handled like a disconnect: pages are told bleDisconnect and scanning
     * restarts; errorCode is not used.
     */
    @Override
    public void bleConnectFail(int errorCode) {
        if (iClickReadView != null) {
            iClickReadView.bleDisconnect();
        }
        if (iClickWatchView != null) {
            iClickWatchView.bleDisconnect();
        }
        ReadActivityPermissionsDispatcher.startScanAndConnectBleWithPermissionCheck(ReadActivity.this);

    }

    /**
     * Reacts to adapter state broadcasts registered in initData; STATE_ON and the turning-on or
     * turning-off states do nothing.
     */
    private BroadcastReceiver bleConnReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing EXTRA_STATE defaults to STATE_OFF, so such an intent also shows the
            // enable-Bluetooth dialog.
            int extra = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);
            switch (extra) {
                case BluetoothAdapter.STATE_ON:
                    break;
                case BluetoothAdapter.STATE_OFF:
                    Log.d(TAG, "手机蓝牙功能未开启！！！");
                    // Same prompt as bleUnEnable: open Bluetooth or disconnect the pen,
                    // non-cancelable, 80% of the display width.
                    AlertDialog bleEnableDialog = new AlertDialog.Builder(ReadActivity.this)
                            .setMessage("连接蓝牙笔需要开始手机蓝牙功能，是否要开启蓝牙功能？")
                            .setCancelable(false)
                            .setPositiveButton("立即开启", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    BleUtil.getInstance().openBluetooth();
                                    dialog.dismiss();
                                }
                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    BleUtil.getInstance().bleDisconnect();
                                    dialog.dismiss();
                                }
                            }).create();

                    bleEnableDialog.show();
                    Window window = bleEnableDialog.getWindow();
                    //设置window宽高为屏幕款的0.8
                    Display d = getWindowManager().getDefaultDisplay();
                    WindowManager.LayoutParams attributes = window.getAttributes();
                    attributes.width = (int) (d.getWidth() * 0.8);
                    attributes.gravity = Gravity.CENTER;
                    window.setAttributes(attributes);
                    break;
            }
        }
    };
}
