/*
 * Runs CropActivity under Robolectric on a fresh 400×300 bitmap put in MainActivity.selectedBitmap
 * before each test. Tests press the crop screen's buttons, then read the result from that same
 * static field and from the next started activity. done() presses Done and checks that the screen
 * finishes. The last test starts AdjustActivity directly to check its Next button.
 */
package com.rensanix.photo.editor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.TextView;

import com.rensanix.photo.editor.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CropActivityTest {

    private CropActivity activity;

    @Before
    public void setUp() {
        // Set before setup, so the screen starts with a known picture; every size asserted below
        // follows from 400×300.
        MainActivity.selectedBitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        activity = Robolectric.setupActivity(CropActivity.class);
    }

    private Intent done() {
        activity.findViewById(R.id.buttonDone).performClick();
        assertTrue(activity.isFinishing());
        // Returns the Intent the screen started, which callers check for the next screen.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void squareCropOpensAdjust() {
        activity.findViewById(R.id.lll_1_1).performClick();
        // The chosen ratio's label and icon are highlighted, while Free is reset to white with no
        // filter.
        int highlight = activity.getResources().getColor(R.color.crop_op_bg);
        assertEquals(highlight, ((TextView) activity.findViewById(R.id.tv_1_1)).getCurrentTextColor());
        assertEquals(activity.getResources().getColor(R.color.white),
                ((TextView) activity.findViewById(R.id.tv_free)).getCurrentTextColor());
        assertNotNull(((ImageView) activity.findViewById(R.id.ll_1_1)).getColorFilter());
        assertNull(((ImageView) activity.findViewById(R.id.ll_free)).getColorFilter());

        Intent next = done();
        // The asserted result of a 1:1 crop of 400×300 is 300×300.
        assertEquals(300, MainActivity.selectedBitmap.getWidth());
        assertEquals(300, MainActivity.selectedBitmap.getHeight());
        assertEquals(AdjustActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void customRatioCropsTwoByThree() {
        activity.findViewById(R.id.lll_4_6).performClick();
        done();
        // A 4:6, or 2:3, crop of a 300 px tall picture is 200 px wide.
        assertEquals(200, MainActivity.selectedBitmap.getWidth());
        assertEquals(300, MainActivity.selectedBitmap.getHeight());
    }

    @Test
    public void rotateRightTurnsTheWholePicture() {
        activity.findViewById(R.id.buttonRotateRight).performClick();
        done();
        // A quarter-turn of 400×300 swaps the sides to 300×400.
        assertEquals(300, MainActivity.selectedBitmap.getWidth());
        assertEquals(400, MainActivity.selectedBitmap.getHeight());
    }

    @Test
    public void cancelKeepsThePicture() {
        Bitmap before = MainActivity.selectedBitmap;
        activity.findViewById(R.id.lll_1_1).performClick();
        activity.findViewById(R.id.buttonCancel).performClick();
        assertTrue(activity.isFinishing());
        // Cancel keeps the very same bitmap object, even after a ratio was chosen, and starts
        // nothing.
        assertSame(before, MainActivity.selectedBitmap);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void adjustNextOpensTheEditorWithThePicture() {
        Bitmap picture = MainActivity.selectedBitmap;
        AdjustActivity adjust = Robolectric.setupActivity(AdjustActivity.class);
        adjust.findViewById(R.id.adjust_Next).performClick();
        assertTrue(adjust.isFinishing());
        assertEquals(ImageEditingActivity.class.getName(),
                shadowOf(adjust).getNextStartedActivity().getComponent().getClassName());
        // Next hands the picture on only through the static field, which still holds the same
        // object.
        assertSame(picture, MainActivity.selectedBitmap);
    }
}
