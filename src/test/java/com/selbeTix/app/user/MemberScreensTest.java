/*
 * Checks the member screens against BackendStub, with reset data and user 1001 in Hawk for each
 * test. The verification screen asks for an SMS code, then passes the phone and the code to the
 * password screen as intent extras. The password screen posts them along with the new password.
 * The member settings screen shows the account and the validity days, and opens login, terms,
 * privacy, password change and logout.
 */
package com.selbeTix.app.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.orhanobut.hawk.Hawk;
import com.selbeTix.app.R;
import com.selbeTix.app.WelcomeActivity;
import com.selbeTix.app.common.CommonConstant;
import com.selbeTix.app.setting.WebViewActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.BackendStub;
import testsupport.Ui;

@RunWith(RobolectricTestRunner.class)
public class MemberScreensTest {

    @BeforeClass
    public static void startBackend() {
        BackendStub.start();
    }

    @Before
    public void setUp() {
        BackendStub.reset();
        Hawk.put("userId", "1001");
    }

    private static boolean sent(String path) {
        // Matches path anywhere in a recorded request line, whatever the method.
        return BackendStub.requests().stream().anyMatch(r -> r.contains(path));
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Presses a view and returns the activity it started, or null.
     */
    private static Intent clicked(Activity a, int id) {
        a.findViewById(id).performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void verificationCodeOpensLoginAndCloses() {
        VerificationCodeActivity code = Robolectric.buildActivity(VerificationCodeActivity.class).setup().get();
        // Opening login leaves this screen open; only the close image finishes it.
        code.findViewById(R.id.verification_code_login_now_img).performClick();
        assertEquals(LoginVipActivity.class.getName(),
                shadowOf(code).getNextStartedActivity().getComponent().getClassName());
        assertFalse(code.isFinishing());
        code.findViewById(R.id.verification_code_close_img).performClick();
        assertTrue(code.isFinishing());
    }

    @Test
    public void verificationCodeSendsCodeAndHandsPhoneAndCodeOn() {
        VerificationCodeActivity code = Robolectric.buildActivity(VerificationCodeActivity.class).setup().get();
        // Five digits fail the phone format check, so no code is requested.
        type(code, R.id.verification_code_phone_num_input_et, "12345");
        code.findViewById(R.id.verification_code_get_sms_img).performClick();
        assertEquals("请输入正确得手机号", ShadowToast.getTextOfLatestToast());
        assertFalse(sent("/sendMessage"));

        type(code, R.id.verification_code_phone_num_input_et, "13800138000");
        code.findViewById(R.id.verification_code_get_sms_img).performClick();
        Ui.waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        // The server keeps each code it sends in its "sms" object under the phone number, so the
        // test reads it from there.
        String sms = BackendStub.data().getJSONObject("sms").getString("13800138000");
        type(code, R.id.verification_code_sms_input_et, sms);
        // "Next" passes the phone and code as phoneNum and smsCode extras and finishes the screen.
        Intent next = clicked(code, R.id.verification_code_next_img);
        assertEquals(ModifyPasswordActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("13800138000", next.getStringExtra("phoneNum"));
        assertEquals(sms, next.getStringExtra("smsCode"));
        assertTrue(code.isFinishing());
    }

    @Test
    public void newPasswordResetsWithTheCodeHandedOver() {
        // Stores a known code so the reset request below matches it.
        BackendStub.data().getJSONObject("sms").put("13800138000", "246810");
        Intent handed = new Intent().putExtra("phoneNum", "13800138000").putExtra("smsCode", "246810");
        ModifyPasswordActivity modify = Robolectric.buildActivity(ModifyPasswordActivity.class,
                handed.setClassName("com.selbeTix.app", ModifyPasswordActivity.class.getName())).setup().get();
        type(modify, R.id.modify_password_password_input_et, "654321");
        type(modify, R.id.modify_password_confirm_password_input_et, "654320");
        modify.findViewById(R.id.modify_password_reset_password_img).performClick();
        // Confirmation differs, so the mismatch toast shows and no request is sent.
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        assertFalse(sent("/reset"));

        type(modify, R.id.modify_password_confirm_password_input_et, "654321");
        modify.findViewById(R.id.modify_password_reset_password_img).performClick();
        Ui.waitFor(modify::isFinishing);
        assertEquals("密码重置成功", ShadowToast.getTextOfLatestToast());
        // The body carries the new password, phone, code and the user id from Hawk; the server
        // stores the new password on the first seeded user.
        assertTrue(BackendStub.requests().contains(
                "POST /reset password=654321&phone=13800138000&phone_code=246810&user_id=1001"));
        assertEquals("654321", BackendStub.data().getJSONArray("users").getJSONObject(0).getString("password"));
    }

    @Test
    public void memberSettingsShowAccountAndOpenTheirScreens() {
        // The value is read while the screen is built, so it is set only for setup and put back to
        // 0 straight after.
        CommonConstant.clickWatchValidityDayCount = 30;
        VipSettingActivity settings = Robolectric.buildActivity(VipSettingActivity.class).setup().get();
        CommonConstant.clickWatchValidityDayCount = 0;
        assertEquals("会员账号：1001", ((TextView) settings.findViewById(R.id.vip_setting_vip_account)).getText().toString());
        assertEquals("点看有效期：30天",
                ((TextView) settings.findViewById(R.id.vip_setting_watch_click_validity_time)).getText().toString());

        assertEquals(LoginVipActivity.class.getName(),
                clicked(settings, R.id.vip_setting_vip_account).getComponent().getClassName());
        // The terms row passes its page through the "url" extra.
        assertEquals("https://portal.example/service",
                clicked(settings, R.id.vip_setting_user_z_c_x_y_img).getStringExtra("url"));
        Intent privacy = clicked(settings, R.id.vip_setting_y_s_z_c_img);
        assertEquals(WebViewActivity.class.getName(), privacy.getComponent().getClassName());
        assertEquals("https://portal.example/privacy", privacy.getStringExtra("url"));
        assertEquals(VerificationCodeActivity.class.getName(),
                clicked(settings, R.id.vip_setting_modify_password).getComponent().getClassName());

        // Logout starts WelcomeActivity with exactly NEW_TASK and CLEAR_TASK and removes userId
        // from Hawk.
        Intent welcome = clicked(settings, R.id.vip_setting_logout);
        assertEquals(WelcomeActivity.class.getName(), welcome.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, welcome.getFlags());
        assertFalse(Hawk.contains("userId"));
        // Only the close image finishes the settings screen; the rows above leave it open.
        settings.findViewById(R.id.vip_setting_close_img).performClick();
        assertTrue(settings.isFinishing());
    }
}
