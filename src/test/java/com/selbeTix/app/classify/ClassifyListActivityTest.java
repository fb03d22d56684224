/*
 * Exercises ClassifyListActivity against BackendStub. It covers a tab row with one leading entry
 * before the backend's categories, and a book list loaded in pages by pulling up. It also covers
 * an end-marker row once the pages run out, and a restart at page 0 when another category is
 * tapped. The helpers measure and lay out the RecyclerViews by hand so that their rows exist to be
 * read. loadMore() triggers the refresh layout and waits until BackendStub has logged the request
 * for the expected page. The failure test checks the toasts and checks that a page whose request
 * failed is asked for again.
 */
package com.selbeTix.app.classify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.selbeTix.app.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.BackendStub;
import testsupport.Ui;

@RunWith(RobolectricTestRunner.class)
public class ClassifyListActivityTest {

    private ClassifyListActivity list;

    @BeforeClass
    public static void startBackend() {
        BackendStub.start();
        BackendStub.reset();
    }

    private RecyclerView books() {
        return list.findViewById(R.id.classify_Rv_list);
    }

    /** The texts of the book rows laid out now; the end marker shows as its own text. */
    private List<String> shown() {
        List<String> titles = new ArrayList<>();
        RecyclerView rv = books();
        // The exact 1080 by 20000 pixel box is tall enough for the rows these tests load, so
        // getChildCount() covers the whole list.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 20000);
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            TextView end = row.findViewById(R.id.last_item_tv);
            // Each row shows either the end marker or a book, so the marker's text, when it is
            // visible, is recorded in place of a title.
            titles.add(end.getVisibility() == View.VISIBLE ? end.getText().toString()
                    : ((TextView) row.findViewById(R.id.item_classify_book_title)).getText().toString());
        }
        return titles;
    }

    private RefreshLayout refresh() {
        return (RefreshLayout) list.findViewById(R.id.smartRe);
    }

    /** Pulls up as the user would; the layout's animations run on the main looper's clock. */
    private void loadMore(int expectedNum, String type) {
        // The looper's clock is moved on before and after autoLoadMore(), so that the layout's
        // animations, which run on that clock, complete.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Requests logged before this call are skipped, so an earlier identical request cannot
        // satisfy the wait.
        int from = BackendStub.requests().size();
        assertTrue(refresh().autoLoadMore());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Ui.waitFor(() -> BackendStub.requests().lastIndexOf("GET /allBookList num=" + expectedNum + "&type=" + type) >= from);
    }

    @Test
    public void categoriesPagesEndMarkerAndCategoryReset() {
        list = Robolectric.buildActivity(ClassifyListActivity.class).setup().get();
        RecyclerView tabs = list.findViewById(R.id.classify_Rv_view);
        // The four tab items are the three backend categories after one leading entry, whose name
        // is also the type sent for its pages; page 0 holds three books.
        Ui.waitFor(() -> tabs.getAdapter().getItemCount() == 4 && books().getAdapter().getItemCount() == 3);
        // Laying the tab row out 4000 pixels wide binds all four tabs so that they can be read.
        tabs.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        tabs.layout(0, 0, 4000, 200);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < tabs.getChildCount(); i++) {
            names.add(((TextView) tabs.getChildAt(i).findViewById(R.id.item_tab_view)).getText().toString());
        }
        assertEquals(List.of("全部", "Picture books", "Science", "Stories"), names);
        assertEquals(List.of("Little Bear's Day", "Counting Song", "The Moon and Stars"), shown());

        // Page 0 came with the screen, so each pull-up asks for the next num. Page 1 takes the
        // count from 3 to 6, page 2 to 7, and page 3 to 8, which is seven books plus the
        // end-marker row.
        loadMore(1, "全部");
        Ui.waitFor(() -> books().getAdapter().getItemCount() == 6);
        loadMore(2, "全部");
        Ui.waitFor(() -> books().getAdapter().getItemCount() == 7);
        loadMore(3, "全部");
        Ui.waitFor(() -> books().getAdapter().getItemCount() == 8);
        List<String> all = shown();
        assertEquals("Fox and Crow", all.get(6));
        assertEquals("没有更多了", all.get(7));
        // Once the marker is shown, autoLoadMore() returns false and no further page is requested.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(refresh().autoLoadMore());

        // "Science" starts again at its first page
        tabs.getChildAt(2).findViewById(R.id.item_tab_view).performClick();
        // The tapped tab replaces the list rather than appending to it. Page 0 of Science holds
        // two books, and its page 1 adds only the end marker.
        Ui.waitFor(() -> BackendStub.requests().contains("GET /allBookList num=0&type=Science")
                && books().getAdapter().getItemCount() == 2);
        assertEquals(List.of("The Moon and Stars", "Seeds Grow"), shown());
        loadMore(1, "Science");
        Ui.waitFor(() -> shown().equals(List.of("The Moon and Stars", "Seeds Grow", "没有更多了")));
    }

    @Test
    public void aBookOpensItsLinkAndBackCloses() {
        list = Robolectric.buildActivity(ClassifyListActivity.class).setup().get();
        Ui.waitFor(() -> books().getAdapter().getItemCount() == 3);
        shown();
        // shown() has just laid out the rows, so getChildAt(1), the second book, exists to be
        // clicked.
        books().getChildAt(1).findViewById(R.id.item_classify_three_layout).performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://api.service.example/web/book/2", open.getDataString());
        // where no app handles the link, the tap says so
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        books().getChildAt(1).findViewById(R.id.item_classify_three_layout).performClick();
        // With checkActivities on, nothing resolves the VIEW intent, so no activity is started and
        // the toast is the only result.
        assertNull(shadowOf(list).getNextStartedActivity());
        assertEquals("请求失败，请稍后再试！", ShadowToast.getTextOfLatestToast());
        list.findViewById(R.id.classify_iv_back).performClick();
        assertTrue(list.isFinishing());
    }

    @Test
    public void failedRequestsSaySoAndTheLostPageComesNext() throws Exception {
        Ui.stopBackend();
        try {
            list = Robolectric.buildActivity(ClassifyListActivity.class).setup().get();
            Ui.waitFor(() -> ShadowToast.shownToastCount() == 2); // the categories, then the first page
            assertEquals("网络异常，请检查您的网络", ShadowToast.getTextOfLatestToast());
        } finally {
            // The backend is restarted in finally, so a failed assertion does not leave later
            // tests without a backend.
            BackendStub.start();
        }
        // The failed first page was never counted, so the next pull-up asks for num=0 again and
        // brings in the three books.
        loadMore(0, "全部");
        Ui.waitFor(() -> books().getAdapter().getItemCount() == 3);

        Object books = BackendStub.data().remove("books"); // the server answers with an error status
        try {
            loadMore(1, "全部");
            Ui.waitFor(() -> ShadowToast.shownToastCount() == 3);
        } finally {
            BackendStub.data().put("books", books);
        }
        // The failed page 1 is requested again with the same num, and this time it adds its three
        // books, giving 6.
        loadMore(1, "全部");
        Ui.waitFor(() -> books().getAdapter().getItemCount() == 6);
    }

}
