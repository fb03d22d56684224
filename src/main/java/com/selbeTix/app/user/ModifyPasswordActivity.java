package com.selbeTix.app.user;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.ImageView;

import com.selbeTix.app.R;
import com.selbeTix.app.base.BaseDialogActivity;

/**
 * Dialog with phone, new password and confirmation inputs. Text watchers copy each input into a
 * field on every change.
 */
public class ModifyPasswordActivity extends BaseDialogActivity {

    private ImageView mBackPreImg;
    private ImageView mRestPasswordImg;

    private EditText mPasswordEt;
    private EditText mPhoneNumEt;
    private EditText mConfirmPasswordEt;

    /**
     * These three fields mirror their EditTexts. Each stays null until the user first edits that
     * input, so code reading them must treat null as "not entered".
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
        mRestPasswordImg = findViewById(R.id.modify_password_reset_password_img);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initEvent() {
        mBackPreImg.setOnClickListener(v -> {
            backPre();
        });

        mRestPasswordImg.setOnClickListener(v->{
            restPassword();
        });

        // afterTextChanged fires on every edit, deletions included. Clearing an input therefore
        // leaves its field as "", not null.
        mPhoneNumEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                phoneNum = s.toString();
            }
        });
        // Same mirroring as the phone input, stored in password.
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
        // Same mirroring again, stored in confirmPassword. Nothing here compares it with password.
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

    }

    private void restPassword(){

    }


}
