/*
 * First step of password reset. One click handler dispatches on view id to close, open login,
 * request an SMS code for the typed phone, or move on. Moving on checks that phone and code are
 * non-empty. It then hands both to ModifyPasswordActivity as the "phoneNum" and "smsCode" extras,
 * which that screen reads back. The code itself is not checked here; it travels on to user_reset.
 */
package com.selbeTix.app.user;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.selbeTix.app.R;
import com.selbeTix.app.base.BaseDialogActivity;
import com.selbeTix.app.http.HttpApiClient_selbetix;

public class VerificationCodeActivity extends BaseDialogActivity implements View.OnClickListener {
    private ImageView mCloseImg;
    private ImageView mSendSmsCodeImg;
    private ImageView mLoginNowImg;
    private ImageView mNextImg;

    private EditText mPhoneNumEt;
    private EditText mSmsCodeEt;

    @Override
    public int bindLayout() {
        return R.layout.activity_verification_code;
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
        mCloseImg = findViewById(R.id.verification_code_close_img);
        mPhoneNumEt = findViewById(R.id.verification_code_phone_num_input_et);
        mSmsCodeEt = findViewById(R.id.verification_code_sms_input_et);
        mSendSmsCodeImg = findViewById(R.id.verification_code_get_sms_img);
        mLoginNowImg = findViewById(R.id.verification_code_login_now_img);
        mNextImg = findViewById(R.id.verification_code_next_img);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initEvent() {
        mCloseImg.setOnClickListener(this);
        mSendSmsCodeImg.setOnClickListener(this);
        mNextImg.setOnClickListener(this);
        mLoginNowImg.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.verification_code_close_img:
                finish();
                break;
            // Unlike close and next, this keeps the screen in the back stack beneath the login
            // dialog.
            case R.id.verification_code_login_now_img:
                Intent intent = new Intent(this, LoginVipActivity.class);
                startActivity(intent);
                break;
            case R.id.verification_code_get_sms_img:
                sendSmsCode();
                break;
            case R.id.verification_code_next_img:
                next();
                break;
            default:
        }

    }

    /**
     * Reads the phone at click time rather than caching it; checkPhone decides validity and a
     * failing number sends nothing.
     */
    private void sendSmsCode(){
        String phoneNum = mPhoneNumEt.getText().toString();
        if (!checkPhone(phoneNum)){
            return;
        }
        // Success only shows a toast; nothing records that a code was sent, so next works whether
        // or not this ran.
        HttpApiClient_selbetix.getInstance().user_sendMessage(phoneNum, statusCallback("验证码发送失败",
                answer -> Toast.makeText(this, "验证码已发送", Toast.LENGTH_SHORT).show()));
    }

    /**
     * Hands the phone and code to the new-password screen and finishes.
     */
    private void next(){
        String phoneNum = mPhoneNumEt.getText().toString();
        String smsCode = mSmsCodeEt.getText().toString();
        // Only emptiness is checked here; the phone format is checked by checkPhone in
        // ModifyPasswordActivity before the reset is sent.
        if (TextUtils.isEmpty(phoneNum)){
            Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(smsCode)){
            Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(this, ModifyPasswordActivity.class);
        intent.putExtra("phoneNum", phoneNum);
        intent.putExtra("smsCode", smsCode);
        startActivity(intent);
        finish();
    }


}
