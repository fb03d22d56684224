/*
 * Drives the click-read page (page 0 of ReadActivity) through Robolectric against BackendStub,
 * whose data a test may edit before open() builds the screen. Each test resets the stub, the pen
 * helper and the shared user id. It then opens the read screen and waits for the page, the SDK's
 * IP check and its code ranges before tapping views, sending pen codes or handing back screen
 * results. Assertions read the page's views, the requests BackendStub recorded and, by reflection,
 * the page's private media player and presenter callback. open() must run before any helper that
 * touches page or activity.
 */
package com.selbeTix.app.read.clickread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ixsatra.kernelCyberNorth.KerneltecSDK;
import com.ixsatra.kernelCyberNorth.apidata.ApiMethod;
import com.ixsatra.kernelCyberNorth.ble.data.ClassifyBleCode;
import com.selbeTix.app.R;
import com.selbeTix.app.common.CommonConstant;
import com.selbeTix.app.database.table.BookDetailTable;
import com.selbeTix.app.database.table.BookInfoTable;
import com.selbeTix.app.read.ReadActivity;
import com.selbeTix.app.read.ScanCodeSelectActivity;
import com.selbeTix.app.read.ScanCodeSelectActivityTest;
import com.selbeTix.app.record.ClickReadListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import stubserver.BackendStub;
import testsupport.Pen;
import testsupport.Ui;

