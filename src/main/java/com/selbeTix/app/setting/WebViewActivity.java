/*
 * Shows one web page, using the same layout on phones and pads. initView finds the WebView, turns
 * on JavaScript and attaches a plain WebViewClient. initData then loads the intent's "url" extra,
 * so it depends on initView having run first. The event and network hooks do nothing.
 */
package com.selbeTix.app.setting;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.selbeTix.app.R;
import com.selbeTix.app.base.BaseActivity;

/**
 * 网页页面：显示 intent 中 "url" 的网页（用户协议、隐私政策）
 */
public class WebViewActivity extends BaseActivity {

    private WebView mWebView;

    @Override
    protected int bindPhoneLayout() {
        return R.layout.activity_web_view;
    }

    @Override
    protected int bindPadLayout() {
        return R.layout.activity_web_view;
    }

    @Override
    protected void initView() {
        mWebView = findViewById(R.id.web_view);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // 链接在本页面内打开
        mWebView.setWebViewClient(new WebViewClient());
    }

    @Override
    protected void initEvent() {
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        mWebView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    protected void netConnected() {
    }

    @Override
    protected void netDisconnected() {
    }
}
