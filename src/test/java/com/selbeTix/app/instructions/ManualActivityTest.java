/*
 * Opens ManualActivity and checks that its manual text is visible and mentions ISBN, and that the
 * back image finishes the screen.
 */
package com.selbeTix.app.instructions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.selbeTix.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ManualActivityTest {

    @Test
    public void manualShowsItsTextAndGoesBack() {
        ManualActivity manual = Robolectric.buildActivity(ManualActivity.class).setup().get();
        TextView text = manual.findViewById(R.id.manual_text);
        assertEquals(View.VISIBLE, text.getVisibility());
        assertTrue(text.getText().toString().contains("ISBN"));
        // performClick runs the listener at once, so isFinishing() is already true on the next
        // line.
        manual.findViewById(R.id.manual_iv_back).performClick();
        assertTrue(manual.isFinishing());
    }
}
