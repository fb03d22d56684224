/*
 * Checks the book-version sync that WelcomeActivity starts on launch. The test stores a user and
 * policy consent in Hawk and saves two books through LitePal. It then launches WelcomeActivity,
 * captures the service intent and runs ConfigAppServer by hand, since Robolectric only records
 * started services. It waits until the server's reply has deleted the book whose local version
 * differs, then checks the request body and that the other book remains.
 */
package com.selbeTix.app.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.orhanobut.hawk.Hawk;
import com.selbeTix.app.WelcomeActivity;
import com.selbeTix.app.database.table.BookDetailTable;
import com.selbeTix.app.database.table.BookInfoTable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.BackendStub;
import testsupport.Ui;

/** The background book check WelcomeActivity starts on every launch. */
@RunWith(RobolectricTestRunner.class)
public class ConfigAppServerTest {

    @BeforeClass
    public static void startBackend() {
        BackendStub.start();
    }

    @Test
    public void sendsLocalIdVersionsAndDeletesTheBooksWhoseVersionChanged() {
        BackendStub.reset(); // books 1 and 3 are at version 1 there
        // Clears every Hawk key, so only the two values below shape the launch.
        Hawk.deleteAll();
        Hawk.put("userId", "1001");
        Hawk.put("isPrivatePolicy", true);
        book("3", 2); // row id 1: the id sent is the book's id, not the row's
        // Book 1 matches the server's version 1 and is kept; book 3 at version 2 does not match.
        book("1", 1);

        Robolectric.buildActivity(WelcomeActivity.class).setup();
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ConfigAppServer.class.getName(), service.getComponent().getClassName());
        // Runs onStartCommand with no flags and start id 1, as for a first start.
        Robolectric.buildService(ConfigAppServer.class, service).create().startCommand(0, 1);

        // Both tables lose book 3's rows; polling is needed because the deletion follows a reply
        // from the server.
        Ui.waitFor(() -> find(BookInfoTable.class, "3") == null && find(BookDetailTable.class, "3") == null);
        // The body lists bookId_version pairs, separated by commas, in the order the rows were
        // saved.
        assertTrue(BackendStub.requests().contains("POST /checkChange id_version=3_2,1_1"));
        assertNotNull(find(BookInfoTable.class, "1"));
        assertNotNull(find(BookDetailTable.class, "1"));
    }

    /**
     * Saves an info row and a detail row for one book; the test fails if either save returns
     * false.
     */
    private static void book(String bookId, int version) {
        BookInfoTable info = new BookInfoTable();
        info.setBookId(bookId);
        info.setVersion(version);
        assertTrue(info.save());
        BookDetailTable detail = new BookDetailTable();
        detail.setBookId(bookId);
        assertTrue(detail.save());
    }

    /**
     * Returns the first row of the given table whose bookId equals bookId, or null.
     */
    private static <T> T find(Class<T> table, String bookId) {
        return LitePal.where("bookId=?", bookId).findFirst(table);
    }
}
