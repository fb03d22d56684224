package com.selbeTix.app.base;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

/**
 * 对话框样式页面的基类：窗口宽高为屏幕的 dialogWidthP()、dialogHeightP() 倍，
 * 然后依次调用 initView、initEvent、initData。
 */
public abstract class BaseDialogActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(bindLayout());

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        // 比例为 0 时保持主题给的大小
        if (dialogWidthP() > 0) {
            attributes.width = (int) (metrics.widthPixels * dialogWidthP());
        }
        if (dialogHeightP() > 0) {
            attributes.height = (int) (metrics.heightPixels * dialogHeightP());
        }
        getWindow().setAttributes(attributes);

        initView();
        initEvent();
        initData();
    }

    public abstract int bindLayout();

    public abstract float dialogWidthP();

    public abstract float dialogHeightP();

    public abstract void initView();

    public abstract void initEvent();

    public abstract void initData();
}
