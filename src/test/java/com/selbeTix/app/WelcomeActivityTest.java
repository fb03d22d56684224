/*
 * Runs WelcomeActivity under Robolectric against BackendStub. It checks the first launch: guest
 * login by device id, the consent dialog, and its links to WebViewActivity. It also checks the ad
 * splash, which counts down from 3 and then opens ReadActivity. State lives in Hawk and
 * CommonConstant.user_id, so freshInstall wipes both, plus BackendStub data and Glide's cache, to
 * make each launch look like a new install. Network failures come from stopping the back end,
 * which is restarted in finally. idle moves main-looper time for the countdown.
 */
package com.selbeTix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.luck.picture.lib.tools.ToastUtils;
import com.orhanobut.hawk.Hawk;
import com.selbeTix.app.common.CommonConstant;
import com.selbeTix.app.read.ReadActivity;
import com.selbeTix.app.setting.WebViewActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import stubserver.BackendStub;
import testsupport.Ui;

/** First launch and the ad splash, against the back-end stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    private WelcomeActivity activity;

    @BeforeClass
    public static void startBackend() {
        BackendStub.start();
    }

    @Before
    public void freshInstall() {
        Glide.tearDown(); // no image cached by an earlier test
        BackendStub.reset();
        Hawk.deleteAll();
        CommonConstant.user_id = "";
        ReflectionHelpers.setStaticField(ToastUtils.class, "lastToastTime", 0L); // its toasts keep 1.5 s apart
    }

    @Test
    public void firstLaunchLogsInAsGuestAndConsentIsStoredOnAgree() {
        launch();
        Ui.waitFor(() -> Hawk.get("userId") != null);
        String uuid = Hawk.get("uuid");
        // The device id stored under uuid is 32 lowercase hex characters and is sent with the
        // login request. The user_id the back end holds for it ends up in both Hawk and
        // CommonConstant.user_id.
        assertTrue(uuid.matches("[0-9a-f]{32}"));
        assertTrue(BackendStub.requests().contains("POST /login deviceId=" + uuid));
        JSONObject user = (JSONObject) BackendStub.data().getJSONArray("users").stream()
                .filter(u -> uuid.equals(((JSONObject) u).getString("device_id"))).findFirst().get();
        assertEquals(user.getString("user_id"), Hawk.get("userId"));
        assertEquals(user.getString("user_id"), CommonConstant.user_id);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        View agree = dialog.findViewById(R.id.select_true);
        View agreeOff = dialog.findViewById(R.id.select_false);
        // The agree mark starts hidden; view_image_2 shows select_true and hides select_false, and
        // view_image_1 swaps them back.
        assertEquals(View.GONE, agree.getVisibility());
        dialog.findViewById(R.id.view_image_2).performClick();
        assertEquals(View.VISIBLE, agree.getVisibility());
        assertEquals(View.GONE, agreeOff.getVisibility());
        dialog.findViewById(R.id.view_image_1).performClick();
        assertEquals(View.GONE, agree.getVisibility());
        assertEquals(View.VISIBLE, agreeOff.getVisibility());

        // 《用户协议》 and 《隐私政策》 open the web page screen on their own pages
        TextView links = dialog.findViewById(R.id.layout_1);
        assertEquals("the dialog keeps its width, so both links show", 300, ((View) links.getParent().getParent()).getWidth());
        Spanned text = (Spanned) links.getText();
        ClickableSpan[] spans = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, spans.length);
        String[] urls = {"https://portal.example/service", "https://portal.example/privacy"};
        for (ClickableSpan span : spans) {
            span.onClick(links);
            Intent web = shadowOf(activity).getNextStartedActivity();
            assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
            // The span starting at index 3 is the service link and the other is the privacy link.
            // Each opens WebViewActivity with that url extra, and the built page loads it.
            String url = urls[text.getSpanStart(span) == 3 ? 0 : 1];
            assertEquals(url, web.getStringExtra("url"));
            WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, web).setup().get();
            assertEquals(url, shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
        }
        // Opening the links stores no consent; clicking agree with the mark on saves
        // isPrivatePolicy, closes the dialog and leads to the ad request.
        assertFalse(Hawk.contains("isPrivatePolicy"));

        dialog.findViewById(R.id.view_image_2).performClick();
        // Requests are counted just before agreeing, so waitForAdRequest only accepts an ad
        // request made afterwards.
        int from = BackendStub.requests().size();
        agree.performClick();
        assertTrue(Hawk.get("isPrivatePolicy"));
        assertFalse(dialog.isShowing());
        waitForAdRequest(from);
    }

    @Test
    public void firstLaunchWithoutNetworkSaysSoAndStillAsksForConsent() throws Exception {
        // With the back end stopped, login fails: the network-error toast shows and no userId is
        // stored, yet the consent dialog still appears.
        Ui.stopBackend();
        try {
            launch();
            Ui.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        } finally {
            BackendStub.start();
        }
        assertEquals("网络异常，请检查网络设置", ShadowToast.getTextOfLatestToast());
        assertFalse(Hawk.contains("userId"));
    }

    @Test
    public void laterLaunchesSkipLoginAndAskAgainOnlyWithoutConsent() {
        // A stored userId is reused without logging in; the dialog shows again while
        // isPrivatePolicy is absent.
        Hawk.put("userId", "1001");
        int requests = BackendStub.requests().size();
        launch();
        assertEquals("1001", CommonConstant.user_id);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.dismiss();

        Hawk.put("isPrivatePolicy", true);
        launch();
        waitForAdRequest(requests);
        // With consent stored, the second launch opens no new dialog, since the latest is still
        // the dismissed first one, and goes on to the ad request.
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertFalse(BackendStub.requests().subList(requests, BackendStub.requests().size()).stream()
                .anyMatch(r -> r.startsWith("POST /login")));
    }

    @Test
    public void adImageCountsDownThreeTwoOneThenOpensTheReadScreen() {
        consented();
        launch();
        waitForSkip();
        ImageView ad = activity.findViewById(R.id.welcome_page_ad_img);
        // The loaded ad replaces the start page drawable. The text reads 3, 2, 1 a second apart
        // with nothing started. 100 ms after the last second, ReadActivity opens and the splash
        // finishes.
        assertNotEquals(R.drawable.phone_start_page, shadowOf(ad.getDrawable()).getCreatedFromResId());
        for (String second : new String[]{"3", "2", "1"}) {
            assertEquals(second, time());
            assertNull(shadowOf(activity).getNextStartedActivity());
            idle(1000);
        }
        idle(100);
        assertReadScreenOpened();
    }

    @Test
    public void failedAdRequestShowsToastAndCountsDownAndSkipGoesOnAtOnce() throws Exception {
        consented();
        // A failed ad request still shows the toast and starts the countdown at 3. Skip opens
        // ReadActivity at once, and the countdown left running must not start it again.
        Ui.stopBackend();
        try {
            launch();
            waitForSkip();
        } finally {
            BackendStub.start();
        }
        assertEquals("网络异常，请检查网络设置", ShadowToast.getTextOfLatestToast());
        assertEquals("3", time());
        activity.findViewById(R.id.welcome_page_skip_ll).performClick();
        assertReadScreenOpened();
        idle(4000);
        assertNull("the countdown must not open it a second time", shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void adImageThatFailsToLoadShowsTheStartPageAndStillCountsDown() {
        consented();
        // An ad image name the back end cannot serve leaves the start page drawable in place, and
        // the countdown still ends in ReadActivity.
        BackendStub.data().put("ad_image", "missing.png");
        launch();
        waitForSkip();
        ImageView ad = activity.findViewById(R.id.welcome_page_ad_img);
        assertEquals(R.drawable.phone_start_page, shadowOf(ad.getDrawable()).getCreatedFromResId());
        idle(4000);
        assertReadScreenOpened();
    }

    @Test
    public void adAnswerWithoutAnImageShowsTheStartPageAndCountsDown() {
        consented();
        // Both a null ad_image and a non-picture name fall back to the start page; each pass
        // launches a fresh activity.
        for (String ad : new String[]{null, "clip.mp4"}) { // no image field; not a picture
            BackendStub.data().put("ad_image", ad);
            launch();
            waitForSkip();
            ImageView image = activity.findViewById(R.id.welcome_page_ad_img);
            assertEquals(R.drawable.phone_start_page, shadowOf(image.getDrawable()).getCreatedFromResId());
            assertEquals("3", time());
            idle(4000);
            assertReadScreenOpened();
        }
    }

    private void launch() {
        activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
    }

    private static void idle(long millis) {
        // Advances the main looper's clock by millis and runs what falls due, which drives the
        // countdown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Stored user and consent make launch go straight to the ad splash.
     */
    private static void consented() {
        Hawk.put("userId", "1001");
        Hawk.put("isPrivatePolicy", true);
    }

    private void waitForSkip() {
        // Waits until the skip control shows, then runs tasks already queued on the main looper so
        // the views reflect them.
        Ui.waitFor(() -> activity.findViewById(R.id.welcome_page_skip_ll).getVisibility() == View.VISIBLE);
        ShadowLooper.idleMainLooper();
    }

    private String time() {
        return ((TextView) activity.findViewById(R.id.welcome_page_time_tv)).getText().toString();
    }

    private void assertReadScreenOpened() {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReadActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    private static void waitForAdRequest(int from) {
        // lastIndexOf gives -1 when no such request exists, so this holds only once an ad request
        // is logged at or after index from.
        Ui.waitFor(() -> BackendStub.requests().lastIndexOf("GET /advertisementImage") >= from);
    }

}
