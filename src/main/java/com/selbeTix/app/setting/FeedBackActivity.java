/*
 * Collects a feedback message, a phone number or email, and up to five pictures, and submits them
 * in one request. Pictures picked in the gallery come back through onActivityResult into mData,
 * which the horizontal picture list shows through FeedPicAdapter. On submit, commitData re-reads
 * each picture's compressed file, encodes it as Base64 JPEG text and passes every field to
 * other_feedback. The reply is handled on the UI thread, where a "200" status empties the form,
 * the picker cache and the picture list. initData uses picList, so it relies on initView having
 * run first.
 */
package com.selbeTix.app.setting;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.cloudapi.sdk.model.ApiCallback;
import com.alibaba.cloudapi.sdk.model.ApiRequest;
import com.alibaba.cloudapi.sdk.model.ApiResponse;
import com.google.gson.Gson;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.PictureFileUtils;
import com.orhanobut.hawk.Hawk;
import com.selbeTix.app.R;
import com.selbeTix.app.base.BaseActivity;
import com.selbeTix.app.http.HttpByteToString;
import com.selbeTix.app.http.HttpsApiClient_selbetix;
import com.selbeTix.app.setting.adapter.FeedPicAdapter;
import com.selbeTix.app.setting.bean.FeedBackBean;
import com.selbeTix.app.utils.GlideEngine;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import me.jessyan.autosize.AutoSizeCompat;
import me.jessyan.autosize.internal.CustomAdapt;

public class FeedBackActivity extends BaseActivity {
    private ImageView feedIvBack;
    private ImageView addPic;
    private RecyclerView picList;
    private FeedPicAdapter picAdapter;
    private ImageView feedCommit;
    private EditText contentsData;
    private EditText phoneData;
    private EditText emailData;
    private String contents;
    private String phoneNum;
    private String emailNum;
    /**
     * Holds the picker's current selection. commitData sends its first five entries in order as
     * the five image fields, and the picker caps the selection at five.
     */
    private List<LocalMedia> mData = new ArrayList<>();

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

