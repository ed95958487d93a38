/*
 * Robolectric tests drive the darken and brighten screens with synthetic touch events on a flat
 * gray picture, then check what Next leaves in MainActivity.selectedBitmap and how the compare,
 * erase and back controls behave. setUp puts a fresh bitmap in that shared static field before
 * each test. Each screen reads the field when it is set up, and next() reads the result back from
 * the same field after the screen starts ImageEditingActivity. The view ids of both screens sit in
 * two parallel arrays indexed by the same constants, so one loop can check either screen.
 */
package com.rensanix.photo.editor.activity;

import static com.rensanix.photo.editor.activity.ImageEditingActivityTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rensanix.photo.editor.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DarkenBrightenTest {

    /**
     * Value of every channel in the test picture. Red, green and blue are all 160, so reading only
     * the red channel of a result pixel is enough to tell darker from lighter.
     */
    private static final int GRAY = 160;
    /**
     * Positions into DARKEN and BRIGHTEN. Both arrays must list their ids in this same order, or a
     * loop over both screens would fetch the wrong view.
     */
    private static final int IMAGE = 0, NEXT = 1, BACK = 2, COMPARE = 3, COMPARE_IMAGE = 4, ERASE = 5,
            BRUSH_ICON = 6, ERASE_ICON = 7, BRUSH_TEXT = 8, ERASE_TEXT = 9;
    private static final int[] DARKEN = {R.id.darken_Imageview, R.id.darken_Next, R.id.darken_Back,
            R.id.darken_iv_Compare, R.id.darken_iv_CompareImage, R.id.darken_ll_Erase, R.id.darken_iv_Brush,
            R.id.darken_iv_Erase, R.id.darken_tv_Brush, R.id.darken_tv_Erase};
    private static final int[] BRIGHTEN = {R.id.brighten_Imageview, R.id.brighten_Next, R.id.brighten_Back,
            R.id.brighten_iv_Compare, R.id.brighten_iv_CompareImage, R.id.brighten_ll_Erase, R.id.brighten_iv_Brush,
            R.id.brighten_iv_Erase, R.id.brighten_tv_Brush, R.id.brighten_tv_Erase};

    @Before
    public void setUp() {
        // A new bitmap for each test, because strokes and Next can replace the static field or
        // change its pixels.
        Bitmap picture = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(GRAY, GRAY, GRAY));
        MainActivity.selectedBitmap = picture;
    }

    /**
     * Builds a single-pointer event whose down time and event time are both now, with meta state
     * 0. It is dispatched straight to the view, so the view's own touch handling runs without
     * going through the looper.
     */
    private static void press(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /**
     * A drag across the middle of the picture, from left to right.
     */
    private static void stroke(View view) {
        // The stroke runs along half the view's height. It goes down at x 60, then makes ten moves
        // from 80 to 260 in steps of 20, and lifts at 260.
        float y = view.getHeight() / 2f;
        press(view, MotionEvent.ACTION_DOWN, 60, y);
        for (int x = 80; x <= 260; x += 20) {
            press(view, MotionEvent.ACTION_MOVE, x, y);
        }
        press(view, MotionEvent.ACTION_UP, 260, y);
    }

    /**
     * Next, then the gray of the result on the stroke and 60 pixels below it.
     */
    private static int[] next(Activity activity, int[] ids) {
        // The image view is fetched before Next is clicked, because its height later chooses the
        // rows that are read back.
        View image = activity.findViewById(ids[IMAGE]);
        activity.findViewById(ids[NEXT]).performClick();
        // Runs the posted main-looper work, so the result is stored and the next activity recorded
        // before anything is read.
        idle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageEditingActivity.class.getName(), started.getComponent().getClassName());
        // Column 160 lies inside the stroke's x range of 60 to 260. The second sample, 60 pixels
        // below the stroke line, is expected to stay untouched.
        int y = image.getHeight() / 2;
        return new int[]{Color.red(MainActivity.selectedBitmap.getPixel(160, y)),
                Color.red(MainActivity.selectedBitmap.getPixel(160, y + 60))};
    }

    @Test
    public void darkenPaintsADarkerStroke() {
        DarkenActivity activity = Robolectric.setupActivity(DarkenActivity.class);
        stroke(activity.findViewById(R.id.darken_Imageview));
        int[] gray = next(activity, DARKEN);
        // Below the stroke the pixel keeps exactly 160. On the stroke, red must drop below 120.
        assertEquals(GRAY, gray[1]);
        assertTrue(gray[0] < GRAY - 40);
    }

    @Test
    public void eraseBringsThePictureBack() {
        DarkenActivity activity = Robolectric.setupActivity(DarkenActivity.class);
        View image = activity.findViewById(R.id.darken_Imageview);
        stroke(image);
        // Switches to erase mode, so the same stroke path drawn next has to undo the darkening.
        activity.findViewById(R.id.darken_ll_Erase).performClick();
        stroke(image);
        int[] gray = next(activity, DARKEN);
        // Both samples are back to 160, so erasing along the same path restores the original
        // picture.
        assertEquals(GRAY, gray[0]);
        assertEquals(GRAY, gray[1]);
    }

    @Test
    public void brightenPaintsALighterStroke() {
        BrightenActivity activity = Robolectric.setupActivity(BrightenActivity.class);
        stroke(activity.findViewById(R.id.brighten_Imageview));
        int[] gray = next(activity, BRIGHTEN);
        assertEquals(GRAY, gray[1]);
        // On the stroke, brighten only has to go above 180. That is a margin of 20, where darken
        // needs 40.
        assertTrue(gray[0] > GRAY + 20);
    }

    /**
     * Index 0 is the darken screen and index 1 the brighten screen, which matches the i == 0
     * choice of id array in the loops below.
     */
    private static Activity[] both() {
        return new Activity[]{Robolectric.setupActivity(DarkenActivity.class),
                Robolectric.setupActivity(BrightenActivity.class)};
    }

    @Test
    public void compareShowsTheOriginalWhileHeld() {
        Activity[] activities = both();
        for (int i = 0; i < 2; i++) {
            int[] ids = i == 0 ? DARKEN : BRIGHTEN;
            View button = activities[i].findViewById(ids[COMPARE]);
            View original = activities[i].findViewById(ids[COMPARE_IMAGE]);
            // The original picture starts hidden. It is visible only between ACTION_DOWN and
            // ACTION_UP on the compare button, so it shows only while the button is held.
            assertEquals(View.GONE, original.getVisibility());
            press(button, MotionEvent.ACTION_DOWN, 1, 1);
            assertEquals(View.VISIBLE, original.getVisibility());
            press(button, MotionEvent.ACTION_UP, 1, 1);
            assertEquals(View.GONE, original.getVisibility());
        }
    }

    @Test
    public void eraseIsHighlighted() {
        Activity[] activities = both();
        for (int i = 0; i < 2; i++) {
            int[] ids = i == 0 ? DARKEN : BRIGHTEN;
            Activity activity = activities[i];
            // The expected colors come from resources rather than literals, so the test follows
            // any change to R.color values.
            int main = activity.getResources().getColor(R.color.custom_main);
            int white = activity.getResources().getColor(R.color.white);
            activity.findViewById(ids[ERASE]).performClick();
            // PorterDuffColorFilter equality compares color and mode. After the erase tap, the
            // erase icon must be tinted custom_main and the brush icon white, both in SRC_ATOP.
            assertEquals(new PorterDuffColorFilter(main, PorterDuff.Mode.SRC_ATOP),
                    ((ImageView) activity.findViewById(ids[ERASE_ICON])).getColorFilter());
            assertEquals(new PorterDuffColorFilter(white, PorterDuff.Mode.SRC_ATOP),
                    ((ImageView) activity.findViewById(ids[BRUSH_ICON])).getColorFilter());
            assertEquals(main, ((TextView) activity.findViewById(ids[ERASE_TEXT])).getCurrentTextColor());
            assertEquals(white, ((TextView) activity.findViewById(ids[BRUSH_TEXT])).getCurrentTextColor());
        }
    }

    @Test
    public void backKeepsThePicture() {
        // The exact object is kept: Back must leave the shared bitmap reference unchanged even
        // after a stroke. assertSame checks identity, not pixel equality.
        Bitmap picture = MainActivity.selectedBitmap;
        Activity[] activities = both();
        for (int i = 0; i < 2; i++) {
            int[] ids = i == 0 ? DARKEN : BRIGHTEN;
            stroke(activities[i].findViewById(ids[IMAGE]));
            activities[i].findViewById(ids[BACK]).performClick();
            idle();
            assertEquals(ImageEditingActivity.class.getName(),
                    shadowOf(activities[i]).getNextStartedActivity().getComponent().getClassName());
            assertSame(picture, MainActivity.selectedBitmap);
        }
    }
}
