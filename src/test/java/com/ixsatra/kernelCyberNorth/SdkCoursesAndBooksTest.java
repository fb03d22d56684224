/*
 * Drives the shared KerneltecSDK and an ApiMethod through their public calls. Pen sends the pen
 * codes and BackendStub answers the requests. The tests cover the course flow, the book cache and
 * oid3 book selection. Each test registers listeners, starts the SDK through Sdk.init or
 * Sdk.initAndConnect, then plays codes and uses Ui.waitFor to wait for callbacks. tearDown resets
 * the mold and unregisters the listeners, because KerneltecSDK.mInstance() outlives each test.
 */
package com.ixsatra.kernelCyberNorth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixsatra.kernelCyberNorth.apidata.ApiMethod;
import com.ixsatra.kernelCyberNorth.apidata.CourseRuleCallBack;
import com.ixsatra.kernelCyberNorth.apidata.CurriculumListCallBack;
import com.ixsatra.kernelCyberNorth.bean.NewCourseList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import testsupport.Pen;
import testsupport.Ui;

/** Course rules and the book cache through the SDK's public calls, with the pen played. */
@RunWith(RobolectricTestRunner.class)
public class SdkCoursesAndBooksTest {
    private final List<NewCourseList> courses = Collections.synchronizedList(new ArrayList<>());
    /**
     * One fixed object that collects every list the SDK reports, so tearDown can unregister the
     * same instance that was registered.
     */
    private final CurriculumListCallBack courseList = courses::addAll;
    private final Sdk.Books books = new Sdk.Books();

    @After
    public void tearDown() {
        KerneltecSDK.mInstance().setMold("no");
        KerneltecSDK.mInstance().unregisterCourseList(courseList);
        KerneltecSDK.mInstance().unregisterBookInfo(books);
    }

    /** Records every course rule action as "type:file". */
    static class Actions implements CourseRuleCallBack {
        final List<String> list = Collections.synchronizedList(new ArrayList<>());

        public void playVideo(String v) {
            // Only the part after the last slash is kept, so a path ending in /clip.mp4 is
            // recorded as video:clip.mp4; changePage records only the page.
            list.add("video:" + v.substring(v.lastIndexOf('/') + 1));
        }

        public void playSound(String s) {
            list.add("sound:" + s.substring(s.lastIndexOf('/') + 1));
        }

        public void showPic(String p) {
            list.add("pic:" + p.substring(p.lastIndexOf('/') + 1));
        }

        public void changePage(String page, String pic) {
            list.add("page:" + page);
        }

        public void videoCompletePic(String pic) {
        }

        /** Waits for exactly these actions (none: checks that nothing ran). */
        void expect(String... expected) {
            List<String> want = List.of(expected);
            // With nothing expected, the wait ends at once and the list must already be empty.
            // Otherwise it waits until enough entries have arrived, so an extra entry arriving in
            // that time also fails the comparison. Clearing the list lets the next call see only
            // new actions.
            Ui.waitFor(() -> list.size() >= want.size());
            assertEquals(want, new ArrayList<>(list));
            list.clear();
        }
    }

    @Test
    public void bookCodeListsCoursesAndPenCodesRunTheChosenCourse() {
        // Registered before init so the course list sent for the book code is heard.
        KerneltecSDK.mInstance().registerCourseList(courseList);
        Sdk.initAndConnect(Sdk.quiet());

        Pen.sendCode(Sdk.BOOK_CODE);
        Ui.waitFor(() -> !courses.isEmpty());
        assertEquals("Lesson 1", courses.get(0).getName());

        Actions actions = new Actions();
        KerneltecSDK.mInstance().CourseRule(actions);
        // With the course mold set, choosing the first course runs its start actions; then codes
        // 11, 12 and 13 each run one step, and 13 also turns to page 2.
        KerneltecSDK.mInstance().setMold("course");
        KerneltecSDK.mInstance().CourseNum(courses.get(0).getNum());
        actions.expect("pic:page.png", "sound:book.wav");

        Pen.sendCode(11);
        actions.expect("video:clip.mp4");
        Pen.sendCode(12);
        actions.expect("sound:page1.wav");
        Pen.sendCode(13);
        actions.expect("page:2", "sound:page2.wav");
    }

    @Test
    public void bookFetchedByIsbnOrCodeIsKeptAndTheNextLookupMakesNoRequest() {
        KerneltecSDK.mInstance().registerBookInfo(books);
        Sdk.initAndConnect(Sdk.quiet());
        long isbnAsked = Sdk.count("/btISBNBookV1");
        long codeAsked = Sdk.count("/btCodeBookV1");

        KerneltecSDK.mInstance().bookForIsbn(Sdk.ISBN);
        Ui.waitFor(() -> books.images.size() == 1);
        KerneltecSDK.mInstance().bookForIsbn(Sdk.ISBN);
        Ui.waitFor(() -> books.images.size() == 2);
        // Both ISBN lookups report the image, but only the first reaches the back end; the same
        // holds for the two book codes below.
        assertEquals(isbnAsked + 1, Sdk.count("/btISBNBookV1"));

        Pen.sendCode(Sdk.BOOK_CODE);
        Ui.waitFor(() -> books.images.size() == 3);
        Pen.sendCode(Sdk.BOOK_CODE);
        Ui.waitFor(() -> books.images.size() == 4);
        assertEquals(codeAsked + 1, Sdk.count("/btCodeBookV1"));
        assertTrue(books.images.get(3).endsWith("cover.png"));
    }

    @Test
    public void anOid3CodeLoadsTheFirstBookAndItsLanguagesAnswer() {
        // Needs no pen connection: the oid3 call goes through a new ApiMethod with its own
        // listeners.
        Sdk.init();
        ApiMethod api = new ApiMethod(); // no book loaded yet
        List<String> voices = Collections.synchronizedList(new ArrayList<>());
        api.registerBookMessageListener(books);
        api.registerLanguageListener(voices::add);
        api.oid3SelectBook("600001");
        Ui.waitFor(() -> books.images.size() == 1);
        // Once the book is loaded, language 1 reports a voice path ending in hello.wav.
        api.selectLanguage("1");
        Ui.waitFor(() -> voices.size() == 1);
        assertTrue(voices.get(0).endsWith("hello.wav"));
    }
}
