/*
 * Runs the settings screen. It shows the user id, the app version and a stored 5G switch, opens
 * the manual, feedback, membership, buy, website and agreement pages, and activates a membership
 * from a scanned QR code. initData reads the 5G flag and user id from Hawk, then requests the
 * settings page; that response fills the buy and website links and starts the version check, which
 * sets updateUrl and the version labels. Activation runs from buyKey through the camera permission
 * check to scanQr, back through onActivityResult with request code 1, and into getKeyData. The
 * generated permissions dispatcher relies on onRequestPermissionsResult forwarding each result.
 */
package com.selbeTix.app.setting;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.alibaba.cloudapi.sdk.model.ApiCallback;
import com.alibaba.cloudapi.sdk.model.ApiRequest;
import com.alibaba.cloudapi.sdk.model.ApiResponse;
import com.google.gson.Gson;
import com.orhanobut.hawk.Hawk;
import com.selbeTix.app.R;
import com.selbeTix.app.base.BaseActivity;
import com.selbeTix.app.common.CommonConstant;
import com.selbeTix.app.http.HttpByteToString;
import com.selbeTix.app.http.HttpsApiClient_selbetix;
import com.selbeTix.app.instructions.ManualActivity;
import com.selbeTix.app.setting.bean.KeyBean;
import com.selbeTix.app.setting.bean.SystemSetBean;
import com.selbeTix.app.user.VipSettingActivity;
import com.selbeTix.app.utils.LogUtil;

import me.jessyan.autosize.AutoSizeCompat;
import me.jessyan.autosize.internal.CustomAdapt;

