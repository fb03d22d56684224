/*
 * Drives the click-watch page, page 1 of ReadActivity, through Robolectric against BackendStub. It
 * covers the remaining-days label and its dialogs, activation by card, choosing a course by scan,
 * pen or record list, and how pen codes put video, picture and sound into the media area. setUp
 * resets the stub, the pen and the user id and makes mobile data the active network. open() then
 * builds the activity, switches pages with the switch image and waits for the SDK's IP check and
 * code ranges. Helpers find shown dialogs, read the media container's first child and reach
 * private fields by reflection.
 */
package com.selbeTix.app.read.clickwatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alibaba.fastjson.JSONObject;
import com.ixsatra.kernelCyberNorth.KerneltecSDK;
import com.ixsatra.kernelCyberNorth.apidata.ApiMethod;
import com.ixsatra.kernelCyberNorth.ble.data.ClassifyBleCode;
import com.selbeTix.app.R;
import com.selbeTix.app.common.CommonConstant;
import com.selbeTix.app.read.ReadActivity;
import com.selbeTix.app.read.ScanCodeSelectActivity;
import com.selbeTix.app.record.ClickLookListActivity;
import com.selbeTix.app.setting.ClickLookKeyActivity;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import stubserver.BackendStub;
import testsupport.Pen;
import testsupport.Ui;

