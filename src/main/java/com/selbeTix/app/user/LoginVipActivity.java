/*
 * Full-screen login dialog for a phone number and password. The login button validates input
 * locally, then sends it through HttpApiClient_selbetix. On success the returned user id is saved
 * in Hawk under "userId" and in CommonConstant.user_id, and the screen closes. The other two
 * buttons switch to registration or password retrieval and close this screen so it is not left
 * beneath them.
 */
package com.selbeTix.app.user;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.orhanobut.hawk.Hawk;
import com.selbeTix.app.R;
import com.selbeTix.app.base.BaseDialogActivity;
import com.selbeTix.app.common.CommonConstant;
import com.selbeTix.app.http.HttpApiClient_selbetix;
import com.selbeTix.app.utils.CommonUtils;

public class LoginVipActivity extends BaseDialogActivity {

    private ImageView mRetrievePasswordImg;
    private ImageView mRegisterVipImg;
    private ImageView mLoginImg;

    private EditText mPasswordEt;
    private EditText mPhoneNumEt;

    @Override
    public int bindLayout() {
        return R.layout.activity_vip_login;
    }

    /**
     * 1 for both width and height proportions, as in the other account screens.
     */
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
        mPasswordEt = findViewById(R.id.login_vip_password_input_et);
        mPhoneNumEt = findViewById(R.id.login_vip_phone_num_input_et);
        mRetrievePasswordImg = findViewById(R.id.login_vip_find_password);
        mRegisterVipImg = findViewById(R.id.login_vip_register_vip);
        mLoginImg = findViewById(R.id.login_vip_login_img);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initEvent() {

        mRetrievePasswordImg.setOnClickListener(view->{
            retrievePassword();
        });

        mRegisterVipImg.setOnClickListener(view->{
            registerVip();
        });

        mLoginImg.setOnClickListener(view->{
            loginVip();
        });
    }

    /**
     * Checks run in order (empty phone, empty password, phone format) and the first failure shows
     * a toast and returns, so no request is sent with bad input.
     */
    private void loginVip(){
        String phoneNum = mPhoneNumEt.getText().toString();
        String password = mPasswordEt.getText().toString();
        if (TextUtils.isEmpty(phoneNum)||"".equals(phoneNum)){
            Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(password)||"".equals(password)){
            Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!CommonUtils.isChinaPhoneLegal(phoneNum)){
            Toast.makeText(this, "请输入正确得手机号", Toast.LENGTH_SHORT).show();
            return;
        }
        // statusCallback gets the failure message and a success lambda; the Hawk copy persists
        // across launches and is read later by VipSettingActivity and ModifyPasswordActivity,
        // while CommonConstant.user_id is the in-memory copy.
        HttpApiClient_selbetix.getInstance().user_phoneLogin(phoneNum, password, statusCallback("手机号或密码错误", answer -> {
            Hawk.put("userId", answer.getString("user_id"));
            CommonConstant.user_id = answer.getString("user_id");
            Toast.makeText(this, "登录成功", Toast.LENGTH_SHORT).show();
            finish();
        }));

    }

    /**
     * Finishes after starting the next screen, so Back from registration does not return here.
     */
    private void registerVip(){
        Intent intent = new Intent(this, RegisterVipActivity.class);
        startActivity(intent);
        finish();
    }

    private void retrievePassword(){
        Intent intent = new Intent(this, VerificationCodeActivity.class);
        startActivity(intent);
        finish();
    }

}
