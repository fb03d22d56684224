/*
 * Subclasses get a window sized as a share of the screen and a fixed setup order, and the sizing
 * runs before any of the init hooks. They also get two helpers. checkPhone toasts why a number was
 * refused. statusCallback parses an API reply on the main thread and calls the given handler only
 * when the reply's status is "200". Any other reply, a parse error or a failed request shows a
 * toast instead.
 */
package com.selbeTix.app.base;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.cloudapi.sdk.model.ApiCallback;
import com.alibaba.cloudapi.sdk.model.ApiRequest;
import com.alibaba.cloudapi.sdk.model.ApiResponse;
import com.selbeTix.app.http.HttpByteToString;
import com.selbeTix.app.utils.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 对话框样式页面的基类：窗口宽高为屏幕的 dialogWidthP()、dialogHeightP() 倍，
 * 然后依次调用 initView、initEvent、initData。
 */
public abstract class BaseDialogActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before the window is sized and before initView, so findViewById in
        // initView can find its views.
        setContentView(bindLayout());

        DisplayMetrics metrics = new DisplayMetrics();
        // Reads the display size in pixels, which is the base for both ratios below.
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        // 比例为 0 时保持主题给的大小
        if (dialogWidthP() > 0) {
            // The cast drops any fraction: a widthPixels of 1080 and a ratio of 0.85 give 918 px,
            // and 1000 with 0.333 gives 333 px.
            attributes.width = (int) (metrics.widthPixels * dialogWidthP());
        }
        if (dialogHeightP() > 0) {
            attributes.height = (int) (metrics.heightPixels * dialogHeightP());
        }
        // Changed attributes take effect only once they are written back to the window.
        getWindow().setAttributes(attributes);

        initView();
        initEvent();
        initData();
    }

    public abstract int bindLayout();

    /**
     * A fraction of the screen width, such as 0.8. Zero or a negative value leaves the width set
     * by the theme.
     */
    public abstract float dialogWidthP();

    public abstract float dialogHeightP();

    public abstract void initView();

    public abstract void initEvent();

    public abstract void initData();

    /**
     * 手机号为空或格式不对时提示并返回 false
     */
    protected boolean checkPhone(String phoneNum) {
        // The empty check comes first, so null and "" get their own message instead of the format
        // message.
        if (TextUtils.isEmpty(phoneNum)) {
            Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (!CommonUtils.isChinaPhoneLegal(phoneNum)) {
            Toast.makeText(this, "请输入正确得手机号", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * 回答 status 为 "200" 时在主线程交给 ok；其它回答提示 failed，请求失败提示网络异常
     */
    protected ApiCallback statusCallback(String failed, StatusOk ok) {
        return new ApiCallback() {
            @Override
            public void onFailure(ApiRequest request, Exception e) {
                runOnUiThread(() -> Toast.makeText(BaseDialogActivity.this, "网络异常，请检查您的网络", Toast.LENGTH_SHORT).show());
            }

            @Override
            public void onResponse(ApiRequest request, ApiResponse response) {
                // The body is turned into a string on the callback's thread, and only the JSON
                // work and toasts are posted to the UI thread.
                String result = HttpByteToString.getResultString(request, response);
                runOnUiThread(() -> {
                    try {
                        JSONObject answer = new JSONObject(result);
                        // A reply with no status key makes getString throw, and it falls through
                        // to the failure toast like a non-"200" status.
                        if ("200".equals(answer.getString("status"))) {
                            // Returning skips the failure toast. If onOk itself throws
                            // JSONException, the catch logs it and the failed message is still
                            // shown.
                            ok.onOk(answer);
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Reached for a status other than "200", a body that is not valid JSON, a
                    // missing status, or an exception thrown by ok.
                    Toast.makeText(BaseDialogActivity.this, failed, Toast.LENGTH_SHORT).show();
                });
            }
        };
    }

    /**
     * onOk may throw JSONException, so handlers can call getString and similar methods without
     * their own try; statusCallback catches it.
     */
    protected interface StatusOk {
        void onOk(JSONObject answer) throws JSONException;
    }
}
