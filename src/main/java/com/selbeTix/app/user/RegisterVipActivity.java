/*
 * Registration screen that only supplies its layout; it sets up no views, data or listeners.
 */
package com.selbeTix.app.user;

import com.selbeTix.app.R;
import com.selbeTix.app.base.BaseDialogActivity;

public class RegisterVipActivity extends BaseDialogActivity {


    @Override
    public int bindLayout() {
        return R.layout.activity_register_vip;
    }

    @Override
    public float dialogWidthP() {
        // Returns 0 for both width and height proportions, where the other account screens return
        // 1.
        return 0;
    }

    @Override
    public float dialogHeightP() {
        return 0;
    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {

    }

    @Override
    public void initEvent() {

    }
}
