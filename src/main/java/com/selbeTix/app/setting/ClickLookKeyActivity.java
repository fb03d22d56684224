/*
 * Gets a text value from a QR code, either by scanning live with the camera or by decoding a photo
 * picked from the gallery, and returns it to the caller as the "codeKey" extra with RESULT_OK. The
 * ZXingView preview is started in onStart, stopped in onStop and released in onDestroy, and it
 * reports a decoded code through the QRCodeView.Delegate callbacks. The gallery path sends the
 * picked image file through scanningImage, which runs the ZXing QR reader over the bitmap's
 * pixels. If either path finds nothing, the activity stays open and no result is set.
 */
package com.selbeTix.app.setting;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.selbeTix.app.R;
import com.selbeTix.app.base.BaseActivity;
import com.selbeTix.app.utils.GlideEngine;

import java.util.Hashtable;
import java.util.List;

import me.jessyan.autosize.AutoSizeCompat;
import me.jessyan.autosize.internal.CustomAdapt;

/**
 * 扫描二维码
 */
public class ClickLookKeyActivity extends BaseActivity implements QRCodeView.Delegate {


    private ZXingView mZXingView;
    private ImageView backImg;
    private ImageView mHintImg;
    private ImageView openXCimg;

    /**
     * On pad screens, AutoSize scales the layout against a 640dp height, because isBaseOnWidth
     * returns false, before the shared scanner layout is returned.
     */
    @Override
    protected int bindPadLayout() {
        // 针对Pad尺寸的适配
        AutoSizeCompat.autoConvertDensityOfCustomAdapt(getResources(), new CustomAdapt() {
            @Override
            public boolean isBaseOnWidth() {
                return false;
            }

            @Override
            public float getSizeInDp() {
                return 640;
            }
        });

        return R.layout.activity_scan_qr_activate;
    }

    @Override
    protected int bindPhoneLayout() {
        return R.layout.activity_scan_qr_activate;
    }

    @Override
    protected void initView() {
        // The top bar is pushed down by the status bar height so its icons are not drawn under the
        // status bar.
        ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
        ViewGroup topView = decorView.findViewById(R.id.click_key_view);
        if (topView != null) {
            topView.setPadding(0, getStatusBarHeight(), 0, 0);
        }
        mZXingView = findViewById(R.id.qr_view);
        backImg = findViewById(R.id.scan_code_back_img);
        mHintImg = findViewById(R.id.scan_hint_img);
        openXCimg = findViewById(R.id.sacn_open_xc_img);
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickLookKeyActivity.this.finish();
            }
        });
        openXCimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPhoto();
            }
        });

    }

    @Override
    protected void initData(@Nullable Bundle savedInstanceState) {
        // Registering this activity as the delegate sends scan results and camera errors to the
        // callbacks below. With scan-box-only decoding off, the whole preview frame is searched
        // for a code, not just the framed area.
        mZXingView.setDelegate(this);
        mZXingView.getScanBoxView().setOnlyDecodeScanBoxArea(false);
    }

    @Override
    protected void initEvent() {
    }

    @Override
    protected void netConnected() {
    }

    @Override
    protected void netDisconnected() {
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The camera must be running before startSpot begins recognition, and stopping it in
        // onStop frees the camera when the screen is not visible.
        mZXingView.startCamera(); // 打开后置摄像头开始预览，但是并未开始识别
        mZXingView.showScanRect();
        mZXingView.startSpot(); // 显示扫描框，并开始识别
    }

    @Override
    protected void onStop() {
        mZXingView.stopCamera(); // 关闭摄像头预览，并且隐藏扫描框
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        mZXingView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        // Recognition stops first so no second result arrives while the activity is finishing.
        mZXingView.stopSpot();
        Log.e("okCodeResult", result);
        Intent intent = new Intent();
        intent.putExtra("codeKey", result);
        setResult(Activity.RESULT_OK, intent);
        ClickLookKeyActivity.this.finish();
    }

    @Override
    public void onCameraAmbientBrightnessChanged(boolean isDark) {

    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        Log.e("cameraError", "打开相机出错");
    }

    /**
     * 打开相册选择图片
     */
    public void openPhoto() {
        // Opens the gallery for a single image, with preview, free cropping and compression at
        // quality 50. Request code 188 must match the check in onActivityResult.
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .imageEngine(GlideEngine.createGlideEngine())
                .maxSelectNum(1)
                .selectionMode(2)
                .isPreviewImage(true)
                .freeStyleCropEnabled(true)
                .compress(true)
                .compressQuality(50)
                .forResult(188);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 188) {
                // With one image allowed, the first entry is the chosen photo, and its real file
                // path is decoded. If no QR code is found, the method returns without setting a
                // result or finishing.
                List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                Result result = null;
                String filePath = selectList.get(0).getRealPath();
                result = scanningImage(filePath);
                Log.d("aaa", "aaa");
                if (result == null) {
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("codeKey", result.getText());
                setResult(Activity.RESULT_OK, intent);
                ClickLookKeyActivity.this.finish();
            }
        }
    }


    /**
     * 解析图片中的二维码，未识别到时返回 null
     */
    public Result scanningImage(String filePath) {
        if (filePath == null) {
            return null;
        }
        // The hint tells ZXing to read the code's bytes as UTF-8 text.
        Hashtable<DecodeHintType, String> hints = new Hashtable<DecodeHintType, String>();
        hints.put(DecodeHintType.CHARACTER_SET, "UTF8"); //设置二维码内容的编码

        // decodeFile returns null for a missing or unreadable image, and that ends the scan with
        // null.
        Bitmap scanBitmap = BitmapFactory.decodeFile(filePath);
        if (scanBitmap == null) {
            return null;
        }
        int width = scanBitmap.getWidth();
        int height = scanBitmap.getHeight();
        // One int per pixel holds its ARGB color, so a 1080 by 1920 photo needs 2,073,600 entries.
        // RGBLuminanceSource turns these into brightness values and HybridBinarizer into black and
        // white.
        int[] pixels = new int[width * height];

        scanBitmap.getPixels(pixels, 0, width, 0, 0, width, height);

        RGBLuminanceSource source = new RGBLuminanceSource(width, height, pixels);
        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));

        QRCodeReader reader = new QRCodeReader();

        // A missing code, a failed checksum or a malformed code are all reported as null, so the
        // caller only has to test for null.
        try {
            return reader.decode(binaryBitmap, hints);

        } catch (NotFoundException e) {
            e.printStackTrace();
        } catch (ChecksumException e) {
            e.printStackTrace();
        } catch (FormatException e) {
            e.printStackTrace();
        }
        return null;
    }

}
