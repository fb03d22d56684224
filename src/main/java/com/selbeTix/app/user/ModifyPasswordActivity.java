/*
 * Last step of password reset. The phone number is prefilled from the "phoneNum" extra, and the
 * "smsCode" extra, both set by VerificationCodeActivity, is sent along with the new password. Text
 * watchers keep field copies of the three inputs, and resetPassword reads those copies rather than
 * the EditTexts. The reset request also carries the user id stored in Hawk and closes the screen
 * on success.
 */
package com.selbeTix.app.user;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.orhanobut.hawk.Hawk;
import com.selbeTix.app.R;
import com.selbeTix.app.base.BaseDialogActivity;
import com.selbeTix.app.http.HttpApiClient_selbetix;

public class ModifyPasswordActivity extends BaseDialogActivity {

    private ImageView mBackPreImg;
    private ImageView mResetPasswordImg;

    private EditText mPasswordEt;
    private EditText mPhoneNumEt;
    private EditText mConfirmPasswordEt;

    /**
     * These three fields mirror their EditTexts. Each stays null until that input first changes,
     * so code reading them must treat null as "not entered".
     */
    private String phoneNum;
    private String password;
    private String confirmPassword;

    @Override
    public int bindLayout() {
        return R.layout.activity_modify_password;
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
        mPhoneNumEt = findViewById(R.id.modify_password_phone_num_input_et);
        mPasswordEt = findViewById(R.id.modify_password_password_input_et);
        mConfirmPasswordEt = findViewById(R.id.modify_password_confirm_password_input_et);
        mBackPreImg = findViewById(R.id.modify_password_pre);
        mResetPasswordImg = findViewById(R.id.modify_password_reset_password_img);
    }

    @Override
    public void initData() {
        // getStringExtra returns null when the screen is opened without the extra, which leaves
        // the field empty.
        mPhoneNumEt.setText(getIntent().getStringExtra("phoneNum"));
    }

    @Override
    public void initEvent() {
        mBackPreImg.setOnClickListener(v -> {
            backPre();
        });

        mResetPasswordImg.setOnClickListener(v->{
            resetPassword();
        });

        mPhoneNumEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // afterTextChanged runs after every edit, so the field always holds the whole
                // current text, not just the change.
                phoneNum = s.toString();
            }
        });
        mPasswordEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                password = s.toString();
            }
        });
        // Same mirroring again, stored in confirmPassword.
        mConfirmPasswordEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                confirmPassword = s.toString();
            }
        });
    }

    private void backPre(){
        finish();
    }

    /**
     * Order matters: phone check, then a non-empty password, then the match; isEmpty rejects null,
     * so password is non-null by the equals call. Example: password "abc" with the confirm field
     * never typed into leaves confirmPassword null, equals returns false, and the mismatch toast
     * shows.
     */
    private void resetPassword(){
        if (!checkPhone(phoneNum)){
            return;
        }
        if (TextUtils.isEmpty(password)){
            Toast.makeText(this, "请输入新密码", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!password.equals(confirmPassword)){
            Toast.makeText(this, "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
            return;
        }
        // The user id falls back to "" when none is stored, and smsCode is re-read from the
        // launching intent on every attempt.
        HttpApiClient_selbetix.getInstance().user_reset(phoneNum, Hawk.get("userId", ""), password,
                getIntent().getStringExtra("smsCode"), statusCallback("密码重置失败", answer -> {
            Toast.makeText(this, "密码重置成功", Toast.LENGTH_SHORT).show();
            finish();
        }));
    }


}
