/*
 * Account page for a logged-in member. It shows the stored user id and the validity day count, and
 * routes each button to another screen. The two agreement links open WebViewActivity with a "url"
 * extra, and a password change starts at VerificationCodeActivity. Logout removes "userId" from
 * Hawk and restarts at WelcomeActivity with the task cleared.
 */
package com.selbeTix.app.user;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.orhanobut.hawk.Hawk;
import com.selbeTix.app.R;
import com.selbeTix.app.WelcomeActivity;
import com.selbeTix.app.base.BaseDialogActivity;
import com.selbeTix.app.common.CommonConstant;
import com.selbeTix.app.setting.WebViewActivity;

public class VipSettingActivity extends BaseDialogActivity implements View.OnClickListener {

    private ImageView mCloseImg;

    private TextView mAccountTv;
    private TextView mValidityTv;

    private ImageView mPrivatePolicyImg;
    private ImageView mUserRegistrationAgreementImg;
    private ImageView mModifyPasswordImg;
    private ImageView mLogoutImg;

    @Override
    public int bindLayout() {
        return R.layout.activity_vip_setting;
    }

    @Override
    public float dialogWidthP() {
        return 1;
    }

    @Override
    public float dialogHeightP() {
        return 1;
    }

    @Override
    public void initView() {
        mCloseImg = findViewById(R.id.vip_setting_close_img);

        mAccountTv = findViewById(R.id.vip_setting_vip_account);
        mValidityTv = findViewById(R.id.vip_setting_watch_click_validity_time);

        mPrivatePolicyImg = findViewById(R.id.vip_setting_y_s_z_c_img);
        mUserRegistrationAgreementImg = findViewById(R.id.vip_setting_user_z_c_x_y_img);
        mModifyPasswordImg = findViewById(R.id.vip_setting_modify_password);
        mLogoutImg = findViewById(R.id.vip_setting_logout);

    }

    @Override
    public void initData() {
        // Hawk.get falls back to "", so with no stored user id the label shows only its prefix;
        // the day count is read from CommonConstant at this point and is not refreshed afterwards.
        mAccountTv.setText("会员账号：" + Hawk.get("userId", ""));
        mValidityTv.setText("点看有效期：" + CommonConstant.clickWatchValidityDayCount + "天");
    }

    @Override
    public void initEvent() {

        mCloseImg.setOnClickListener(this);
        mAccountTv.setOnClickListener(this);
        mValidityTv.setOnClickListener(this);
        mPrivatePolicyImg.setOnClickListener(this);
        mUserRegistrationAgreementImg.setOnClickListener(this);
        mModifyPasswordImg.setOnClickListener(this);
        mLogoutImg.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the clicked view's id. The validity text has no case, so it reaches default
        // and nothing happens.
        switch (view.getId()){
            case R.id.vip_setting_close_img:
                finish();
                break;
            case R.id.vip_setting_vip_account:
                // Opens login without finishing, so this screen stays underneath it.
                startActivity(new Intent(this, LoginVipActivity.class));
                break;
            case R.id.vip_setting_user_z_c_x_y_img:
                startActivity(new Intent(this, WebViewActivity.class).putExtra("url", "https://portal.example/service"));
                break;
            case R.id.vip_setting_y_s_z_c_img:
                startActivity(new Intent(this, WebViewActivity.class).putExtra("url", "https://portal.example/privacy"));
                break;
            // The code comes first: the new-password screen opens from the verification-code screen.
            case R.id.vip_setting_modify_password:
                startActivity(new Intent(this, VerificationCodeActivity.class));
                break;
            // Without a stored user id, WelcomeActivity logs in as a guest by device id again.
            case R.id.vip_setting_logout:
                Hawk.delete("userId");
                // CLEAR_TASK needs NEW_TASK to take effect; together they drop every activity in
                // the task, this one included, so Back cannot return to the account screens.
                startActivity(new Intent(this, WelcomeActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                break;
            default:
        }
    }
}
