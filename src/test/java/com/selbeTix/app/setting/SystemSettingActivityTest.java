/*
 * Checks SystemSettingActivity against BackendStub; each test starts with reset data, user 1001
 * and the "5G" flag off in Hawk. open() builds the screen and waits until the settings reply has
 * filled in the site URL, so checks on server data never run early. clicked() presses a view and
 * returns the next started activity, or null. The tests cover the account, version and links
 * shown, rows that open nothing when settings fail, the mobile-data switch kept in Hawk, the
 * screens and spans the rows open, and a refused activation through the scanner.
 */
package com.selbeTix.app.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.orhanobut.hawk.Hawk;
import com.selbeTix.app.R;
import com.selbeTix.app.instructions.ManualActivity;
import com.selbeTix.app.user.VipSettingActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.BackendStub;
import testsupport.Ui;

@RunWith(RobolectricTestRunner.class)
public class SystemSettingActivityTest {

    @BeforeClass
    public static void startBackend() {
        BackendStub.start();
    }

    @Before
    public void setUp() {
        BackendStub.reset();
        Hawk.put("userId", "1001");
        // Every test starts with the switch off, so mobileDataSwitchFlipsAndIsKept first sees the
        // off view.
        Hawk.put("5G", false);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static SystemSettingActivity open() {
        SystemSettingActivity a = Robolectric.buildActivity(SystemSettingActivity.class).setup().get();
        // The site URL is empty until settings arrive, so the activity is returned only after
        // that.
        Ui.waitFor(() -> !text(a, R.id.set_web_url).isEmpty());
        return a;
    }

    private static Intent clicked(Activity a, int id) {
        a.findViewById(id).performClick();
        // Robolectric queues started activities; each call takes the next one, or null when
        // nothing was started.
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void showsUserVersionServerSettingsAndNewerVersion() {
        // This is newer than the installed 1.0.0, so the new-version marker should appear.
        BackendStub.data().getJSONObject("version").put("android", "1.1.0");
        SystemSettingActivity a = open();
        assertEquals("用户ID：1001", text(a, R.id.set_user_id));
        assertEquals("(当前版本1.0.0)", text(a, R.id.version_code));
        assertEquals("https://api.service.example/web/site", text(a, R.id.set_web_url));
        assertEquals("business@service.example", text(a, R.id.set_email));
        // The version reply arrives separately from settings, so it has its own wait.
        Ui.waitFor(() -> a.findViewById(R.id.new_view).getVisibility() == View.VISIBLE);
        assertEquals("(最新版本1.1.0)", text(a, R.id.news_version_code));

        // Each link row starts an activity whose data is the matching URL from the settings reply.
        assertEquals("https://api.service.example/web/download", clicked(a, R.id.view_set_4).getDataString());
        assertEquals("https://api.service.example/web/buy", clicked(a, R.id.set_buy_card).getDataString());
        assertEquals("https://api.service.example/web/site", clicked(a, R.id.view_web_1).getDataString());

        // the same version as installed hides the marker again
        BackendStub.data().getJSONObject("version").put("android", "1.0.0");
        // checkAppVersion is private, so it is called by reflection to run the check again against
        // the changed reply.
        ReflectionHelpers.callInstanceMethod(a, "checkAppVersion");
        // Equal versions make the marker INVISIBLE, not GONE, and empty the version text.
        Ui.waitFor(() -> a.findViewById(R.id.new_view).getVisibility() == View.INVISIBLE);
        assertEquals("", text(a, R.id.news_version_code));
    }

    @Test
    public void rowsWithoutALinkOpenNothingWhenTheSettingsFail() {
        BackendStub.data().remove("settings"); // the settings request fails with an error reply
        // Makes starting an intent that resolves to no activity throw, so a row that tried to open
        // a link would fail here.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        SystemSettingActivity a = Robolectric.buildActivity(SystemSettingActivity.class).setup().get();
        Ui.waitFor(() -> BackendStub.requests().contains("GET /settingsPage"));
        // Lets the error reply be handled before the rows are clicked.
        Ui.settle();
        // Without settings, none of the three link rows starts anything.
        for (int row : new int[]{R.id.set_buy_card, R.id.view_web_1, R.id.view_set_4}) {
            assertNull(clicked(a, row));
        }
    }

    @Test
    public void mobileDataSwitchFlipsAndIsKept() {
        SystemSettingActivity a = open();
        View on = a.findViewById(R.id.set_open_5g);
        View off = a.findViewById(R.id.set_close_5g);
        assertEquals(View.VISIBLE, off.getVisibility());
        // The row flips the switch: the on view shows, the off view hides, and true is stored
        // under "5G".
        a.findViewById(R.id.view_set_1).performClick();
        assertEquals(View.VISIBLE, on.getVisibility());
        assertEquals(View.GONE, off.getVisibility());
        assertEquals(true, Hawk.get("5G"));

        // A new screen reads the stored true and starts with the on view shown; one more click
        // turns the switch back off.
        SystemSettingActivity again = open();
        assertEquals(View.VISIBLE, again.findViewById(R.id.set_open_5g).getVisibility());
        again.findViewById(R.id.view_set_1).performClick();
        assertEquals(View.VISIBLE, again.findViewById(R.id.set_close_5g).getVisibility());
        assertEquals(false, Hawk.get("5G"));
    }

    @Test
    public void manualFeedbackMemberSettingsAndTheTwoLinksOpen() {
        SystemSettingActivity a = open();
        assertEquals(ManualActivity.class.getName(), clicked(a, R.id.view_set_2).getComponent().getClassName());
        assertEquals(FeedBackActivity.class.getName(), clicked(a, R.id.view_set_3).getComponent().getClassName());
        assertEquals(VipSettingActivity.class.getName(), clicked(a, R.id.set_user_id).getComponent().getClassName());

        TextView links = a.findViewById(R.id.fwxy);
        // The link text carries exactly two clickable spans; each opens WebViewActivity with a
        // "url" extra for service or privacy.
        ClickableSpan[] spans = ((Spanned) links.getText()).getSpans(0, links.length(), ClickableSpan.class);
        assertEquals(2, spans.length);
        spans[0].onClick(links);
        Intent service = shadowOf(a).getNextStartedActivity();
        spans[1].onClick(links);
        Intent privacy = shadowOf(a).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), service.getComponent().getClassName());
        assertTrue(service.getStringExtra("url").endsWith("/service"));
        assertEquals(WebViewActivity.class.getName(), privacy.getComponent().getClassName());
        assertTrue(privacy.getStringExtra("url").endsWith("/privacy"));
    }

    @Test
    public void activationRunsThroughScannerAndIsRefused() {
        // The camera permission is granted, so the activation row goes straight to the scanner.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        SystemSettingActivity a = open();
        a.findViewById(R.id.view_buy_1).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(ClickLookKeyActivity.class.getName(), scan.intent.getComponent().getClassName());
        // Answers as ClickLookKeyActivity would, with the code under "codeKey".
        shadowOf(a).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("codeKey", "CARD-0001"));
        Ui.waitFor(() -> "激活失败".equals(ShadowToast.getTextOfLatestToast()));
        // The activation body carries the scanned code and the user id; the server refuses it,
        // which leads to the failure toast.
        assertTrue(BackendStub.requests().contains("POST /activateMember code=CARD-0001&user_id=1001"));
    }
}
