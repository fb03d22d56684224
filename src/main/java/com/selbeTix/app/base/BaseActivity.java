/*
 * Template base for the app's activities. onCreate keeps the screen on and inflates the phone or
 * pad layout, chosen from the global device-type constant. It then calls the subclass hooks
 * initView, initEvent and initData in that fixed order, so views exist before listeners are set
 * and before any data loading starts. The class also holds a connectivity broadcast receiver and a
 * status-bar height helper that subclasses use for padding.
 */
package com.selbeTix.app.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.selbeTix.app.common.CommonConstant;
import com.selbeTix.app.common.DeviceTypeConstant;

public abstract class BaseActivity extends AppCompatActivity {

    private static final String TAG = "BaseActivity";


    /**
     * Only logs the action of each broadcast it receives under TAG.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "broadcastReceiver ----- " + intent.getAction());
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The flag applies to this activity's window, so the screen stays on only while this
        // window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // device type 1 is the phone layout, everything else uses the pad layout
        if (CommonConstant.CURRENT_DEVICE_TYPE == DeviceTypeConstant.DEVICE_TYPE_PHONE) {
            setContentView(bindPhoneLayout());
        } else {
            setContentView(bindPadLayout());
        }

        // Order matters: initView must find the views before initEvent attaches listeners to them,
        // and initData may start requests whose results touch those views.
        initView();
        initEvent();
        // This passes the launching intent's extras, not the saved instance state, despite the
        // hook's parameter name. It is null when the intent carried no extras.
        initData(getIntent().getExtras());
    }


    protected abstract int bindPhoneLayout();

    protected abstract int bindPadLayout();

    protected abstract void initView();

    protected abstract void initEvent();

    protected abstract void initData(Bundle savedInstanceState);

    protected abstract void netConnected();

    protected abstract void netDisconnected();

    /**
     * A true argument registers the receiver for Wi-Fi state, network state and connectivity
     * actions; false does nothing here.
     */
    private void registerReceiver(boolean isRegister) {
        if (isRegister) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

            registerReceiver(broadcastReceiver, filter);
        }
    }


    /**
     * 获取状态栏高度
     */
    public int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform's status_bar_height dimension by name. Identifier 0 means it was
        // not found, which leaves the result at 0 pixels.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

}