        return R.layout.pad_activity_feedback;
    }

    @Override
    protected int bindPhoneLayout() {
        return R.layout.activity_feedback;
    }

    @Override
    protected void initView() {
        // Pushes the content below the status bar. The null check skips this when the inflated
        // layout has no feedback_view.
        ViewGroup feedbackView = getWindow().getDecorView().findViewById(R.id.feedback_view);
        if (feedbackView != null) {
            feedbackView.setPadding(0, getStatusBarHeight(), 0, 0);
        }
        feedIvBack = findViewById(R.id.feed_iv_back);
        addPic = findViewById(R.id.add_pic);
        picList = findViewById(R.id.pic_list);
        feedCommit = findViewById(R.id.feed_commit);
        contentsData = findViewById(R.id.feed_contents);
        phoneData = findViewById(R.id.phone_num);
        emailData = findViewById(R.id.email_num);
    }

    @Override
    protected void initEvent() {
        feedIvBack.setOnClickListener(v -> onBackPressed());
        addPic.setOnClickListener(v -> openPhoto());
        feedCommit.setOnClickListener(v -> {
            // A message is required, and so is at least one of phone and email. The check only
            // compares against an empty string, so text made only of spaces counts as filled in.
            if (contentsData.getText().toString().equals("")) {
                Toast.makeText(this, "请填写内容", Toast.LENGTH_SHORT).show();
            } else if (phoneData.getText().toString().equals("") && emailData.getText().toString().equals("")) {
                Toast.makeText(this, "请填写手机号或邮箱", Toast.LENGTH_SHORT).show();
            } else {
                commitData();
            }

        });
    }

    /**
     * Reads the three fields into the instance strings, turns each selected picture into Base64
     * text and sends one feedback request with the stored user id.
     */
    private void commitData() {
        String uId = Hawk.get("userId");
        contents = contentsData.getText().toString();
        phoneNum = phoneData.getText().toString();
        emailNum = emailData.getText().toString();
        String imagePath1 = "";
        String imagePath2 = "";
        String imagePath3 = "";
        String imagePath4 = "";
        String imagePath5 = "";
        // Slots without a picture stay empty strings. For example, two pictures fill imagePath1
        // and imagePath2 and leave the other three as "". If BitmapFactory cannot decode a file,
        // bitmapToBase64 returns null and that slot is sent as null.
        if (mData.size() >= 1) {
            String pathOne = new File(mData.get(0).getCompressPath()).getPath();
            imagePath1 = bitmapToBase64(BitmapFactory.decodeFile(pathOne));
        }
        if (mData.size() >= 2) {
            String pathTwo = new File(mData.get(1).getCompressPath()).getPath();
            imagePath2 = bitmapToBase64(BitmapFactory.decodeFile(pathTwo));
        }
        if (mData.size() >= 3) {
            String pathThree = new File(mData.get(2).getCompressPath()).getPath();
            imagePath3 = bitmapToBase64(BitmapFactory.decodeFile(pathThree));
        }
        if (mData.size() >= 4) {
            String pathFour = new File(mData.get(3).getCompressPath()).getPath();
            imagePath4 = bitmapToBase64(BitmapFactory.decodeFile(pathFour));
        }
        if (mData.size() >= 5) {
            String pathFive = new File(mData.get(4).getCompressPath()).getPath();
            imagePath5 = bitmapToBase64(BitmapFactory.decodeFile(pathFive));
        }
        HttpsApiClient_selbetix.getInstance().other_feedback(imagePath2, uId, phoneNum, emailNum, contents, imagePath1, imagePath3, imagePath4, imagePath5, new ApiCallback() {
            @Override
            public void onFailure(ApiRequest apiRequest, Exception e) {
                // A failed request is only logged. The form keeps its text and pictures, so the
                // user can submit again.
                Log.d("FeedBackActivity", "apiRequest: ---" + e);
            }

            @Override
            public void onResponse(ApiRequest apiRequest, ApiResponse apiResponse) {
                String resultString = HttpByteToString.getResultString(apiResponse);
                Log.d("FeedBackActivity", "onResponse: ---" + resultString);

                Gson gson = new Gson();
                // View changes must happen on the UI thread, so parsing and the reset are posted
                // there from the network callback.
                runOnUiThread(() -> {

                    FeedBackBean feedBackBean = gson.fromJson(resultString, FeedBackBean.class);
                    String status = feedBackBean == null ? null : feedBackBean.getStatus();
                    // Only a parsed reply with status "200" resets the screen. Any other status,
                    // or an empty reply, leaves everything unchanged and shows nothing.
                    if ("200".equals(status)) {
                        Toast.makeText(FeedBackActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
                        //清空选择的缓存图片
                        PictureFileUtils.deleteAllCacheDirFile(FeedBackActivity.this);
                        contentsData.setText("");
                        phoneData.setText("");
                        emailData.setText("");
                        // mData is the list the adapter last received, so clearing it and calling
                        // setData leaves the picture row empty.
                        mData.clear();
                        picAdapter.setData(mData);
                    }
                });
            }
        });
    }

    /**
     * 打开系统相册
     */
    public void openPhoto() {
        // Compression at quality 50 produces the compressed path that commitData reads. The cap of
        // five matches the five image fields of the request.
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())//全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                .imageEngine(GlideEngine.createGlideEngine())// 外部传入图片加载引擎，必传项
                .maxSelectNum(5)// 最大图片选择数量 int
                .selectionMode(PictureConfig.MULTIPLE)//多选 or 单选 PictureConfig.MULTIPLE
                .isPreviewImage(true)//是否可预览图片 true or false
                .freeStyleCropEnabled(true)//裁剪框是否可拖拽 true or false
                .compress(true)// 是否压缩 true or false
                .compressQuality(50)
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }

    /**
     * 打开相机
     */
    private void openCamera() {

        PictureSelector.create(this)
                .openCamera(PictureMimeType.ofImage())
// 全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                .maxSelectNum(5)// 最大图片选择数量 int
                .forResult(PictureConfig.REQUEST_CAMERA);

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // At first the adapter shares mData. Later results replace mData and are handed over
        // through setData.
        picAdapter = new FeedPicAdapter(this, mData);
        // Shows the chosen pictures in one horizontal row, in selection order.
        picList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        picList.setAdapter(picAdapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PictureConfig.CHOOSE_REQUEST://图片选择
                    // A new selection replaces mData instead of adding to it, so picking again
                    // discards the earlier pictures.
                    mData = PictureSelector.obtainMultipleResult(data);
                    picAdapter.setData(mData);
                    break;
                case PictureConfig.REQUEST_CAMERA://拍照
                    PictureSelector.obtainMultipleResult(data);
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * 将图片转换成Base64位字符串的函数
     */
    public static String bitmapToBase64(Bitmap bitmap) {
        // Returns null for a null bitmap. Otherwise the bitmap is re-encoded as JPEG at quality
        // 100, so a picture compressed by the picker is written out again at full JPEG quality.
        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

                baos.flush();
                // Closing a ByteArrayOutputStream has no effect, so toByteArray below still
                // returns every written byte.
                baos.close();

                byte[] bitmapBytes = baos.toByteArray();
                // Base64.DEFAULT breaks the output into lines of 76 characters, so the text sent
                // contains newlines.
                result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (baos != null) {
                    baos.flush();
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
