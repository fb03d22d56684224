/*
 * Runs a camera QR scanner and returns the first decoded text to the screen that started it.
 * onStart opens the camera, shows the scan box and starts recognition, and onStop closes the
 * camera again. A successful decode stops recognition, puts the text in a "code" extra and
 * finishes with RESULT_OK. The back image finishes without setting any result.
 */
package com.selbeTix.app.read;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.selbeTix.app.R;
import com.selbeTix.app.base.BaseActivity;

public class ScanCodeSelectActivity extends BaseActivity implements QRCodeView.Delegate {

    private ZXingView mZXingView;
    private ImageView backImg;

    @Override
    protected int bindPadLayout() {
        return R.layout.activity_scancodeselect;
    }

    @Override
    protected int bindPhoneLayout() {
        return R.layout.activity_scancodeselect;
    }

    @Override
    protected void initView() {
        // The scan_view container is found on the decor view and padded at the top by
        // getStatusBarHeight(), so the scan UI starts below the status bar; if the layout lacks
        // that id, no padding is applied.
        ViewGroup vg = getWindow().getDecorView().findViewById(R.id.scan_view);
        if (vg != null) {
            vg.setPadding(0, getStatusBarHeight(), 0, 0);
        }
        mZXingView = findViewById(R.id.qr_view);
        backImg = findViewById(R.id.scan_code_back_img);
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initEvent() {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        mZXingView.setDelegate(this);
        // With false, the scanner decodes the whole preview frame rather than only the area inside
        // the scan box.
        mZXingView.getScanBoxView().setOnlyDecodeScanBoxArea(false);
    }


    @Override
    protected void netDisconnected() {

    }

    @Override
    protected void netConnected() {

    }

    @Override
    protected void onStart() {
        super.onStart();
        mZXingView.startCamera(); // 打开后置摄像头开始预览，但是并未开始识别

        mZXingView.showScanRect();

        mZXingView.startSpot(); // 开始识别
    }

    @Override
    protected void onStop() {
        mZXingView.stopCamera(); // 关闭摄像头预览，并且隐藏扫描框
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        mZXingView.onDestroy(); // 销毁二维码扫描控件
        super.onDestroy();
    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        // Recognition is stopped first, so no further decode callbacks run while the activity is
        // finishing.
        mZXingView.stopSpot();
        Log.e("okCodeResult",result);
        Intent intent = new Intent();
        // The key "code" is the one ClickReadFragment.onActivityResult reads for the
        // SCAN_QR_SELECT_BOOK request.
        intent.putExtra("code", result);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onCameraAmbientBrightnessChanged(boolean isDark) {
    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        // Only logs the error: the screen stays open and no result is set.
        Log.e("cameraError", "打开相机出错");
    }
}
