/*
 * Checks LoginVipActivity against BackendStub. One test covers the order of field checks before
 * any request, a refused password, and a successful login that stores the user id. The other
 * covers the links to registration and to password recovery, each of which closes login.
 */
package com.selbeTix.app.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.orhanobut.hawk.Hawk;
import com.selbeTix.app.R;
import com.selbeTix.app.common.CommonConstant;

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
public class LoginVipActivityTest {

    @BeforeClass
    public static void startBackend() {
        BackendStub.start();
    }

    @Before
    public void setUp() {
        BackendStub.reset();
    }

    /**
     * True once any POST to /phoneLogin carried the phone; each request is recorded as method,
     * path and body.
     */
    private static boolean loginSent(String phone) {
        return BackendStub.requests().stream().anyMatch(r -> r.startsWith("POST /phoneLogin") && r.contains(phone));
    }

    @Test
    public void loginChecksFieldsInOrderRefusesWrongPasswordThenStoresUser() {
        LoginVipActivity login = Robolectric.buildActivity(LoginVipActivity.class).setup().get();
        EditText phone = login.findViewById(R.id.login_vip_phone_num_input_et);
        EditText password = login.findViewById(R.id.login_vip_password_input_et);

        // The checks run in order: empty phone, then empty password, then phone format; a
        // five-digit phone fails the format check even with a password typed.
        login.findViewById(R.id.login_vip_login_img).performClick();
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        phone.setText("12345");
        login.findViewById(R.id.login_vip_login_img).performClick();
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        password.setText("secret1");
        login.findViewById(R.id.login_vip_login_img).performClick();
        assertEquals("请输入正确得手机号", ShadowToast.getTextOfLatestToast());
        // None of the refused attempts reached the server.
        assertFalse(loginSent("12345"));

        // An eleven-digit phone passes the format check, so the request goes out, but "secret1" is
        // refused.
        phone.setText("13800138000");
        login.findViewById(R.id.login_vip_login_img).performClick();
        Ui.waitFor(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());

        // This password is accepted, so login stores the id and finishes.
        password.setText("123456");
        login.findViewById(R.id.login_vip_login_img).performClick();
        Ui.waitFor(login::isFinishing);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        // The id is stored in both Hawk and CommonConstant.user_id.
        assertEquals("1001", Hawk.get("userId"));
        assertEquals("1001", CommonConstant.user_id);
        assertFalse("the password is not sent in the address", BackendStub.requests().stream().anyMatch(r -> r.startsWith("GET /phoneLogin")));
    }

    @Test
    public void linksOpenRegistrationAndVerificationAndCloseLogin() {
        LoginVipActivity login = Robolectric.buildActivity(LoginVipActivity.class).setup().get();
        login.findViewById(R.id.login_vip_register_vip).performClick();
        assertEquals(RegisterVipActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
        // Builds the registration screen to check that it sets up without error.
        Robolectric.buildActivity(RegisterVipActivity.class).setup();

        // Builds a fresh login screen, because the first one is finishing.
        login = Robolectric.buildActivity(LoginVipActivity.class).setup().get();
        login.findViewById(R.id.login_vip_find_password).performClick();
        assertEquals(VerificationCodeActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
    }
}