import org.json.JSONException;
import org.json.JSONObject;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class SystemSettingActivity extends BaseActivity {
    private ImageView systemIvBack;
    private RelativeLayout manual, feedback,
            buyCard, updateVersion, toGuanWang;
    private TextView setUserId, website, businessEmail, currentVersion,
            newVersion;
    private ImageView open5g, close5g;
    /**
     * buyUrl and guanwangUrl stay null until the settings response sets them.
     */
    private String buyUrl, sUrl, pUrl, guanwangUrl;
    private RelativeLayout buyKey;
    /**
     * Read in initData and sent with the activation request, so getKeyData relies on initData
     * having run first.
     */
    private String uId;
    private TextView newLog;
    private RelativeLayout button5g;
    private TextView agreementLinks;
    private String updateUrl = "";

    @Override
    protected void netConnected() {

    }

    @Override
    protected void netDisconnected() {

    }

    @Override
    protected int bindPadLayout() {
        // Rescales density so the screen height counts as 640 dp before the tablet layout is used;
        // height is the base because isBaseOnWidth returns false.
        AutoSizeCompat.autoConvertDensityOfCustomAdapt(getResources(), new CustomAdapt() {
            @Override
            public float getSizeInDp() {
                return 640;
            }

            @Override
            public boolean isBaseOnWidth() {
                return false;
            }
        });
        return R.layout.pad_activity_system_setting;
    }

    @Override
    protected int bindPhoneLayout() {
        return R.layout.activity_system_setting;
    }

    @Override
    protected void initView() {
        // Pushes the content below the status bar. The null check skips this when the inflated
        // layout has no setting_view.
        ViewGroup settingView = getWindow().getDecorView().findViewById(R.id.setting_view);
        if (settingView != null) {
            settingView.setPadding(0, getStatusBarHeight(), 0, 0);
        }
        systemIvBack = findViewById(R.id.system_iv_back);
        manual = findViewById(R.id.view_set_2);
        feedback = findViewById(R.id.view_set_3);
        setUserId = findViewById(R.id.set_user_id);
        updateVersion = findViewById(R.id.view_set_4);
        buyCard = findViewById(R.id.set_buy_card);
        website = findViewById(R.id.set_web_url);
        businessEmail = findViewById(R.id.set_email);
        currentVersion = findViewById(R.id.version_code);
        open5g = findViewById(R.id.set_open_5g);
        close5g = findViewById(R.id.set_close_5g);
        buyKey = findViewById(R.id.view_buy_1);
        newVersion = findViewById(R.id.news_version_code);
        newLog = findViewById(R.id.new_view);
        button5g = findViewById(R.id.view_set_1);
        toGuanWang = findViewById(R.id.view_web_1);
        agreementLinks = findViewById(R.id.fwxy);
    }

    @Override
    protected void initEvent() {
        systemIvBack.setOnClickListener(v -> onBackPressed());
        //激活按钮
        buyKey.setOnClickListener(v -> {
            // Request code 1 is the code onActivityResult checks for the scan result. The
            // dispatcher calls scanQr only once the camera permission is granted; otherwise the
            // rationale, denied or never-ask method runs.
            SystemSettingActivityPermissionsDispatcher.scanQrWithPermissionCheck(SystemSettingActivity.this, 1);
        });
        //购卡
        buyCard.setOnClickListener(v -> {
            // buyUrl comes from the settings response; until then the row opens nothing.
            if (TextUtils.isEmpty(buyUrl)) {
                return;
            }
            Uri parse = Uri.parse(buyUrl);
            startActivity(new Intent(Intent.ACTION_VIEW, parse));
        });
        //使用说明
        manual.setOnClickListener(v -> startActivity(new Intent(this, ManualActivity.class)));
        //反馈
        feedback.setOnClickListener(v -> startActivity(new Intent(this, FeedBackActivity.class)));
        //会员设置
        setUserId.setOnClickListener(v -> startActivity(new Intent(this, VipSettingActivity.class)));

        button5g.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the stored "5G" flag and shows the icon for the new value. An unset flag
                // counts as off, as initData shows it.
                Boolean is5G = Hawk.get("5G", false);
                // For example, a stored true shows the off icon and stores false, so the next tap
                // switches it back on.
                if (is5G) {
                    close5g.setVisibility(View.VISIBLE);
                    open5g.setVisibility(View.GONE);
                    Hawk.put("5G", false);
                } else {
                    open5g.setVisibility(View.VISIBLE);
                    close5g.setVisibility(View.GONE);
                    Hawk.put("5G", true);
                }
            }
        });

        //版本更新
        updateVersion.setOnClickListener(v -> {
            checkAppVersionWeb();
        });
        //官网跳转
        toGuanWang.setOnClickListener(v -> {
            // guanwangUrl also comes from the settings response, so the website row opens nothing
            // until that response has arrived.
            if (TextUtils.isEmpty(guanwangUrl)) {
                return;
            }
            Uri parse = Uri.parse(guanwangUrl);
            startActivity(new Intent(Intent.ACTION_VIEW, parse));
        });
        //用户协议
        SpannableString spannableString = new SpannableString("《用户协议》及《隐私政策》");
        // The spans [0,6) and [7,13) cover exactly the two bracketed titles in the 13-character
        // text, so the joining character in the middle is not clickable. Each span opens
        // WebViewActivity with its page passed in the "url" extra.
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View v) {
                Intent toWeb = new Intent(SystemSettingActivity.this, WebViewActivity.class);
                String url = "https://admin.app-host.example/service";
                toWeb.putExtra("url", url);
                startActivity(toWeb);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // Draws the link white and underlined in place of the default link color.
                super.updateDrawState(ds);
                ds.setColor(ContextCompat.getColor(SystemSettingActivity.this, R.color.white));
                ds.setUnderlineText(true);
            }
        }, 0, 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View v) {
                Intent toYinSi = new Intent(SystemSettingActivity.this, WebViewActivity.class);
                String url = "https://admin.app-host.example/privacy";
                toYinSi.putExtra("url", url);
                startActivity(toYinSi);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(ContextCompat.getColor(SystemSettingActivity.this, R.color.white));
                ds.setUnderlineText(true);
            }
        }, 7, 13, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod makes the spans respond to taps. The transparent highlight removes
        // the colored box that would otherwise show while a link is pressed.
        agreementLinks.setMovementMethod(LinkMovementMethod.getInstance());
        agreementLinks.setText(spannableString);
        agreementLinks.setHighlightColor(Color.TRANSPARENT);
    }

    private void checkAppVersionWeb() {
        // updateUrl stays "" until checkAppVersion finds a different server version; until then
        // the row opens nothing.
        if (TextUtils.isEmpty(updateUrl)) {
            return;
        }
        Uri parse = Uri.parse(updateUrl);
        startActivity(new Intent(Intent.ACTION_VIEW, parse));
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Shows the icon that matches the stored flag, which counts as off when it is unset.
        Boolean is5G = Hawk.get("5G", false);
        if (is5G) {
            open5g.setVisibility(View.VISIBLE);
            close5g.setVisibility(View.GONE);
        } else {
            open5g.setVisibility(View.GONE);
            close5g.setVisibility(View.VISIBLE);
        }
        //获取userId
        uId = Hawk.get("userId", "");
        setUserId.setText("用户ID：" + uId);
        String versionName = getVersionName(this);
        currentVersion.setText("(当前版本" + versionName + ")");

        // The version check runs only after a settings response arrives. A failed settings request
        // shows the network message, and no version check happens.
        HttpsApiClient_selbetix.getInstance().other_settingsPage(new ApiCallback() {
            @Override
            public void onFailure(ApiRequest apiRequest, Exception e) {
                runOnUiThread(() -> Toast.makeText(SystemSettingActivity.this, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show());
            }

            @Override
            public void onResponse(ApiRequest apiRequest, ApiResponse apiResponse) {
                String resultString = HttpByteToString.getResultString(apiResponse);
                Gson gson = new Gson();
                // Parsing happens on the callback thread. Only the view updates are posted to the
                // UI thread.
                SystemSetBean systemSetBean = gson.fromJson(resultString, SystemSetBean.class);
                runOnUiThread(() -> {
                    // An error reply has no body, so there is nothing to show.
                    if (systemSetBean == null) {
                        return;
                    }
                    buyUrl = systemSetBean.getToBuy();
                    guanwangUrl = systemSetBean.getOfficialWebsite();
                    // The same website value is both displayed and kept as the target of the
                    // website row.
                    website.setText(systemSetBean.getOfficialWebsite());
                    businessEmail.setText(systemSetBean.getMerchantCooperation());
                    checkAppVersion();
                });

            }
        });
    }

    /**
     * 获取当前应用的版本号
     */
    public static String getVersionName(Context context) {
        // Returns the installed versionName, or null when the package lookup fails.
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;
        String versionName = "";
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
            return versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 检测版本更新
     */
    private void checkAppVersion() {
        // Compares the installed versionName with the server's "android" field as plain strings.
        // Any difference, whether older or newer, counts as an update.
        HttpsApiClient_selbetix.getInstance().other_version(new ApiCallback() {
            @Override
            public void onFailure(ApiRequest apiRequest, Exception e) {
                runOnUiThread(() -> {
                    Toast.makeText(SystemSettingActivity.this, "版本检测失败", Toast.LENGTH_SHORT).show();
                });
            }

            @Override
            public void onResponse(ApiRequest apiRequest, ApiResponse apiResponse) {
                runOnUiThread(() -> {
                    try {
                        String result = HttpByteToString.getResultString(apiResponse);
                        Log.d("SystemSettingActivity", "onResponse: ---" + result);
                        // A reply that is not a JSON object, or that lacks "android" (or "url"
                        // when the versions differ), throws JSONException. That exception is
                        // caught below and leaves updateUrl and the labels as they were.
                        JSONObject jsonObject = new JSONObject(result);

                        PackageManager packageManager = getPackageManager();
                        PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
                        String localVersion = packageInfo.versionName;
                        String serVersion = jsonObject.getString("android");

                        // Both versions must be non-empty. If either one is empty, neither branch
                        // runs and the labels keep their current state.
                        if (!TextUtils.isEmpty(localVersion)
                                && !"".equals(localVersion)
                                && !TextUtils.isEmpty(serVersion)
                                && !"".equals(serVersion)) {
                            // For example, installed 1.2.0 against server 1.3.0 sets updateUrl,
                            // shows the label with 1.3.0 and reveals newLog. Equal versions clear
                            // the label and hide newLog while keeping its space in the layout.
                            if (!localVersion.equals(serVersion)) {
                                updateUrl = jsonObject.getString("url");
                                newVersion.setText("(最新版本" + jsonObject.getString("android") + ")");
                                newLog.setVisibility(View.VISIBLE);
                            } else {
                                newVersion.setText("");
                                newLog.setVisibility(View.INVISIBLE);
                            }
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                });
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the scan started by scanQr uses request code 1. codeKey is whatever the scan screen
        // put in its "codeKey" extra, or null when that extra is absent, and it is passed on
        // unchanged.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            //获取二维码数据
            String codeKey = data.getStringExtra("codeKey");
            //扫描获取的二维码，获取key值传输，获得新的过期时间
            getKeyData(codeKey);
        }
    }

    private void getKeyData(String key) {

        Log.d("erweimacode", "getKeyData: ---" + key);
        // Sends the user id loaded in initData together with the scanned key.
        HttpsApiClient_selbetix.getInstance().user_activateMember(uId, key, new ApiCallback() {
            @Override
            public void onFailure(ApiRequest apiRequest, Exception e) {
                runOnUiThread(() -> Toast.makeText(SystemSettingActivity.this, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show());
            }

            @Override
            public void onResponse(ApiRequest apiRequest, ApiResponse apiResponse) {
                String result = HttpByteToString.getResultString(apiResponse);
                Gson gson = new Gson();
                runOnUiThread(() -> {
                    KeyBean keyBean = gson.fromJson(result, KeyBean.class);
                    String status = keyBean.getStatus();
                    // On status "200", the expiration_date text is parsed as a decimal integer
                    // into the shared CommonConstant.clickWatchValidityDayCount; for example, "30"
                    // gives 30. Any other status only shows the failure toast.
                    if (status.equals("200")) {
                        CommonConstant.clickWatchValidityDayCount = Integer.parseInt(keyBean.getExpiration_date());
                        Toast.makeText(SystemSettingActivity.this, "激活成功", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(SystemSettingActivity.this, "激活失败", Toast.LENGTH_SHORT).show();
                    }
                });

            }
        });
    }

    /**
     * 跳转到二维码扫描
     */
    @NeedsPermission(Manifest.permission.CAMERA)
    public void scanQr(int requestCode) {
        // The result comes back in onActivityResult under the code passed in, which the buyKey
        // listener sets to 1.
        startActivityForResult(new Intent(this, ClickLookKeyActivity.class), requestCode);
    }

    //用户拒绝权限申请时会走该方法，可以在这里为用户弹出提示
    @OnPermissionDenied({Manifest.permission.CAMERA})
    public void cameraPermissionDenied() {
        LogUtil.d("TAG", "相机权限被拒绝");
        // The denied path and the never-ask path both show this same toast and do nothing else.
        Toast.makeText(this, "扫描二维码，需要获取相机权限", Toast.LENGTH_SHORT).show();
    }

    //当用户拒绝之前已经拒绝过的权限申请，会走该方法，并且拒绝后不在弹出提示框，我们可以在这里为用户弹出提示
    @OnNeverAskAgain({Manifest.permission.CAMERA})
    public void neverAsk() {
        LogUtil.d("TAG", "相机权限被拒绝");
        Toast.makeText(this, "扫描二维码，需要获取相机权限", Toast.LENGTH_SHORT).show();
    }

    //再次申请权限前，弹出dialog为用户解释权限的用途
    @OnShowRationale({Manifest.permission.CAMERA})
    public void showRationaleForLocal(PermissionRequest request) {
        // proceed asks the system for the permission again. cancel ends the request, which
        // PermissionsDispatcher then reports through the denied method.
        AlertDialog alertDialog = new AlertDialog.Builder(this).setMessage("避免搜索不到蓝牙设备，需要开启手机的定位权限").setPositiveButton("开启权限", (dialog, which) -> {
            request.proceed();
        }).setNegativeButton("取消", (dialog, which) -> {
            request.cancel();
        }).show();
        //调整窗口大小
        Window window = alertDialog.getWindow();
        //获得显示器高宽对象
        Display defaultDisplay = getWindowManager().getDefaultDisplay();
        // The dialog width becomes 80% of the display width, and the dialog is centred. For
        // example, a 1080-pixel-wide display gives a width of 864 pixels.
        WindowManager.LayoutParams attributes = window.getAttributes();
        //获取宽为显示器宽度的0.8倍
        attributes.width = (int) (defaultDisplay.getWidth() * 0.8);
        //设置弹出框在页面的位置
        attributes.gravity = Gravity.CENTER;
        window.setAttributes(attributes);
    }


    //系统回调，在这里调用PermissionsDispatcher的onRequestPermissionsResult方法
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Without this forwarding the dispatcher never learns the result, so neither scanQr nor
        // the denied and never-ask methods would run after the system prompt.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // NOTE: delegate the permission handling to generated function
        SystemSettingActivityPermissionsDispatcher.onRequestPermissionsResult(SystemSettingActivity.this, requestCode, grantResults);
    }
}
