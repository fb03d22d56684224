package com.selbeTix.app.instructions;

import static org.junit.Assert.assertTrue;

import com.selbeTix.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ManualActivityTest {

    @Test
    public void manualOpensAndGoesBack() {
        ManualActivity manual = Robolectric.buildActivity(ManualActivity.class).setup().get();
        manual.findViewById(R.id.manual_iv_back).performClick();
        assertTrue(manual.isFinishing());
    }
}