/** The click-watch page as the app shows it: page 1 of the read screen, against the back-end stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ClickWatchFragmentTest {

    /**
     * Prefix of the media URLs the page's sound player is expected to hold.
     */
    private static final String MEDIA = "https://api.service.example/media/";
    private ActivityController<ReadActivity> controller;
    private ReadActivity activity;
    private ClickWatchFragment page;

    @BeforeClass
    public static void startBackend() {
        BackendStub.start();
    }

    @Before
    public void setUp() {
        BackendStub.reset();
        CommonConstant.user_id = "1001"; // what the guest login stores
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        Pen.reset();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Mobile data by default, so a video asks for consent before it plays; the Wi-Fi test
        // overrides this.
        network(ConnectivityManager.TYPE_MOBILE);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            Ui.settle();
            // Stops short of destroy; the release test destroys the activity itself and clears
            // controller so this block is skipped.
            controller.pause().stop();
        }
    }

    @Test
    public void unpaidUserSeesZeroDaysAndTheNoTimeDialogWhoseBuyButtonOpensTheServersPage() {
        open();
        // A user with no paid days sees a zero-day label, and the no-time dialog opens without a
        // tap.
        Ui.waitFor(() -> days().equals("有效期0天"));
        // shown() finds the dialog by a view only that dialog contains, and waits for it to
        // appear.
        Dialog noTime = shown(R.id.phone_no_time_anim_img);
        assertTrue(animating(noTime, R.id.phone_no_time_anim_img));

        // The buy button starts an ACTION_VIEW intent for the server's buy page.
        noTime.findViewById(R.id.phone_no_time_buy_card_img).performClick();
        Intent[] web = new Intent[1];
        // The intent can start after the click returns, so it is polled; the one-element array
        // carries it out of the lambda.
        Ui.waitFor(() -> (web[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, web[0].getAction());
        assertEquals("https://api.service.example/web/buy", web[0].getDataString());

        noTime.findViewById(R.id.phone_no_time_close_img).performClick();
        assertFalse(noTime.isShowing());
    }

    @Test
    public void oneToThreeDaysWarnWithTheLessTimeDialogAndMoreDaysDoNot() throws Exception {
        // Three days falls in the one-to-three range that brings the less-time dialog, whose
        // message repeats the count.
        user().put("days", 3);
        open();
        Ui.waitFor(() -> days().equals("有效期3天"));
        Dialog less = shown(R.id.phone_less_time_anim_img);
        assertEquals("点视功能有效期3天", ((TextView) less.findViewById(R.id.phone_less_time_message_tv)).getText().toString());
        assertTrue(animating(less, R.id.phone_less_time_anim_img));
        less.findViewById(R.id.phone_less_time_close_img).performClick();
        assertFalse(less.isShowing());

        user().put("days", 4);
        // Pause and resume make the page ask for the days again, now 4.
        controller.pause().resume();
        Ui.waitFor(() -> days().equals("有效期4天"));
        // The sleep and the empty wait give a late dialog time to appear before the check that no
        // showing dialog is the less-time one.
        Thread.sleep(200);
        Ui.waitFor(() -> true);
        // getShownDialogs also returns dialogs that were closed, so each one is tested for
        // isShowing as well.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing() && dialog.findViewById(R.id.phone_less_time_anim_img) != null);
        }
    }

    @Test
    public void aScannedCardActivatesOnceAndIsThenReportedUsed() {
        // A 30-day card added to the server's activation codes.
        JSONObject card = new JSONObject().fluentPut("code", "CARD-30").fluentPut("days", 30);
        BackendStub.data().getJSONArray("activation_codes").add(card);
        open();
        Dialog noTime = shown(R.id.phone_no_time_anim_img);

        // The activate button starts the key-entry screen, and answering it with the card code
        // activates it.
        noTime.findViewById(R.id.phone_no_time_jihuo_img).performClick();
        answered(ClickLookKeyActivity.class, "codeKey", "CARD-30");
        Ui.waitFor(() -> days().equals("有效期30天"));
        // A successful activation also closes the no-time dialog.
        assertFalse(noTime.isShowing());

        // The validity button opens the less-time dialog, which also offers activation.
        page.getView().findViewById(R.id.click_watch_validity_btn).performClick();
        shown(R.id.phone_less_time_anim_img).findViewById(R.id.phone_less_time_jihuo_img).performClick();
        answered(ClickLookKeyActivity.class, "codeKey", "CARD-30");
        // The same card a second time is refused with a toast, and the days stay at 30.
        Ui.waitFor(() -> "二维码已被使用".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("有效期30天", days());
    }

    @Test
    public void refusedCameraOpensNoScanner() {
        // With the camera refused, the activate button must ask for permission instead of starting
        // a scanner.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        open();
        shown(R.id.phone_no_time_anim_img).findViewById(R.id.phone_no_time_jihuo_img).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        // Robolectric records the permission request as a started activity; taking it here leaves
        // the queue empty for the last check.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS,
                shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        // Answering the request as denied only shows the camera toast.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("扫描二维码，需要获取相机权限", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void withDaysAnIsbnScanChoosesTheCourseAndPenCodesPlayVideoPictureAndSound() throws Exception {
        user().put("days", 30);
        open();
        Ui.waitFor(() -> days().equals("有效期30天"));

        page.getView().findViewById(R.id.click_watch_select_container).performClick();
        // A scanned ISBN chooses its course, Lesson 1, which has a video icon.
        answered(ScanCodeSelectActivity.class, "code", "9787000000011");
        Ui.waitFor(() -> text(R.id.click_watch_record_book_name).equals("Lesson 1"));
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.click_watch_select_video_icon).getVisibility());

        Pen.connect();
        Pen.sendCode(13); // video and picture: on mobile data the video waits for consent
        AlertDialog ask = consent();
        // While consent is pending, the picture fills the media area.
        assertTrue(media() instanceof ImageView);
        // Consent replaces the picture with the video player.
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Ui.waitFor(() -> media() instanceof StandardGSYVideoPlayer);

        Pen.sendCode(12); // sound and picture
        Ui.waitFor(() -> media() instanceof ImageView);
        // The sound of code 12 goes to the page's own player while its picture is shown.
        assertEquals(DataSource.toDataSource(MEDIA + "audio/0/page2.wav"), shadowOf(player()).getDataSource());

        // Full screen moves the same media view into the activity's content root; the exit button
        // puts it back into the media container.
        ViewGroup content = activity.findViewById(android.R.id.content);
        View image = media();
        page.getView().findViewById(R.id.click_watch_full_img).performClick();
        assertSame(content, image.getParent());
        assertTrue(activity.isFullScreen);
        activity.findViewById(R.id.exit_full_screen_btn).performClick();
        assertSame(image, media());

        page.getView().findViewById(R.id.click_watch_full_img).performClick();
        // The back key also leaves full screen and removes the exit button.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertSame(image, media());
        assertNull(activity.findViewById(R.id.exit_full_screen_btn));

        // the SDK hands a code's sounds as a list (the stand-in's codes carry one each): they play as given
        ApiMethod.getInstance().ReadData(Arrays.asList(MEDIA + "audio/0/page2.wav", MEDIA + "audio/0/page1.wav"),
                Collections.emptyList(), Collections.emptyList());
        // The same player object is kept across both sounds, so the second source is checked on
        // it.
        MediaPlayer sound = player();
        assertEquals(DataSource.toDataSource(MEDIA + "audio/0/page2.wav"), shadowOf(sound).getDataSource());
        Ui.waitFor(() -> { // the clock runs on until the first sound ends and the second plays
            // Each poll moves the clock 100 ms; the 1000 ms duration set in setUp ends the first
            // sound after about ten polls, then the second must be set and started.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return DataSource.toDataSource(MEDIA + "audio/0/page1.wav").equals(shadowOf(sound).getDataSource())
                    && shadowOf(sound).getState() == ShadowMediaPlayer.State.STARTED;
        });
    }

    @Test
    public void closingTheReadScreenReleasesTheSoundPlayerAndTheTiltSensor() throws Exception {
        open();
        // Taken before closing; the player must end in END, its released state.
        MediaPlayer sound = player();
        // The page's private tilt listener is read by reflection so its registration with
        // SensorManager can be checked before and after closing.
        Field tilt = ClickWatchFragment.class.getDeclaredField("mOrientationEventListener");
        tilt.setAccessible(true);
        SensorManager sensors = activity.getSystemService(SensorManager.class);
        assertTrue(shadowOf(sensors).hasListener((SensorEventListener) tilt.get(page)));
        Ui.settle();
        controller.pause().stop().destroy();
        // Cleared so tearDown does not drive the destroyed activity again.
        controller = null;
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(sound).getState());
        assertFalse(shadowOf(sensors).hasListener((SensorEventListener) tilt.get(page)));
    }

    @Test
    public void onWifiAPenChosenCourseGivesVideoBeforeSoundAndZeroDaysStopPenMedia() throws Exception {
        // On Wi-Fi a video plays without asking for consent.
        network(ConnectivityManager.TYPE_WIFI);
        // Gives code 14 of books[0] both a sound and a video, with no picture.
        JSONObject both = new JSONObject().fluentPut("audio", "page1.wav").fluentPut("video", "clip.mp4").fluentPut("picture", "");
        BackendStub.data().getJSONArray("books").getJSONObject(0).getJSONObject("code_arr").put("14", both);
        user().put("days", 30);
        open();
        Ui.waitFor(() -> days().equals("有效期30天"));

        Pen.connect();
        Pen.sendCode(1001); // the book's code chooses its course
        Ui.waitFor(() -> text(R.id.click_watch_record_book_name).equals("Lesson 1"));
        Pen.sendCode(14);
        Ui.waitFor(() -> media() instanceof StandardGSYVideoPlayer);
        // The video takes the media area and page1.wav is not handed to the page's player.
        assertNotEquals(DataSource.toDataSource(MEDIA + "audio/0/page1.wav"), shadowOf(player()).getDataSource());

        // Zero days, picked up on resume, bring the no-time dialog, which is dismissed before the
        // next code.
        user().put("days", 0);
        controller.pause().resume();
        shown(R.id.phone_no_time_anim_img).dismiss();
        // With zero days, code 12's picture and sound are not used: the media area keeps the video
        // and the player never takes page2.wav.
        Pen.sendCode(12);
        Ui.waitFor(() -> true);
        assertTrue(media() instanceof StandardGSYVideoPlayer);
        assertNotEquals(DataSource.toDataSource(MEDIA + "audio/0/page2.wav"), shadowOf(player()).getDataSource());
    }

    @Test
    public void aCoursePickedFromTheWatchRecordsIsSelected() {
        user().put("days", 30);
        open();
        Ui.waitFor(() -> days().equals("有效期30天"));
        assertEquals("", text(R.id.click_watch_record_book_name));
        page.getView().findViewById(R.id.click_watch_record_more_img).performClick();
        // The record list answers with the ISBN under the booDS key.
        answered(ClickLookListActivity.class, "booDS", "9787000000011");
        Ui.waitFor(() -> text(R.id.click_watch_record_book_name).equals("Lesson 1"));
    }

    /** Opens the read screen as the app does and switches to page 1, the click-watch page. */
    private void open() {
        // as in a new process: the SDK's IP check has not passed yet
        com.ixsatra.kernelCyberNorth.util.CommonConstant.IP_STATUS = 0;
        controller = Robolectric.buildActivity(ReadActivity.class).setup();
        activity = controller.get();
        // The click-read page, page 0, must be resumed before the switch image can move to page 1.
        resumed(com.selbeTix.app.read.clickread.ClickReadFragment.class);
        activity.findViewById(R.id.read_switch_img).performClick();
        resumed(ClickWatchFragment.class);
        page = (ClickWatchFragment) activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ClickWatchFragment).findFirst().get();
        // the SDK takes codes once its IP check passed and its code ranges arrived
        Ui.waitFor(() -> com.ixsatra.kernelCyberNorth.util.CommonConstant.IP_STATUS == 1);
        // bookType is set back to -1 before each check so a value left from an earlier poll cannot
        // pass; the loop ends once code 1001 is classified as a book.
        Ui.waitFor(() -> {
            com.ixsatra.kernelCyberNorth.util.CommonConstant.bookType = -1;
            ClassifyBleCode.getmInstance().onlyCheckBookType(1001);
            return com.ixsatra.kernelCyberNorth.util.CommonConstant.bookType == 1;
        });
        // a sound an earlier test left playing would make the SDK drop a repeated code
        KerneltecSDK.mInstance().mediaPlayerStop();
    }

    /**
     * Waits for a fragment of the given type that has reached resumed.
     */
    private void resumed(Class<?> type) {
        Ui.waitFor(() -> activity.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> type.isInstance(f) && f.isResumed()));
    }

    /** Takes the screen the page started for a result and answers it with the text under key. */
    private void answered(Class<? extends Activity> screen, String key, String text) {
        // Null here means nothing was started, and the test then fails with a
        // NullPointerException.
        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(screen.getName(), scan.intent.getComponent().getClassName());
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra(key, text));
    }

    private static JSONObject user() {
        return BackendStub.data().getJSONArray("users").getJSONObject(0);
    }

    /**
     * Makes a connected network of the given type the active one on the shadow
     * ConnectivityManager; the tests pass TYPE_MOBILE or TYPE_WIFI.
     */
    private static void network(int type) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    private String days() {
        return text(R.id.click_watch_validity_tv);
    }

    private String text(int id) {
        return ((TextView) page.getView().findViewById(id)).getText().toString();
    }

    /** What the media area shows. */
    private View media() {
        ViewGroup container = page.getView().findViewById(R.id.click_watch_media_container);
        // Null when the media area is empty; otherwise its first child, the view the page last put
        // there.
        return container.getChildCount() == 0 ? null : container.getChildAt(0);
    }

    private MediaPlayer player() throws Exception {
        Field field = ClickWatchFragment.class.getDeclaredField("mMediaPlayer");
        field.setAccessible(true);
        return (MediaPlayer) field.get(page);
    }

    private static boolean animating(Dialog dialog, int id) {
        // Assumes the view's background is an AnimationDrawable; any other background throws
        // ClassCastException.
        return ((AnimationDrawable) dialog.findViewById(id).getBackground()).isRunning();
    }

    private static Dialog shown(int id) {
        // The one-element array carries the match out of the polling lambda; the loop skips closed
        // dialogs.
        Dialog[] found = new Dialog[1];
        Ui.waitFor(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing() && dialog.findViewById(id) != null) {
                    found[0] = dialog;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** The question asked before a video plays on mobile data. */
    private static AlertDialog consent() {
        // The consent question is an AlertDialog matched by the text of its standard message view,
        // since it has no id of the page's own.
        AlertDialog[] found = new AlertDialog[1];
        Ui.waitFor(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog instanceof AlertDialog && dialog.isShowing()
                        && ((TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains("网络")) {
                    found[0] = (AlertDialog) dialog;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }
}
