/*
 * Checks the rules the SDK's public calls rest on. These are code classification on a bare
 * ClassifyBleCode, battery reports when the code ranges cannot be fetched, and dropping of
 * repeated codes during playback. They also include course rule matching, the SQLite book cache,
 * and the IP check that gates scanning and ISBN lookups. Pen builds the frames, and
 * CommonUtils.byteArrayToHexStr turns them into the hex text that classifyCode takes. Tests that
 * change or stop BackendStub restore it in finally blocks, so later tests see the default back
 * end.
 */
package com.ixsatra.kernelCyberNorth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixsatra.kernelCyberNorth.apidata.ApiMethod;
import com.ixsatra.kernelCyberNorth.apidata.ClickReadMessageCallBack;
import com.ixsatra.kernelCyberNorth.ble.data.ClassifyBleCode;
import com.ixsatra.kernelCyberNorth.ble.data.CodeLimitEntity;
import com.ixsatra.kernelCyberNorth.callback.BleCodeClassifyCallBack;
import com.ixsatra.kernelCyberNorth.callback.InitSDKCallBack;
import com.ixsatra.kernelCyberNorth.db.SqlOperation;
import com.ixsatra.kernelCyberNorth.util.BleUtil;
import com.ixsatra.kernelCyberNorth.util.CommonConstant;
import com.ixsatra.kernelCyberNorth.util.CommonUtils;
import com.ixsatra.kernelCyberNorth.util.ErrorCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import stubserver.BackendStub;
import testsupport.Pen;
import testsupport.Ui;

/** The rules the SDK's public calls rest on. */
@RunWith(RobolectricTestRunner.class)
public class SdkRulesTest {

    /**
     * Builds one code range for ClassifyBleCode.init; the end is inclusive, as code 2999 in the
     * first test shows.
     */
    private static CodeLimitEntity range(int type, int start, int end) {
        CodeLimitEntity e = new CodeLimitEntity();
        e.setType(type);
        e.setStartCode(start);
        e.setEndCode(end);
        return e;
    }

    @Test
    public void penFramesAreClassifiedByBatteryBandAndCodeRange() {
        List<String> got = new ArrayList<>();
        ClassifyBleCode classify = new ClassifyBleCode();
        classify.init(Arrays.asList(range(1, 1000, 1999), range(2, 2000, 2999)), new BleCodeClassifyCallBack() {
            public void oid2LanguageCode(int c) {
                got.add("lang" + c);
            }

            public void oid2SelectBookCode(int c) {
                got.add("book" + c + "/" + CommonConstant.bookType);
            }

            public void oid2MediaCode(int c) {
                got.add("media" + c);
            }

            public void oid3LanguageCode(int c) {
                got.add("lang3:" + c);
            }

            public void oid3Code(int c) {
                got.add("oid3:" + c);
            }

            public void batteryLevel(int level) {
                got.add("bat" + level);
            }
        });
        // Battery frames: 0 and 101 report nothing, 19 gives level 1, 20 level 2, 40 level 3, 60
        // and 79 level 4, 80 and 100 level 5.
        for (int percent : new int[]{0, 19, 20, 40, 60, 79, 80, 100, 101}) {
            classify.classifyCode(CommonUtils.byteArrayToHexStr(Pen.battery(percent)));
        }
        // A code inside a range is a book code, and bookType already holds that range's type when
        // the callback runs, so 1500 reads 1 and 2999 reads 2. Outside the ranges, 9 is a language
        // code, while 10 and 3000 are media codes.
        for (int code : new int[]{1500, 2999, 9, 10, 3000}) {
            classify.classifyCode(CommonUtils.byteArrayToHexStr(Pen.oid2(code)));
        }
        // Of these oid3 codes, 491001 and 491010 count as language codes and 491011 as a plain
        // oid3 code.
        for (int code : new int[]{491001, 491010, 491011}) {
            classify.classifyCode(CommonUtils.byteArrayToHexStr(Pen.oid3(code)));
        }
        assertEquals(Arrays.asList("bat1", "bat2", "bat3", "bat4", "bat4", "bat5", "bat5",
                "book1500/1", "book2999/2", "lang9", "media10", "media3000",
                "lang3:491001", "lang3:491010", "oid3:491011"), got);
    }

    @Test
    public void batteryFramesAreClassifiedWhenTheCodeRangesCannotBeFetched() throws Exception {
        // Clearing the field through reflection makes ClassifyBleCode.getmInstance start without
        // ranges left by an earlier test.
        Field classifier = ClassifyBleCode.class.getDeclaredField("mInstance");
        classifier.setAccessible(true);
        classifier.set(null, null); // as in a fresh process
        List<Integer> levels = Collections.synchronizedList(new ArrayList<>());
        BleUtil.BlePowerNotifyListener power = levels::add;
        KerneltecSDK.mInstance().registerPenPowerNotify(power);
        BackendStub.start();
        // The back end is stopped before initSDK, so the code ranges cannot arrive. The battery
        // frame is re-sent inside waitFor until a level comes through, and 50 percent must give
        // level 3.
        Ui.stopBackend();
        try {
            KerneltecSDK.mInstance().initSDK(RuntimeEnvironment.getApplication(), new InitSDKCallBack() {
                public void initSDKSuccess() {
                }

                public void initSDKFail(int code) {
                }
            });
            Ui.waitFor(() -> {
                ClassifyBleCode.getmInstance().classifyCode(CommonUtils.byteArrayToHexStr(Pen.battery(50)));
                return !levels.isEmpty();
            });
            assertEquals(3, (int) levels.get(0));
        } finally {
            KerneltecSDK.mInstance().unregisterPenPowerNotify(power);
            BackendStub.start();
        }
    }

