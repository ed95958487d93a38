/*
 * Robolectric tests for stickers and text on the editing canvas: adding a sticker from its dialog,
 * deleting it, scaling and turning it by its handle, turning text into a bitmap sticker, refusing
 * empty text and moving stickers. Each test starts an editor on a flat green picture and draws the
 * canvas layout into a bitmap. Pixel colors are then checked at points measured from the canvas
 * centre. The active sticker is read from the static ImageEditingActivity.activeResourceSticker,
 * and the rendered text from ImageEditingActivity.textBitmap.
 */
package com.rensanix.photo.editor.activity;

import static com.rensanix.photo.editor.activity.ImageEditingActivityTest.idle;
import static com.rensanix.photo.editor.activity.ImageEditingActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import com.rensanix.photo.editor.R;
import com.rensanix.photo.editor.view.BitmapStickerView;
import com.rensanix.photo.editor.view.ResourceStickerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerAndTextTest {

    /**
     * The picture's color. Its green of 160 tells background pixels apart from red sticker pixels,
     * which the checks below expect to have green under 60.
     */
    private static final int PICTURE = Color.rgb(40, 160, 40);

    private ImageEditingActivity activity;
    private ViewGroup canvas;

    @Before
    public void setUp() {
        Bitmap picture = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        picture.eraseColor(PICTURE);
        MainActivity.selectedBitmap = picture;
        activity = Robolectric.setupActivity(ImageEditingActivity.class);
        canvas = activity.findViewById(R.id.frm_layout);
    }

    /**
     * Opens the sticker dialog, checks that it offers 30 items and clicks the item at position. It
     * returns the last canvas child, which is taken to be the sticker just added. The dialog must
     * close after the click.
     */
    private ResourceStickerView addSticker(int position) {
        activity.findViewById(R.id.ll_sticker).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        GridView grid = dialog.findViewById(R.id.gridStickerList);
        assertEquals(30, grid.getAdapter().getCount());
        // Position and id are both given as position.
        grid.performItemClick(grid.getChildAt(position), position, position);
        idle();
        assertFalse(dialog.isShowing());
        return (ResourceStickerView) canvas.getChildAt(canvas.getChildCount() - 1);
    }

    private Dialog openText(String text) {
        activity.findViewById(R.id.ll_text).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edittext)).setText(text);
        return dialog;
    }

    /**
     * Draws the whole canvas layout, including the picture, the stickers and any edit handle, into
     * a new bitmap the size of the canvas.
     */
    private Bitmap drawCanvas() {
        Bitmap bitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
        canvas.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Looks for an exact color match anywhere, scanning row by row and stopping at the first hit.
     */
    private static boolean holds(Bitmap bitmap, int color) {
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                if (bitmap.getPixel(x, y) == color) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A single move goes straight from start to end. The idle that follows lets posted redraws run
     * before pixels are read.
     */
    private void drag(View view, float fromX, float fromY, float toX, float toY) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, toX, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, toX, toY, 0));
        idle();
    }

    @Test
    public void stickerIsAddedInEditModeAndDeleted() {
        int before = canvas.getChildCount();
        ResourceStickerView first = addSticker(0);
        float cx = canvas.getWidth() / 2f;
        float cy = canvas.getHeight() / 2f;
        Bitmap drawn = drawCanvas();
        // s1 is drawn at the centre, with the blue scale handle at its bottom right corner.
        int centre = drawn.getPixel((int) cx, (int) cy);
        assertTrue(Color.red(centre) > 200 && Color.green(centre) < 60);
        // The handle sits 48 pixels right of and below the centre.
        assertEquals(Color.BLUE, drawn.getPixel((int) cx + 48, (int) cy + 48));
        assertSame(first, ImageEditingActivity.activeResourceSticker);

        ResourceStickerView second = addSticker(1);
        assertEquals(before + 2, canvas.getChildCount());
        assertSame(second, ImageEditingActivity.activeResourceSticker);

        // A tap 48 pixels up and left of the centre, at the active sticker's top left corner,
        // removes the second sticker. The first sticker is left at index before.
        tap(canvas, cx - 48, cy - 48);
        assertEquals(before + 1, canvas.getChildCount());
        assertSame(first, canvas.getChildAt(before));
    }

    @Test
    public void handleScalesAndTurnsTheSticker() {
        addSticker(2);
        int cx = canvas.getWidth() / 2;
        int cy = canvas.getHeight() / 2;
        // At 75 pixels right of centre the unscaled sticker does not reach, so the picture's own
        // color shows there.
        assertEquals(PICTURE, drawCanvas().getPixel(cx + 75, cy));
        // From the bottom right corner twice as far out: the circle doubles in size.
        drag(canvas, cx + 48, cy + 48, cx + 96, cy + 96);
        Bitmap drawn = drawCanvas();
        // After the drag the handle is at +96, +96, and the point 75 pixels right of centre now
        // falls inside the red sticker.
        assertEquals(Color.BLUE, drawn.getPixel(cx + 96, cy + 96));
        assertTrue(Color.red(drawn.getPixel(cx + 75, cy)) > 200);
        // A quarter turn about the centre takes the handle to the bottom left.
        drag(canvas, cx + 96, cy + 96, cx - 96, cy + 96);
        assertEquals(Color.BLUE, drawCanvas().getPixel(cx - 96, cy + 96));
    }

    @Test
    public void textBecomesASticker() {
        Dialog dialog = openText("Hello");
        GridView fonts = dialog.findViewById(R.id.gvfontlist);
        // Picks font position 1 and color position 0. The pure red found in the text below comes
        // from this color choice.
        fonts.performItemClick(fonts.getChildAt(1), 1, 1);
        GridView colors = dialog.findViewById(R.id.gvcolorlist);
        colors.performItemClick(colors.getChildAt(0), 0, 0);

        EditText input = dialog.findViewById(R.id.edittext);
        // Each tap on the gravity button moves the text's horizontal gravity through right, left
        // and then centre. The mask drops the vertical bits before comparing.
        int[] cycle = {Gravity.RIGHT, Gravity.LEFT, Gravity.CENTER_HORIZONTAL};
        for (int gravity : cycle) {
            dialog.findViewById(R.id.iv_gravity).performClick();
            assertEquals(gravity, input.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        }

        int before = canvas.getChildCount();
        dialog.findViewById(R.id.iv_done).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(before + 1, canvas.getChildCount());
        // The text is added as a BitmapStickerView at index before.
        assertTrue(canvas.getChildAt(before) instanceof BitmapStickerView);
        assertTrue(holds(ImageEditingActivity.textBitmap, Color.RED));
        // textBitmap already holds red before idle. Drawing the canvas shows it only after the
        // looper has run.
        idle();
        assertTrue(holds(drawCanvas(), Color.RED));
    }

    @Test
    public void emptyTextIsRefused() {
        int before = canvas.getChildCount();
        Dialog dialog = openText("");
        dialog.findViewById(R.id.iv_done).performClick();
        // Empty text gives a toast, adds no child and leaves the dialog open.
        assertEquals("text empty", ShadowToast.getTextOfLatestToast());
        assertEquals(before, canvas.getChildCount());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void stickersMoveAndTheBareCanvasEndsEditing() {
        ResourceStickerView first = addSticker(0);
        addSticker(1);
        openText("Hi").findViewById(R.id.iv_done).performClick();
        idle();
        int cx = canvas.getWidth() / 2;
        int cy = canvas.getHeight() / 2;
        // The text lies over the centre: the second sticker is dragged from just below it.
        drag(canvas, cx, cy + 40, cx - 100, cy + 40);
        Bitmap drawn = drawCanvas();
        int moved = drawn.getPixel(cx - 100, cy + 40);
        // The moved second sticker has high red and green above 70, which tells it apart from the
        // first sticker.
        assertTrue(Color.red(moved) > 200 && Color.green(moved) > 70);
        int under = drawn.getPixel(cx + 20, cy + 40);
        // The first sticker stays where it was: red with low green.
        assertTrue(Color.red(under) > 200 && Color.green(under) < 60);

        // A touch on the first sticker, now uncovered, gives it edit mode and the top place.
        tap(canvas, cx + 20, cy + 40);
        assertSame(first, ImageEditingActivity.activeResourceSticker);
        assertTrue(holds(drawCanvas(), Color.BLUE));

        // A tap on bare canvas at 5, 5 ends editing, so no blue handle is drawn any more.
        tap(canvas, 5, 5);
        idle();
        assertFalse(holds(drawCanvas(), Color.BLUE));
    }
}
