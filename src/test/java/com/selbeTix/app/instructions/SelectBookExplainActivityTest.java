/*
 * Builds ReadActivity, taps its explanation image and checks that the started intent targets
 * SelectBookExplainActivity. That same intent then builds the explanation screen, whose back image
 * finishes it. The read screen's controller is torn down at the end, after Ui.settle().
 */
package com.selbeTix.app.instructions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.selbeTix.app.R;
import com.selbeTix.app.read.ReadActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubserver.BackendStub;
import testsupport.Ui;

/** The select-book explanation, opened from the click-read page. */
@RunWith(RobolectricTestRunner.class)
public class SelectBookExplainActivityTest {

    @BeforeClass
    public static void startBackend() {
        BackendStub.start();
    }

    @Test
    public void theExplanationOpensFromTheClickReadPageAndGoesBack() {
        com.ixsatra.kernelCyberNorth.util.CommonConstant.IP_STATUS = 0; // a new process
        ActivityController<ReadActivity> controller = Robolectric.buildActivity(ReadActivity.class).setup();
        ReadActivity read = controller.get();
        Ui.waitFor(() -> read.findViewById(R.id.click_read_explain_img) != null);
        read.findViewById(R.id.click_read_explain_img).performClick();
        Intent open = shadowOf(read).getNextStartedActivity();
        assertEquals(SelectBookExplainActivity.class.getName(), open.getComponent().getClassName());

        // Building from the captured intent gives the explanation screen whatever extras the read
        // screen put in it.
        SelectBookExplainActivity explain = Robolectric.buildActivity(SelectBookExplainActivity.class, open).setup().get();
        explain.findViewById(R.id.explain_iv_back).performClick();
        assertTrue(explain.isFinishing());
        Ui.settle();
        // The read screen is paused, stopped and destroyed so that its lifecycle ends inside this
        // test.
        controller.pause().stop().destroy();
    }
}