/** The click-read page as the app shows it: page 0 of the read screen, against the back-end stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ClickReadFragmentTest {

    /**
     * Prefix of every media URL the page's player is expected to hold; plays() and the direct
     * comparisons append a relative path such as audio/0/book.wav.
     */
    private static final String MEDIA = "https://api.service.example/media/";
    /**
     * Set only by open(), so it stays null in a test that fails before opening, and tearDown then
     * skips the lifecycle calls.
     */
    private ActivityController<ReadActivity> controller;
    private ReadActivity activity;
    private ClickReadFragment page;

    /**
     * The server starts once per class; setUp only resets its data before each test.
     */
    @BeforeClass
    public static void startBackend() {
        BackendStub.start();
    }

    @Before
    public void setUp() {
        // Restores the back-end data, so edits such as adding to the user's read list or an ISBN
        // on a book do not carry into later tests.
        BackendStub.reset();
        CommonConstant.user_id = "1001"; // what the guest login stores
        // Every media source reports a 1000 ms duration and no preparation delay, so a sound ends
        // once the main looper clock has moved a second; the sound-sequencing test relies on this.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        Pen.reset();
        // Granted up front so the page's camera and location checks pass without a permission
        // prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            Ui.settle();
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void recentAndRecommendedBooksShowARecommendationOpensItsPageAndTheRecentBookIsSelected() throws Exception {
        // Book id 2 in the user's read list becomes the recent record, shown as Counting Song,
        // while the two recommendations come from other books.
        user().getJSONArray("read").add(2);
        open();
        Ui.waitFor(() -> text(R.id.click_read_record_book_name).equals("Counting Song"));
        assertEquals("The Moon and Stars", text(R.id.click_read_recommend_book_name));
        assertEquals("Seeds Grow", text(R.id.click_read_recommend_book_name_1));
        // Only the second recommendation has a video icon; the recent book and the first
        // recommendation show none.
        assertEquals(View.GONE, visibility(R.id.click_read_record_video_icon));
        assertEquals(View.GONE, visibility(R.id.click_read_recommend_1_video_icon));
        assertEquals(View.VISIBLE, visibility(R.id.click_read_recommend_2_video_icon));

        // Tapping a recommendation does not select it; it starts an ACTION_VIEW intent for the
        // book's web page, book 4 here.
        tap(R.id.click_read_recommend_btn_2_container);
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://api.service.example/web/book/4", web.getDataString());

        // The current cover is kept so the wait below can tell a newly loaded drawable from the
        // old one.
        Drawable cover = image(R.id.click_read_book_cover_img).getDrawable();
        // Requests logged so far; skip(before) then looks only at requests the tap caused.
        int before = BackendStub.requests().size();
        tap(R.id.click_read_record_btn_container);
        plays("audio/0/book.wav");
        Ui.waitFor(() -> image(R.id.click_read_book_cover_img).getDrawable() != null
                && image(R.id.click_read_book_cover_img).getDrawable() != cover);
        // Selecting the recent book fetches it from the server by its ISBN.
        Ui.waitFor(() -> BackendStub.requests().stream().skip(before)
                .anyMatch(r -> r.startsWith("GET /btISBNBook ") && r.contains("isbn=9787000000028")));
    }

    @Test
    public void withNoReadingRecordOnlyRecommendationsShowAndAFailedStatusOnlyTellsTheUser() throws Exception {
        open(); // the new user has read nothing: status 201
        Ui.waitFor(() -> text(R.id.click_read_recommend_book_name_1).equals("Seeds Grow"));
        // Empty because nothing was put in the read list.
        assertEquals("", text(R.id.click_read_record_book_name));
        int before = BackendStub.requests().size();
        tap(R.id.click_read_record_btn_container); // no recent book yet: the tap does nothing
        // Only requests after the tap are checked, and none of them is an ISBN lookup.
        assertFalse(BackendStub.requests().stream().skip(before).anyMatch(r -> r.startsWith("GET /btISBNBook")));

        // the stand-in answers only 200 or 201 here: another status reaches the presenter as the model hands it on
        Field presenter = ClickReadFragment.class.getDeclaredField("iClickReadPresenter");
        // The presenter's private callback is reached by reflection so that a status BackendStub
        // never sends can be fed straight in.
        presenter.setAccessible(true);
        Field callBack = ClickReadPresenter.class.getDeclaredField("booksCallBack");
        callBack.setAccessible(true);
        ((IClickReadModel.RecordAndRecommendBooksCallBack) callBack.get(presenter.get(page))).response(
                "{\"status\":\"500\",\"recommended_books\":[{\"name\":\"Other\"}]}");
        // A status other than 200 or 201 only raises the failure toast.
        Ui.waitFor(() -> "请求失败，请稍后再试！".equals(ShadowToast.getTextOfLatestToast()));
        // The names from the first answer stay; the book in the failed answer is not shown.
        assertEquals("The Moon and Stars", text(R.id.click_read_recommend_book_name));
    }

    @Test
    public void aPenBookCodeSelectsTheBook() throws Exception {
        open();
        Pen.connect();
        Drawable cover = image(R.id.click_read_book_cover_img).getDrawable();
        // 1001 is the code that open() checks the SDK classifies as a book; here it selects Little
        // Bear's Day, which has a video icon.
        Pen.sendCode(1001);
        Ui.waitFor(() -> text(R.id.click_read_record_book_name).equals("Little Bear's Day"));
        assertEquals(View.VISIBLE, visibility(R.id.click_read_select_video_icon));
        assertEquals(View.VISIBLE, visibility(R.id.click_read_record_video_icon));
        plays("audio/0/book.wav");
        Ui.waitFor(() -> image(R.id.click_read_book_cover_img).getDrawable() != null
                && image(R.id.click_read_book_cover_img).getDrawable() != cover);
        // The pen selection is recorded on the server: book 1 becomes the first entry of the
        // user's read list, which reset() left empty.
        assertEquals(1, user().getJSONArray("read").getIntValue(0));
    }

    @Test
    public void penPageLanguageAndOid3CodesHandTheirSoundsToThePlayerInTurn() throws Exception {
        open();
        Pen.connect();
        Pen.sendCode(1001);
        plays("audio/0/book.wav");
        // A page code of the selected book; its sound replaces the book sound in the same player.
        Pen.sendCode(11);
        plays("audio/0/page1.wav");
        Pen.sendCode(13); // a video page: its sound list is empty and the player keeps what it has
        assertEquals(DataSource.toDataSource(MEDIA + "audio/0/page1.wav"), source());
        Pen.sendCode(1); // language 1: its voice, then media of that language
        plays("hello.wav");
        // With language 1 chosen, the OID3 code's sound comes from that language's folder,
        // audio/1.
        Pen.sendOid3(600002);
        plays("audio/1/oid.wav");

        // the SDK hands a code's sounds as a list (the stand-in's codes carry one each): they play as given
        ApiMethod.getInstance().ReadData(Arrays.asList(MEDIA + "audio/0/page2.wav", MEDIA + "audio/0/page1.wav"),
                Collections.emptyList(), Collections.emptyList());
        // The first sound of the list is handed to the player at once.
        plays("audio/0/page2.wav");
        Ui.waitFor(() -> { // the clock runs on until the first sound ends
            // Each poll moves the clock 100 ms, so after about ten polls the 1000 ms duration from
            // setUp has passed and the second sound has taken the player.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return DataSource.toDataSource(MEDIA + "audio/0/page1.wav").equals(source());
        });
    }

    @Test
    public void theLocalBookTablesStoreAnIsbnForACodeRowAndARowWithoutDetailIsLookedUpOnTheServer() {
        // Works on ClickReadModel directly, with no screen open.
        ClickReadModel model = new ClickReadModel();
        BookInfoTable row = new BookInfoTable();
        row.setBookId("2");
        row.setBleCode("2001");
        // A row with a book id and BLE code but no ISBN yet.
        assertTrue(model.saveBookInfoToDatabase(row));
        for (String isbn : new String[]{"9787000000011", "9787000000028"}) { // the first into an empty isbn
            BookInfoTable update = new BookInfoTable();
            update.setBookId("2");
            update.setIsbn(isbn);
            assertTrue(model.saveBookInfoToDatabase(update));
            // Each save updates the same book 2 row: findFirst reads the second ISBN after the
            // second pass, so the first one was overwritten.
            assertEquals(isbn, LitePal.where("bookId=?", "2").findFirst(BookInfoTable.class).getIsbn());
        }

        // One slot per lookup; any of response, dbResponse or fail fills it, so the wait ends
        // whichever path each lookup takes.
        String[] answers = new String[2];
        model.getBookInfoByBleCode("2001", new IClickReadModel.BleCodeSelectBookCallBack() {
            public void response(String result, String bleCode) { answers[0] = result; }
            public void dbResponse(BookInfoTable info, BookDetailTable detail, String bleCode) { answers[0] = "db"; }
            public void fail(String errorMsg) { answers[0] = "fail"; }
        });
        model.getBookInfoByIsbn("9787000000028", new IClickReadModel.IsbnCodeSelectBookCallBack() {
            public void response(String result, String isbn) { answers[1] = result; }
            public void dbResponse(BookInfoTable info, BookDetailTable detail, String isbn) { answers[1] = "db"; }
            public void fail(String errorMsg) { answers[1] = "fail"; }
        });
        Ui.waitFor(() -> answers[0] != null && answers[1] != null);
        // Both lookups end in response with the server's JSON, not dbResponse: the local row has
        // no detail row, so the model asks the server.
        assertTrue(answers[0].contains("Counting Song"));
        assertTrue(answers[1].contains("Counting Song"));
    }

    @Test
    public void anIsbnScannedOnTheScanScreenSelectsThatBookAndAFastSecondTapOpensNoSecondScanner() throws Exception {
        // a recommended book, with the ISBN its bar code reads
        BackendStub.data().getJSONArray("books").getJSONObject(2).put("isbn", "9787000000032");
        open();
        Thread.sleep(1000); // a tap of an earlier test must not count as the first of two
        tap(R.id.click_read_select_container);
        // A second tap right after the first must be ignored, so only one scanner is started.
        tap(R.id.click_read_select_container);
        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ScanCodeSelectActivity.class.getName(), scan.intent.getComponent().getClassName());
        // Nothing else was queued after the single scanner intent.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        // The real scanner screen is built from the page's own intent, aimed at the ISBN, and its
        // result is passed back to the read screen as the system would.
        ScanCodeSelectActivity scanner = Robolectric.buildActivity(ScanCodeSelectActivity.class, scan.intent).setup().get();
        ScanCodeSelectActivityTest.aim(scanner, "9787000000032");
        shadowOf(activity).receiveResult(scan.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        // The ISBN given to books[2] before open() selects that book.
        Ui.waitFor(() -> text(R.id.click_read_record_book_name).equals("The Moon and Stars"));
    }

    @Test
    public void anEmptyScanOrPickSelectsNothing() throws Exception {
        open();
        int before = BackendStub.requests().size();
        Thread.sleep(1000);
        tap(R.id.click_read_select_container);
        // Both screens answer RESULT_OK, with an empty code from the scanner and an empty id from
        // the read list.
        answer(ScanCodeSelectActivity.class, "code", "");
        tap(R.id.click_read_record_more_img);
        answer(ClickReadListActivity.class, "booId", "");
        // Neither empty answer leads to a lookup by ISBN.
        assertFalse(BackendStub.requests().stream().skip(before).anyMatch(r -> r.startsWith("GET /btISBNBookV1")));
        assertEquals("", text(R.id.click_read_record_book_name));
    }

    /** Opens the read screen as the app does; page 0 is the click-read page. */
    private void open() {
        // as in a new process: the SDK's IP check has not passed yet, so the pen is looked for
        // once the page is up
        com.ixsatra.kernelCyberNorth.util.CommonConstant.IP_STATUS = 0;
        // setup() takes the activity through create, start and resume.
        controller = Robolectric.buildActivity(ReadActivity.class).setup();
        activity = controller.get();
        // The fragments attach after setup returns, so the test waits for the click-read page
        // itself to be resumed.
        Ui.waitFor(() -> activity.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof ClickReadFragment && f.isResumed()));
        page = (ClickReadFragment) activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ClickReadFragment).findFirst().get();
        // the SDK takes codes once its IP check passed and its code ranges arrived
        Ui.waitFor(() -> com.ixsatra.kernelCyberNorth.util.CommonConstant.IP_STATUS == 1);
        // bookType is set back to -1 before each check so a value left from an earlier poll cannot
        // pass; the loop ends when code 1001 is classified as a book, type 1.
        Ui.waitFor(() -> {
            com.ixsatra.kernelCyberNorth.util.CommonConstant.bookType = -1;
            ClassifyBleCode.getmInstance().onlyCheckBookType(1001);
            return com.ixsatra.kernelCyberNorth.util.CommonConstant.bookType == 1;
        });
        // a sound an earlier test left playing would make the SDK drop a repeated code
        KerneltecSDK.mInstance().mediaPlayerStop();
    }

    /**
     * Takes the next screen started for a result, checks its class and answers RESULT_OK with
     * value under key; if nothing was started, started is null and the test fails with a
     * NullPointerException.
     */
    private void answer(Class<? extends Activity> screen, String key, String value) {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra(key, value));
    }

    /**
     * First entry of the users array; tests edit it in place to shape the server's answers.
     */
    private static JSONObject user() {
        return BackendStub.data().getJSONArray("users").getJSONObject(0);
    }

    private void tap(int id) {
        // performClick runs the click listener at once; anything it posts still needs a wait.
        page.getView().findViewById(id).performClick();
    }

    private String text(int id) {
        return ((TextView) page.getView().findViewById(id)).getText().toString();
    }

    private int visibility(int id) {
        return page.getView().findViewById(id).getVisibility();
    }

    private ImageView image(int id) {
        return page.getView().findViewById(id);
    }

    /**
     * Waits until the page's player holds the URL for path; only the data source is compared, not
     * whether playback started.
     */
    private void plays(String path) {
        Ui.waitFor(() -> DataSource.toDataSource(MEDIA + path).equals(source()));
    }

    /** What the page last handed to its player. */
    private DataSource source() {
        try {
            Field field = ClickReadFragment.class.getDeclaredField("mMediaPlayer");
            field.setAccessible(true);
            return shadowOf((MediaPlayer) field.get(page)).getDataSource();
        } catch (ReflectiveOperationException e) {
            // Reflection failures become an assertion error so callers need no checked exception.
            throw new AssertionError(e);
        }
    }
}
