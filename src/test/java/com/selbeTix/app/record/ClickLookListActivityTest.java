/*
 * Checks ClickLookListActivity against BackendStub: the shared user id is set, the stub data
 * edited, then the screen is built and its RecyclerView rows are read, ending in a final end row
 * after the courses. Picking a course row must finish the screen with RESULT_OK and that course's
 * ISBN under the booDS key.
 */
package com.selbeTix.app.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selbeTix.app.R;
import com.selbeTix.app.common.CommonConstant;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.BackendStub;
import testsupport.Ui;

/** The watch-records screen against the back-end stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ClickLookListActivityTest {

    @BeforeClass
    public static void startBackend() {
        BackendStub.start();
    }

    @Before
    public void setUp() {
        BackendStub.reset();
        CommonConstant.user_id = "1001"; // what the guest login stores
    }

    @Test
    public void listsTheWatchedCoursesNewestFirstAndReturnsThePickedIsbn() {
        // A second course for book 2 is added, and both courses are listed as watched, 1 before 2.
        BackendStub.data().getJSONArray("courses").add(new JSONObject().fluentPut("course_id", 2)
                .fluentPut("book_id", 2).fluentPut("name", "Lesson 2").fluentPut("introduction", "Count along."));
        user().put("watched", new JSONArray().fluentAdd(1).fluentAdd(2));
        ClickLookListActivity list = Robolectric.buildActivity(ClickLookListActivity.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.click_look_list_recycler);
        // Two course rows plus the end row.
        Ui.waitFor(() -> rows.getChildCount() == 3);

        // Lesson 2, later in the watched list, is shown first.
        assertEquals("Lesson 2", title(rows.getChildAt(0)));
        assertEquals("Count along.", ((TextView) rows.getChildAt(0).findViewById(R.id.look_book_content)).getText().toString());
        assertEquals("Lesson 1", title(rows.getChildAt(1)));
        // Only Lesson 1 shows the video icon.
        assertEquals(View.VISIBLE, rows.getChildAt(1).findViewById(R.id.look_video_icon_show).getVisibility());
        assertEquals(View.GONE, rows.getChildAt(0).findViewById(R.id.look_video_icon_show).getVisibility());
        assertEquals("没有更多了", ((TextView) rows.getChildAt(2)).getText().toString());

        // The click goes to the row's look_three_layout view, not the row itself.
        rows.getChildAt(1).findViewById(R.id.look_three_layout).performClick();
        assertTrue(list.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        // Lesson 1's ISBN is handed back to the caller.
        assertEquals("9787000000011", shadowOf(list).getResultIntent().getStringExtra("booDS"));
    }

    @Test
    public void noWatchedCoursesShowOnlyTheEndRow() {
        ClickLookListActivity list = Robolectric.buildActivity(ClickLookListActivity.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.click_look_list_recycler);
        // With nothing watched, only the end row is shown.
        Ui.waitFor(() -> rows.getChildCount() == 1);
        assertEquals("没有更多了", ((TextView) rows.getChildAt(0)).getText().toString());
    }

    private static JSONObject user() {
        return BackendStub.data().getJSONArray("users").getJSONObject(0);
    }

    private static String title(View row) {
        return ((TextView) row.findViewById(R.id.look_book_title)).getText().toString();
    }
}
