/*
 * Checks FeedBackActivity's form against the BackendStub server, with a fresh activity and user
 * 1001 in Hawk for each test. Helpers type into fields, read them back, press submit and count the
 * pictures. The tests cover the order of the empty-field toasts, and a full submission with five
 * gallery pictures that the server stores as Base64 fields. After that submission the form is
 * empty. Two failed submissions leave the typed text in place.
 */
package com.selbeTix.app.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.util.Base64;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.PictureSelectorActivity;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.orhanobut.hawk.Hawk;
import com.selbeTix.app.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import stubserver.BackendStub;
import testsupport.Ui;

@RunWith(RobolectricTestRunner.class)
public class FeedBackActivityTest {

    /**
     * Rebuilt in setUp for each test, so nothing from an earlier submission carries over.
     */
    private FeedBackActivity feedback;

    @BeforeClass
    public static void startBackend() {
        BackendStub.start();
    }

    @Before
    public void setUp() {
        BackendStub.reset();
        // The form reads the user id from Hawk when it submits; aFailedReplyKeepsTheForm changes
        // it after the activity is built.
        Hawk.put("userId", "1001");
        feedback = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
    }

    private void type(int id, String text) {
        ((EditText) feedback.findViewById(id)).setText(text);
    }

    private String field(int id) {
        return ((EditText) feedback.findViewById(id)).getText().toString();
    }

    private String commit() {
        // Clearing toasts first makes the result null when the click shows no toast, rather than
        // an old one.
        ShadowToast.reset();
        feedback.findViewById(R.id.feed_commit).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    private int pictures() {
        // Counts adapter items, not laid-out children, so the count does not depend on layout.
        return ((RecyclerView) feedback.findViewById(R.id.pic_list)).getAdapter().getItemCount();
    }

    @Test
    public void eachEmptyFieldSaysWhatIsMissing() {
        // Content is checked before contact details: with everything empty the content message
        // shows first, and after content is typed the phone-or-email message follows.
        assertEquals("请填写内容", commit());
        type(R.id.feed_contents, "The pen stops.");
        assertEquals("请填写手机号或邮箱", commit());
        // Neither refused click reached the server.
        assertTrue(BackendStub.data().getJSONArray("feedback").isEmpty());
    }

    @Test
    public void picturesFromTheGalleryAreSentAsBase64AndTheFormIsCleared() throws Exception {
        Thread.sleep(800); // the picture selector drops a second opening within 800 ms
        feedback.findViewById(R.id.add_pic).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(feedback).getNextStartedActivityForResult();
        assertEquals(PictureSelectorActivity.class.getName(), gallery.intent.getComponent().getClassName());
        // The click sets the selector to allow at most five pictures.
        assertEquals(5, PictureSelectionConfig.getInstance().maxSelectNum);

        List<LocalMedia> picked = new ArrayList<>();
        // Makes five 8x8 PNGs, setting the path, real path and compress path all to the same file.
        for (int i = 0; i < 5; i++) {
            File file = File.createTempFile("pic" + i, ".png");
            ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", file);
            LocalMedia media = new LocalMedia();
            media.setPath(file.getPath());
            media.setRealPath(file.getPath());
            media.setCompressPath(file.getPath());
            picked.add(media);
        }
        shadowOf(feedback).receiveResult(gallery.intent, Activity.RESULT_OK, PictureSelector.putIntentResult(picked));
        assertEquals(PictureConfig.CHOOSE_REQUEST, gallery.requestCode);
        // All five picks reach the picture list.
        assertEquals(5, pictures());

        type(R.id.feed_contents, "The pen stops.");
        type(R.id.phone_num, "13800138000");
        type(R.id.email_num, "a@b.example");
        // The return value is ignored: the success toast comes after the reply, so it is polled.
        commit();
        Ui.waitFor(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
        JSONArray stored = BackendStub.data().getJSONArray("feedback");
        assertEquals(1, stored.size());
        JSONObject sent = stored.getJSONObject(0);
        assertEquals("1001", sent.getString("user_id"));
        assertEquals("The pen stops.", sent.getString("contents"));
        assertEquals("13800138000", sent.getString("phone"));
        assertEquals("a@b.example", sent.getString("email"));
        // Keys image1 to image5 hold one picture each, and each must decode to non-empty bytes.
        for (int i = 1; i <= 5; i++) {
            assertTrue(Base64.decode(sent.getString("image" + i), Base64.DEFAULT).length > 0);
        }
        // After success the three fields and the picture list are cleared.
        assertEquals("", field(R.id.feed_contents));
        assertEquals("", field(R.id.phone_num));
        assertEquals("", field(R.id.email_num));
        assertEquals(0, pictures());
    }

    @Test
    public void aFailedReplyKeepsTheForm() {
        // The request still goes out with an empty user id, ending in "user_id=".
        Hawk.put("userId", "");
        type(R.id.feed_contents, "The pen stops.");
        type(R.id.phone_num, "13800138000");
        type(R.id.email_num, "a@b.example");
        commit();
        Ui.waitFor(() -> BackendStub.requests().stream().anyMatch(r -> r.startsWith("POST /feedback") && r.endsWith("user_id=")));
        // Allows a second for any late success toast before asserting that none came.
        long sent = System.currentTimeMillis();
        Ui.waitFor(() -> System.currentTimeMillis() - sent > 1000);
        assertFalse("提交成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("The pen stops.", field(R.id.feed_contents));

        Hawk.put("userId", "1001");
        BackendStub.data().remove("feedback"); // the server fails with an error reply
        commit();
        Ui.waitFor(() -> BackendStub.requests().stream().anyMatch(r -> r.startsWith("POST /feedback") && r.contains("user_id=1001")));
        // Lets the error reply be handled before the form is checked.
        Ui.settle();
        assertEquals("The pen stops.", field(R.id.feed_contents));
    }
}
