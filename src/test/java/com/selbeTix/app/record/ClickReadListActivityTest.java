/*
 * Drives the click-read records flow under Robolectric against the BackendStub server, using
 * Ui.waitFor to poll for background work. The first test gives user 1001 a read list and opens
 * ReadActivity. It then opens the records list from the click-read fragment's "more" image and
 * checks the rows. Finally it picks a row and passes the list's result back to ReadActivity by
 * hand, because separately built activities do not exchange results on their own. The second test
 * checks that an unknown user id gets a toast and no rows.
 */
package com.selbeTix.app.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.selbeTix.app.R;
import com.selbeTix.app.common.CommonConstant;
import com.selbeTix.app.read.ReadActivity;
import com.selbeTix.app.read.clickread.ClickReadFragment;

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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import stubserver.BackendStub;
import testsupport.Pen;
import testsupport.Ui;

/** The reading-records screen, opened from the click-read page, against the back-end stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ClickReadListActivityTest {

    /**
     * Lets tearDown take ReadActivity through the rest of its lifecycle; it stays null in the test
     * that builds only the list screen, because JUnit makes a new instance for each test.
     */
    private ActivityController<ReadActivity> controller;

    @BeforeClass
    public static void startBackend() {
        // Starts once for the class; setUp only resets the server's data between tests.
        BackendStub.start();
    }

    @Before
    public void setUp() {
        // Restores the seed data, so changes such as the read list below do not carry into the
        // next test.
        BackendStub.reset();
        CommonConstant.user_id = "1001"; // what the guest login stores
        // Every media source reports a 1000 ms duration and no preparation delay, so any player
        // the screens start can prepare under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        Pen.reset();
        // Grants both location permissions before any activity is built, so checks made during
        // setup already see them granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @After
    public void tearDown() {
        // Only the first test builds a controller; Ui.settle lets queued work run before the
        // activity is paused, stopped and destroyed.
        if (controller != null) {
            Ui.settle();
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void theRecordsListShowsTheUsersBooksAndPickingOneSelectsIt() {
        // Sets the read list of the first seeded user, whom id 1001 refers to here, to books 1 and
        // 2; the rows below show "Counting Song" first and Little Bear second.
        BackendStub.data().getJSONArray("users").getJSONObject(0).put("read", new JSONArray().fluentAdd(1).fluentAdd(2));
        // Sets the flag back to 0 so the wait below can see start-up move it to 1.
        com.ixsatra.kernelCyberNorth.util.CommonConstant.IP_STATUS = 0; // a new process
        controller = Robolectric.buildActivity(ReadActivity.class).setup();
        ReadActivity read = controller.get();
        // Waits for three things: the click-read fragment is attached and resumed, the flag
        // reaches 1, and the record header shows the first read book.
        Ui.waitFor(() -> page(read) != null && page(read).isResumed()
                && com.ixsatra.kernelCyberNorth.util.CommonConstant.IP_STATUS == 1);
        Ui.waitFor(() -> text(page(read).getView(), R.id.click_read_record_book_name).equals("Counting Song"));

        // The "more" image starts the list for a result; the captured intent is used both to build
        // ClickReadListActivity and to send its reply back.
        page(read).getView().findViewById(R.id.click_read_record_more_img).performClick();
        ShadowActivity.IntentForResult open = shadowOf(read).getNextStartedActivityForResult();
        ClickReadListActivity list = Robolectric.buildActivity(ClickReadListActivity.class, open.intent).setup().get();
        RecyclerView rows = list.findViewById(R.id.click_read_list_recycler);
        // Three children: one row for each read book, plus a footer.
        Ui.waitFor(() -> rows.getChildCount() == 3);
        assertEquals("Counting Song", text(rows.getChildAt(0), R.id.item_read_book_title));
        assertEquals("A day with Little Bear.", text(rows.getChildAt(1), R.id.item_read_book_content));
        // The video icon changes from book to book: it is hidden on row 0 and shown on row 1.
        assertEquals(View.GONE, rows.getChildAt(0).findViewById(R.id.video_icon_show).getVisibility());
        assertEquals(View.VISIBLE, rows.getChildAt(1).findViewById(R.id.video_icon_show).getVisibility());
        // The last child is the end-of-list footer, a plain TextView.
        assertEquals("没有更多了", ((TextView) rows.getChildAt(2)).getText().toString());

        // Clicking the second row's layout sets a result and finishes the list at once.
        rows.getChildAt(1).findViewById(R.id.item_read_three_layout).performClick();
        assertTrue(list.isFinishing());
        // Passes the list's result code and intent to ReadActivity, whose header then switches to
        // the picked book.
        shadowOf(read).receiveResult(open.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        Ui.waitFor(() -> text(page(read).getView(), R.id.click_read_record_book_name).equals("Little Bear's Day"));
    }

    @Test
    public void anUnknownUserIsToldTheRequestFailed() {
        // The seeded data has no user with this id, so the server answers with a failure.
        CommonConstant.user_id = "9999";
        ClickReadListActivity list = Robolectric.buildActivity(ClickReadListActivity.class).setup().get();
        Ui.waitFor(() -> "请求失败，请稍后再试！".equals(ShadowToast.getTextOfLatestToast()));
        // After the failure the recycler holds no children.
        assertEquals(0, ((RecyclerView) list.findViewById(R.id.click_read_list_recycler)).getChildCount());
    }

    /**
     * Returns the first ClickReadFragment among the attached fragments, or null while there is
     * none, so the waits above can poll it before it exists.
     */
    private static ClickReadFragment page(ReadActivity read) {
        return (ClickReadFragment) read.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ClickReadFragment).findFirst().orElse(null);
    }

    /**
     * Reads the text of the view with this id inside parent; the cast assumes that view is a
     * TextView.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