    @Test
    public void repeatedCodeIsDroppedOnlyWhileMediaPlays() {
        Sdk.init();
        Sdk.Books books = new Sdk.Books();
        AtomicInteger reads = new AtomicInteger();
        // Each read that the SDK accepts and passes on increments reads; the codes below go
        // straight to BleUtil's oid2MediaCode.
        ClickReadMessageCallBack read = (v, a, p) -> reads.incrementAndGet();
        KerneltecSDK sdk = KerneltecSDK.mInstance();
        sdk.registerBookInfo(books);
        sdk.registerClickRead(read);
        try {
            sdk.bookForIsbn(Sdk.ISBN);
            Ui.waitFor(() -> !books.images.isEmpty());
            BleUtil pen = BleUtil.getInstance();
            pen.oid2MediaCode(13);
            sdk.mediaPlayerStart();
            // While media plays, the second 11 right after the first is dropped but 12 still
            // counts, giving 3. After mediaPlayerStop the same 12 counts again, giving 4.
            pen.oid2MediaCode(11);
            pen.oid2MediaCode(11);
            pen.oid2MediaCode(12);
            assertEquals(3, reads.get());
            sdk.mediaPlayerStop();
            pen.oid2MediaCode(12);
            assertEquals(4, reads.get());
        } finally {
            sdk.unregisterBookInfo(books);
            sdk.unregisterClickRead(read);
        }
    }

    @Test
    public void courseRulesMatchCodeAndStepAndRunTheirActionsInOrder() {
        Sdk.init();
        ApiMethod api = new ApiMethod();
        SdkCoursesAndBooksTest.Actions actions = new SdkCoursesAndBooksTest.Actions();
        api.registerCourseRuleListener(actions); // a registered listener alone hears the actions
        // courseNum(1) runs the start actions. 13 does nothing until 12 has run, and does nothing
        // when repeated. 12 then 13 advance to page 2, and 11 still plays its video after the page
        // turn.
        api.courseNum(1);
        actions.expect("pic:page.png", "sound:book.wav");
        api.ruleData("13");
        actions.expect();
        api.ruleData("12");
        actions.expect("sound:page1.wav");
        api.ruleData("13");
        actions.expect("page:2", "sound:page2.wav");
        api.ruleData("13");
        actions.expect();
        api.ruleData("11");
        actions.expect("video:clip.mp4");

        // a second course starts afresh: its start rule runs, not the first course's last code
        JSONObject second = BackendStub.data().getJSONArray("courses").getJSONObject(0).clone();
        // The second course is a copy of the first under course_id 2, added to the back end's
        // data; reset in finally removes it again.
        BackendStub.data().getJSONArray("courses").add(second.fluentPut("course_id", 2));
        try {
            api.courseNum(2);
            actions.expect("pic:page.png", "sound:book.wav");
        } finally {
            BackendStub.reset();
        }
    }

    @Test
    public void cacheFindsBooksByAnyOfTheirIsbnsAndByExactCode() {
        SqlOperation db = SqlOperation.getInstance();
        db.initSQLiteDatabase(RuntimeEnvironment.getApplication());
        // Both ISBN saves use id 7. The second ISBN and code 1700 attach to that first record, so
        // lookups by them return {"v":1} rather than their own JSON, while id 8 keeps its own.
        db.saveJsonToDBByIsbn("7", "111", "{\"v\":1}", 0);
        db.saveJsonToDBByIsbn("7", "222", "{\"v\":2}", 0);
        db.saveJsonToDBByBleCode("7", "1700", "{\"v\":3}", 0);
        db.saveJsonToDBByBleCode("8", "1800", "{\"v\":8}", 0);
        assertEquals("{\"v\":1}", db.getJsonByIsbn("222"));
        assertEquals("{\"v\":1}", db.getJsonByBleCode("1700"));
        assertEquals("{\"v\":8}", db.getJsonByBleCode("1800"));
        // Lookups need an exact match. ISBN 333 gives an empty string, while the partial code 170
        // and an empty ISBN each give null.
        assertEquals("", db.getJsonByIsbn("333"));
        assertNull(db.getJsonByBleCode("170"));
        assertNull(db.getJsonByIsbn(""));
    }

    @Test
    public void failedIpCheckStopsScanningAndIsbnLookups() {
        BackendStub.start();
        // An empty allowed_ips list makes init report INIT_SDK_ERROR_IP_ERR; after that no scan
        // starts and no ISBN request is sent.
        BackendStub.data().put("allowed_ips", new JSONArray());
        try {
            assertEquals(ErrorCode.INIT_SDK_ERROR_IP_ERR, Sdk.init());
            long asked = Sdk.count("/btISBNBookV1");
            KerneltecSDK.mInstance().scanBleAndConnect(Sdk.quiet());
            KerneltecSDK.mInstance().bookForIsbn(Sdk.ISBN);
            assertFalse(Pen.isScanning());
            assertEquals(asked, Sdk.count("/btISBNBookV1"));
        } finally {
            BackendStub.reset();
        }
        // a scan started inside the success callback is not dropped
        KerneltecSDK.mInstance().initSDK(RuntimeEnvironment.getApplication(), new InitSDKCallBack() {
            // This works because the IP status is set before the success callback runs, which
            // Sdk.init also waits for.
            public void initSDKSuccess() {
                KerneltecSDK.mInstance().scanBleAndConnect(Sdk.quiet());
            }

            public void initSDKFail(int code) {
            }
        });
        Ui.waitFor(Pen::isScanning);
    }
}
