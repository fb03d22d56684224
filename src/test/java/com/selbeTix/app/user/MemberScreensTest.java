package com.selbeTix.app.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.selbeTix.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MemberScreensTest {

    @Test
    public void verificationCodeOpensLoginAndCloses() {
        VerificationCodeActivity code = Robolectric.buildActivity(VerificationCodeActivity.class).setup().get();
        code.findViewById(R.id.verification_code_login_now_img).performClick();
        assertEquals(LoginVipActivity.class.getName(),
                shadowOf(code).getNextStartedActivity().getComponent().getClassName());
        assertFalse(code.isFinishing());
        code.findViewById(R.id.verification_code_close_img).performClick();
        assertTrue(code.isFinishing());
    }

    @Test
    public void modifyPasswordKeepsWhatIsTyped() {
        ModifyPasswordActivity modify = Robolectric.buildActivity(ModifyPasswordActivity.class).setup().get();
        ((EditText) modify.findViewById(R.id.modify_password_phone_num_input_et)).setText("13812345678");
        ((EditText) modify.findViewById(R.id.modify_password_password_input_et)).setText("pw1");
        ((EditText) modify.findViewById(R.id.modify_password_confirm_password_input_et)).setText("pw2");
        modify.findViewById(R.id.modify_password_reset_password_img).performClick();
        modify.findViewById(R.id.modify_password_pre).performClick();
        assertEquals("13812345678", ReflectionHelpers.getField(modify, "phoneNum"));
        assertEquals("pw1", ReflectionHelpers.getField(modify, "password"));
        assertEquals("pw2", ReflectionHelpers.getField(modify, "confirmPassword"));
        assertFalse(modify.isFinishing());
    }

    @Test
    public void memberSettingsCloses() {
        VipSettingActivity settings = Robolectric.buildActivity(VipSettingActivity.class).setup().get();
        settings.findViewById(R.id.vip_setting_logout).performClick();
        assertFalse(settings.isFinishing());
        settings.findViewById(R.id.vip_setting_close_img).performClick();
        assertTrue(settings.isFinishing());
    }
}
