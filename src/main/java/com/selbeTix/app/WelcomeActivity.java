/*
 * Runs the launch screen: it starts a background service, makes sure a user id is stored, asks
 * once for consent to the user agreement and privacy policy, then shows an advertisement or the
 * default start page for about three seconds before opening ReadActivity. initData picks the path:
 * with no stored id it creates an MD5-hashed random uuid, keeps it in Hawk and logs in, and the
 * login callback, like a stored id, leads on to either the consent dialog or getAdShowFromServer.
 * Consent is kept in Hawk under "isPrivatePolicy", so the dialog appears only until it is
 * accepted. Every path that shows the screen starts a WelCountDownTimer whose onFinish, or the
 * skip button, opens ReadActivity and finishes this activity.
 */
package com.selbeTix.app;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.cloudapi.sdk.model.ApiCallback;
import com.alibaba.cloudapi.sdk.model.ApiRequest;
import com.alibaba.cloudapi.sdk.model.ApiResponse;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;
import com.luck.picture.lib.tools.ToastUtils;
import com.orhanobut.hawk.Hawk;
import com.selbeTix.app.base.BaseActivity;
import com.selbeTix.app.common.CommonConstant;
import com.selbeTix.app.http.HttpByteToString;
import com.selbeTix.app.http.HttpsApiClient_selbetix;
import com.selbeTix.app.read.ReadActivity;
import com.selbeTix.app.server.ConfigAppServer;
import com.selbeTix.app.setting.WebViewActivity;

import java.lang.ref.WeakReference;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

import me.jessyan.autosize.AutoSizeCompat;
import me.jessyan.autosize.internal.CustomAdapt;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 启动欢迎界面
 */
public class WelcomeActivity extends BaseActivity {

    /**
     * Created in initView, configured only by initWebView, and destroyed and set to null in
     * onStop.
     */
    private WebView mWebView;
    private ImageView adImg;
    private TextView timeTv;
    private LinearLayout skipLl;
    /**
     * Replaced by a new timer each time a display path starts the countdown; the skip click and
     * onDestroy cancel it.
     */
    private WelCountDownTimer mCountDownTimer;
    /**
     * Created on the first showPrivatePolicyDialog call and reused on later calls.
     */
    private Dialog privateDialog;
    /**
     * Last address passed to initWebView; empty until then.
     */
    private String url = "";

    @Override
    protected int bindPadLayout() {
        // AutoSize converts the density so pad layouts scale against a screen height of 640 dp,
        // because isBaseOnWidth returns false; the phone path uses the same layout without this
        // conversion.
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
        return R.layout.activity_welcome_page;
    }

    @Override
    protected int bindPhoneLayout() {
        return R.layout.activity_welcome_page;
    }

