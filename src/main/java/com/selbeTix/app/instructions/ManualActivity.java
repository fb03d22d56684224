/*
 * Shows a static manual screen whose only action is a back button; BaseActivity supplies the
 * layout hooks, the status bar height and the lifecycle callbacks that this class fills in.
 */
package com.selbeTix.app.instructions;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selbeTix.app.R;
import com.selbeTix.app.base.BaseActivity;

import me.jessyan.autosize.AutoSizeCompat;
import me.jessyan.autosize.internal.CustomAdapt;

public class ManualActivity extends BaseActivity {
    private ImageView manualIvBack;
    @Override
    protected int bindPhoneLayout() {
        return R.layout.activity_manual;
    }

    @Override
    protected int bindPadLayout() {
        // Before returning the same layout as phones, rescales density on height against a 640 dp
        // design size, since isBaseOnWidth returns false.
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
        return R.layout.activity_manual;
    }

    @Override
    protected void initView() {
        // Pads the root by the status bar height so content starts below it; the null check skips
        // this if the layout has no manual_view.
        ViewGroup viewGroup = getWindow().getDecorView().findViewById(R.id.manual_view);
        if (viewGroup != null) {
            viewGroup.setPadding(0, getStatusBarHeight(), 0, 0);
        }
        manualIvBack = findViewById(R.id.manual_iv_back);
        manualIvBack.setOnClickListener(view -> onBackPressed());
    }

    @Override
    protected void initEvent() {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void netConnected() {

    }

    @Override
    protected void netDisconnected() {

    }
}
