/*
 * Checks ClassifyActivity against BackendStub. The three categories in the backend data become
 * three tabs and three ViewPager pages, and the first tab starts selected. Selecting a tab moves
 * the pager, and the back image finishes the screen. The second test first answers with an empty
 * category list and then with no list at all, and its finally block restores the original entry so
 * later tests again see three categories.
 */
package com.selbeTix.app.classify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONArray;
import com.google.android.material.tabs.TabLayout;
import com.selbeTix.app.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.BackendStub;
import testsupport.Ui;

@RunWith(RobolectricTestRunner.class)
public class ClassifyActivityTest {

    @BeforeClass
    public static void startBackend() {
        BackendStub.start();
        BackendStub.reset();
    }

    @Test
    public void oneTabAndPagePerCategory() {
        ClassifyActivity classify = Robolectric.buildActivity(ClassifyActivity.class).setup().get();
        TabLayout tabs = classify.findViewById(R.id.classify_tab_tl);
        // Categories arrive asynchronously, so the tab count is polled rather than read once.
        Ui.waitFor(() -> tabs.getTabCount() == 3);
        assertEquals("Picture books", tabs.getTabAt(0).getText().toString());
        assertEquals("Science", tabs.getTabAt(1).getText().toString());
        assertEquals("Stories", tabs.getTabAt(2).getText().toString());
        assertTrue(tabs.getTabAt(0).isSelected());
        ViewPager pages = classify.findViewById(R.id.classify_content_vp);
        assertEquals(3, pages.getAdapter().getCount());
        tabs.getTabAt(2).select();
        Ui.waitFor(() -> pages.getCurrentItem() == 2);

        classify.findViewById(R.id.classify_back_img).performClick();
        assertTrue(classify.isFinishing());
    }

    @Test
    public void noCategoriesLeaveNoTabsAndAnAnswerWithoutThemSaysSo() {
        // put returns the entry it replaces, and that entry is kept so finally can put it back.
        Object categories = BackendStub.data().put("categories", new JSONArray());
        try {
            ClassifyActivity classify = Robolectric.buildActivity(ClassifyActivity.class).setup().get();
            ViewPager pages = classify.findViewById(R.id.classify_content_vp);
            // A set adapter shows the empty answer was handled, so the zero tab count below is not
            // read before that answer arrives.
            Ui.waitFor(() -> pages.getAdapter() != null);
            assertEquals(0, ((TabLayout) classify.findViewById(R.id.classify_tab_tl)).getTabCount());

            BackendStub.data().remove("categories"); // the answer lacks the list
            // Only the toast is checked here, so this controller is not kept.
            Robolectric.buildActivity(ClassifyActivity.class).setup();
            Ui.waitFor(() -> "网络异常，请检查您的网络".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            BackendStub.data().put("categories", categories);
        }
    }
}
