/*
 * Shows a static book-selection explanation screen with a back button, using one layout for phone
 * and pad and rescaling density on pads before returning it.
 */
package com.selbeTix.app.instructions;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selbeTix.app.R;
import com.selbeTix.app.base.BaseActivity;

import me.jessyan.autosize.AutoSizeCompat;
import me.jessyan.autosize.internal.CustomAdapt;

public class SelectBookExplainActivity extends BaseActivity {
    private ImageView ivBack;
    @Override
    protected int bindPhoneLayout() {
        return R.layout.activity_select_book_explain;
    }

    @Override
    protected int bindPadLayout() {
        // Pad density is computed against a 640 dp design height rather than width; this changes
        // getResources() every time the method runs, not just once.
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
        return R.layout.activity_select_book_explain;
    }

    @Override
    protected void initView() {
        ViewGroup viewGroup = getWindow().getDecorView().findViewById(R.id.select_book_view);
        if (viewGroup != null) {
            viewGroup.setPadding(0, getStatusBarHeight(), 0, 0);
        }
        // Tapping the back icon goes through onBackPressed, so it behaves like the device back
        // key.
        ivBack = findViewById(R.id.explain_iv_back);
        ivBack.setOnClickListener(view -> onBackPressed());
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