    @Override
    protected void initView() {
        // Top padding equal to the status bar height keeps the welcome content from being drawn
        // under the status bar; skipped when the layout lacks this view.
        ViewGroup welcomeContent = getWindow().getDecorView().findViewById(R.id.welcome_view);
        if (welcomeContent != null) {
            welcomeContent.setPadding(0, getStatusBarHeight(), 0, 0);
        }
        // 开启后台服务
        Intent intent = new Intent(this, ConfigAppServer.class);
        startService(intent);

        // Built in code and not added to the layout here.
        mWebView = new WebView(this);
        timeTv = findViewById(R.id.welcome_page_time_tv);
        skipLl = findViewById(R.id.welcome_page_skip_ll);
        adImg = findViewById(R.id.welcome_page_ad_img);

        // Hidden at first; each path that starts a countdown makes it visible.
        skipLl.setVisibility(View.GONE);
        skipLl.setOnClickListener(v -> {
            // Cancelling first keeps onFinish from starting ReadActivity a second time after this
            // click has already done so.
            mCountDownTimer.cancel();
            Intent readIntent = new Intent(WelcomeActivity.this,
                    ReadActivity.class);
            startActivity(readIntent);
            finish();
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // 没有用户 id 时先登录，否则直接进入隐私协议或广告
        String userId = Hawk.get("userId");
        // TextUtils.isEmpty treats both a missing (null) and an empty id as no user.
        if (TextUtils.isEmpty(userId) || "".equals(userId)) {
            String uuid = Hawk.get("uuid");
            Hawk.put("5G", false);
            // The uuid is made once and reused on later launches, so every login attempt from this
            // install sends the same value.
            if (TextUtils.isEmpty(uuid) || "".equals(uuid)) {
                String randomUuid = String.valueOf(UUID.randomUUID());
                // Example: a random uuid string has 36 characters with four hyphens; removing them
                // leaves 32 hex characters, which md5 turns into a new 32-character lowercase hex
                // string stored as "uuid".
                String uuidString = md5(randomUuid.replaceAll("-", ""));
                Hawk.put("uuid", uuidString);
            }
            // Reads the uuid back from Hawk, so a new or an existing value is sent the same way;
            // the reply arrives in userIdCallBack.
            HttpsApiClient_selbetix.getInstance().user_login(Hawk.get("uuid"), userIdCallBack);
        } else {
            // The stored id is copied into the static CommonConstant.user_id as well.
            CommonConstant.user_id = userId;
            boolean isPrivatePolicy = Hawk.get("isPrivatePolicy", false);
            if (isPrivatePolicy) {
                getAdShowFromServer();
            } else {
                showPrivatePolicyDialog();
            }
        }
    }

    /**
     * Handles the login reply; its methods post UI work through runOnUiThread, and both end in the
     * same consent-or-ad choice, so the launch goes on whether login succeeds or not.
     */
    private ApiCallback userIdCallBack = new ApiCallback() {

        @Override
        public void onFailure(ApiRequest request, Exception e) {
            // Without a user id the first launch still asks for consent and shows the ad; the
            // next launch logs in again.
            runOnUiThread(() -> {
                ToastUtils.s(WelcomeActivity.this, "网络异常，请检查网络设置");
                boolean isPrivatePolicy = Hawk.get("isPrivatePolicy", false);
                if (isPrivatePolicy) {
                    getAdShowFromServer();
                } else {
                    showPrivatePolicyDialog();
                }
            });
        }

        @Override
        public void onResponse(ApiRequest request, ApiResponse response) {
            // The response is decoded and parsed before switching threads; only the parsed bean is
            // handed to the UI runnable.
            String result = HttpByteToString.getResultString(response);
            LoginBean bean = new Gson().fromJson(result, LoginBean.class);
            runOnUiThread(() -> {
                // An error reply has no body: it goes on as a failed login does, without an id.
                if (bean != null) {
                    // Saving the id in Hawk makes the next launch take the stored-id branch of
                    // initData and skip login.
                    Hawk.put("userId", bean.getUser_id());
                    CommonConstant.user_id = bean.getUser_id();
                }
                boolean isPrivatePolicy = Hawk.get("isPrivatePolicy", false);
                if (isPrivatePolicy) {
                    getAdShowFromServer();
                } else {
                    showPrivatePolicyDialog();
                }
            });
        }

    };

    /**
     * Returns the lowercase hex MD5 of the string's bytes in the platform default charset, or ""
     * for null or empty input or when MD5 is unavailable.
     */
    private static String md5(String string) {
        if (TextUtils.isEmpty(string)) {
            return "";
        }
        MessageDigest md5;
        try {
            md5 = MessageDigest.getInstance("MD5");
            byte[] bytes = md5.digest(string.getBytes());
            String result = "";
            for (byte b : bytes) {
                // Masking with 0xff turns the signed byte into 0 to 255; for example byte -1
                // becomes 255 and gives "ff" rather than a negative number's hex.
                String temp = Integer.toHexString(b & 0xff);
                // Single-digit values are padded: byte 10 gives "a", padded to "0a", so each byte
                // adds two characters and a digest gives 32.
                if (temp.length() == 1) {
                    temp = "0" + temp;
                }
                result += temp;
            }
            return result;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Asks the server for the ad image address; every outcome starts the countdown and differs
     * only in the image shown and a toast on network failure.
     */
    private void getAdShowFromServer() {
        // 从服务器获取广告展示地址
        HttpsApiClient_selbetix.getInstance().other_advertisementImage(new ApiCallback() {
            @Override
            public void onFailure(ApiRequest request, Exception e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.s(WelcomeActivity.this, "网络异常，请检查网络设置");
                        // On network failure the image view keeps whatever the layout shows; only
                        // the skip button and countdown start.
                        skipLl.setVisibility(View.VISIBLE);
                        // With 3050 ms and a 1000 ms step, ticks arrive with about 3050, 2050 and
                        // 1050 ms left, which onTick shows as 3, 2 and 1.
                        mCountDownTimer = new WelCountDownTimer(3050, 1000, WelcomeActivity.this);
                        mCountDownTimer.start();
                    }
                });
            }

            @Override
            public void onResponse(ApiRequest request, ApiResponse apiResponse) {
                WelcomeActivity.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // Parsing runs on the UI thread; a reply without an "image" key makes
                        // getString throw JSONException, which falls back to the default start
                        // page below.
                        String result = HttpByteToString.getResultString(apiResponse);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            String image = jsonObject.getString("image");
                            // Only values containing ".jpg" or ".png" are loaded. Any other value
                            // shows the start page with the skip button and the countdown.
                            if (image.contains(".jpg") || image.contains(".png")) {
                                // Glide is bound to this activity and delivers into a custom
                                // target instead of straight into adImg, so the countdown can
                                // start only once the image is ready.
                                Glide.with(WelcomeActivity.this).load(image)
                                        .into(new SimpleTarget<Drawable>() {
                                            @Override
                                            public void onStart() {
                                                super.onStart();
                                                // Shows the default start image whenever Glide calls
                                                // onStart on this target, so the screen is not empty
                                                // while waiting.
                                                adImg.setImageResource(R.drawable.phone_start_page);
                                            }

                                            @Override
                                            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                                                // The skip button and countdown start only after the
                                                // ad drawable is delivered, so the three seconds run
                                                // while the ad is visible.
                                                skipLl.setVisibility(View.VISIBLE);
                                                adImg.setImageDrawable(resource);
                                                mCountDownTimer = new WelCountDownTimer(3050, 1000,
                                                        WelcomeActivity.this);
                                                mCountDownTimer.start();
                                            }

                                            @Override
                                            public void onLoadFailed(Drawable errorDrawable) {
                                                super.onLoadFailed(errorDrawable);
                                                // A failed image load falls back the same way as a
                                                // value that is not an image address.
                                                showStartPageAndCountDown();
                                            }
                                        });
                            } else {
                                showStartPageAndCountDown();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            showStartPageAndCountDown();
                        }
                    }
                });
            }
        });
    }

    /**
     * Fallback display: the default start image, the skip button and a new countdown.
     */
    private void showStartPageAndCountDown() {
        skipLl.setVisibility(View.VISIBLE);
        adImg.setImageResource(R.drawable.phone_start_page);
        mCountDownTimer = new WelCountDownTimer(3050, 1000, WelcomeActivity.this);
        mCountDownTimer.start();
    }

    /**
     * Client for mWebView; most callbacks pass straight to the default behaviour.
     */
    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String s) {
            // Any link followed in the page shows the skip button; loading it here and returning
            // true keeps navigation inside this WebView.
            skipLl.setVisibility(View.VISIBLE);
            view.loadUrl(s);
            return true;
        }

        @Override
        public void onPageFinished(WebView webView, String s) {
            super.onPageFinished(webView, s);
        }

        @Override
        public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest,
                                    WebResourceError webResourceError) {
            super.onReceivedError(webView, webResourceRequest, webResourceError);
        }

        @Override
        public void onReceivedHttpError(WebView webView, WebResourceRequest webResourceRequest,
                                        WebResourceResponse webResourceResponse) {
            super.onReceivedHttpError(webView, webResourceRequest, webResourceResponse);
        }

        @Override
        public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler,
                                       SslError sslError) {
            // On a certificate error the load is cancelled, so that page is not shown.
            sslErrorHandler.cancel();
        }
    };


    /**
     * Stores the address in url, turns on JavaScript, DOM storage, app cache, zoom and
     * wide-viewport scaling, and attaches both clients before loadUrl so the first load already
     * goes through webViewClient.
     */
    private void initWebView(String mUrl) {
        url = mUrl;
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);//支持js
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setUseWideViewPort(true);//将图片调整到适合 WebView 的大小
        webSettings.setLoadWithOverviewMode(true);// 缩放至屏幕的大小
        webSettings.setSupportZoom(true);//设置可以支持缩放
        webSettings.setBuiltInZoomControls(true);//设置出现缩放工具
        webSettings.setLoadsImagesAutomatically(true);//支持自动加载图片
        webSettings.setDefaultTextEncodingName("utf-8");//设置编码格式
        webSettings.setAppCacheEnabled(true);//开启应用缓存
        webSettings.setDomStorageEnabled(true);//开启 DOM storage API 功能
        mWebView.setWebChromeClient(webChromeClient);
        mWebView.setWebViewClient(webViewClient);
        mWebView.loadUrl(mUrl);
    }

    /**
     * Progress and title updates are received and ignored.
     */
    private WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView webView, int i) {
        }

        @Override
        public void onReceivedTitle(WebView webView, String s) {
        }
    };

    @Override
    protected void initEvent() {
    }

    @Override
    protected void netConnected() {

    }

    @Override
    protected void netDisconnected() {
    }

    /**
     * Holds the activity weakly so a pending timer does not keep a finished activity reachable;
     * each callback checks the reference before using it.
     */
    private static class WelCountDownTimer extends CountDownTimer {
        private WeakReference<WelcomeActivity> weakReference;

        public WelCountDownTimer(long millisInFuture, long countDownInterval,
                                 WelcomeActivity activity) {
            super(millisInFuture, countDownInterval);
            weakReference = new WeakReference<>(activity);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            Log.d("WelcomeActivity", "onTick-----" + millisUntilFinished);
            // Integer division drops the fraction, so 2050 ms left shows "2".
            String leftSeconds = String.valueOf(millisUntilFinished / 1000);
            WelcomeActivity activity = weakReference.get();
            if (activity != null) {
                // timeTv is a private field of the outer class, reachable here because this class
                // is nested in it.
                activity.timeTv.setText(leftSeconds);
            }
        }

        @Override
        public void onFinish() {
            Log.d("WelcomeActivity", "onFinish-----");
            WelcomeActivity activity = weakReference.get();
            // If the activity has already been collected, the timer ends without opening
            // ReadActivity.
            if (activity != null) {
                Intent intent = new Intent(activity,
                        ReadActivity.class);
                activity.startActivity(intent);
                activity.finish();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Runs once: mWebView is set to null at the end, so later onStop calls skip this block.
        if (mWebView != null) {
            ViewParent parent = mWebView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(mWebView);
            }
            // Detached from any parent first, then given a blank page and cleared history, so
            // destroy is the last call made on the view.
            mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            mWebView.clearHistory();
            mWebView.destroy();
            mWebView = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling keeps a pending onFinish from starting ReadActivity from an activity that is
        // already gone.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
    }

    /**
     * Shows the consent dialog; it cannot be closed by back or an outside touch, so the only way
     * on is select_true, which stores consent and requests the ad.
     */
    private void showPrivatePolicyDialog() {
        if (privateDialog == null) {
            privateDialog = new Dialog(this);
        }
        // A new content view is inflated on each call, so the selection state below starts over
        // even when the dialog object is reused.
        View view = LayoutInflater.from(this).inflate(R.layout.activity_privacypolicy
                , null);
        ImageView select_true, select_false, view_1, view_2;
        select_true = view.findViewById(R.id.select_true);
        select_false = view.findViewById(R.id.select_false);
        view_1 = view.findViewById(R.id.view_image_1);
        view_2 = view.findViewById(R.id.view_image_2);
        TextView textView = view.findViewById(R.id.layout_1);
        // select_true and view_1 start hidden: tapping view_2 shows them and hides select_false
        // and view_2, tapping view_1 reverses that, so confirming needs the view_2 tap first.
        select_true.setVisibility(View.GONE);
        view_1.setVisibility(View.GONE);
        view_1.setOnClickListener(v -> {
            select_true.setVisibility(View.GONE);
            select_false.setVisibility(View.VISIBLE);
            view_1.setVisibility(View.GONE);
            view_2.setVisibility(View.VISIBLE);
        });
        view_2.setOnClickListener(v -> {
            select_true.setVisibility(View.VISIBLE);
            select_false.setVisibility(View.GONE);
            view_1.setVisibility(View.VISIBLE);
            view_2.setVisibility(View.GONE);
        });
        select_true.setOnClickListener(v -> {
            // Consent is stored before the dialog closes, so initData and the login callback skip
            // the dialog on the next launch.
            Hawk.put("isPrivatePolicy", true);
            getAdShowFromServer();
            privateDialog.dismiss();
        });
        // The span offsets below count characters of this 16-character text: 3 to 9 covers the
        // first bracketed title with its brackets, 10 to 16 the second up to the end; changing the
        // text needs both ranges updated.
        SpannableString spannableString = new SpannableString("已同意《用户协议》及《隐私政策》");
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(WelcomeActivity.this,
                        WebViewActivity.class);
                // The address goes to WebViewActivity in the "url" extra.
                String url = "https://portal.example/service";
                intent.putExtra("url", url);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Both links are drawn black and underlined instead of in the default link colour.
                ds.setColor(getResources().getColor(R.color.black));
                ds.setUnderlineText(true);
            }
        };
        spannableString.setSpan(clickableSpan, 3, 9, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ClickableSpan clickableSpan_2 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(WelcomeActivity.this,
                        WebViewActivity.class);
                String url = "https://portal.example/privacy";
                intent.putExtra("url", url);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.black));
                ds.setUnderlineText(true);
            }
        };
        spannableString.setSpan(clickableSpan_2, 10, 16, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod is needed for taps on the spans to reach their onClick; the
        // transparent highlight hides the tap background.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(spannableString);
        textView.setHighlightColor(Color.TRANSPARENT);
        privateDialog.setCanceledOnTouchOutside(false);
        privateDialog.setCancelable(false);
        privateDialog.setContentView(view);
        Window dialogWindow = privateDialog.getWindow();
        // A transparent window background leaves only the inflated layout's own background
        // visible, and the gravity centres the dialog.
        dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = Gravity.CENTER;
        privateDialog.getWindow().setAttributes(lp);
        privateDialog.show();
    }


}
