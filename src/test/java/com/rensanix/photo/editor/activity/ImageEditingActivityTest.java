/*
 * Robolectric tests for the main editing screen and the screens it leads to: the effect, frame and
 * overlay rows, flip, ads shown before tools act, saving to external storage, sharing and going
 * back. setUp stores a 200x100 reddish bitmap in MainActivity.selectedBitmap and launches a fresh
 * editor for each test. The static helpers tap, idle and tearDownGlide are also used by the other
 * test classes in this package. tearDown switches off the fill flags of both ad classes and tears
 * down Glide, so static state does not carry into the next test.
 */
package com.rensanix.photo.editor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.rensanix.photo.editor.R;
import com.rensanix.photo.editor.util.AppConfig;
import com.rensanix.photo.editor.view.HorizontalListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageEditingActivityTest {

    /**
     * Replaced in adIsShownBeforeTheToolActs, which needs an editor created after the ad fill is
     * switched on.
     */
    private ImageEditingActivity activity;

    /**
     * A down and an up at the same point and the same time, with no move in between, so views
     * handle it as a tap and not as a drag.
     */
    static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Runs every task already queued on the main looper without moving the clock forward. Delayed
     * tasks need idleFor instead.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void setUp() {
        // A 2:1 picture. saveWritesTheTrimmedCanvasAndOpensShare relies on this ratio when it
        // checks the height of the saved file.
        Bitmap picture = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(200, 40, 40));
        MainActivity.selectedBitmap = picture;
        activity = Robolectric.setupActivity(ImageEditingActivity.class);
    }

    /**
     * Glide's singleton outlives a test: it is torn down after each test that uses it.
     */
    static void tearDownGlide() throws Exception {
        // Glide's tearDown is not public, so it is reached by reflection. invoke takes null
        // because the method is static.
        Method glideTearDown = Glide.class.getDeclaredMethod("tearDown");
        glideTearDown.setAccessible(true);
        glideTearDown.invoke(null);
    }

    @After
    public void tearDown() throws Exception {
        // Resets the static fill flags that some tests set to true, so a later test sees no ad
        // unless it asks for one.
        com.facebook.ads.InterstitialAd.setFill(false);
        com.google.android.gms.ads.InterstitialAd.setFill(false);
        tearDownGlide();
    }

    /**
     * Opens a row with its tool button and checks its size.
     */
    private HorizontalListView open(int tool, int row, int count) {
        // Precondition: the row is hidden until its tool is tapped. count is the number of item
        // views the row has laid out, which is not necessarily the size of its adapter.
        HorizontalListView list = activity.findViewById(row);
        assertEquals(View.GONE, list.getVisibility());
        activity.findViewById(tool).performClick();
        idle();
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(count, list.getChildCount());
        return list;
    }

    private static void tapItem(HorizontalListView list, int position) {
        View item = list.getChildAt(position);
        // The tap goes to the list, not to the item, at the item's horizontal middle and half its
        // height. The list's own hit testing therefore has to map the point to the right position.
        tap(list, (item.getLeft() + item.getRight()) / 2f, item.getHeight() / 2f);
    }

    @Test
    public void effectTwoMakesThePictureGray() {
        // Position 1 is the second item in the effect row.
        tapItem(open(R.id.ll_effect, R.id.effect_list, 19), 1);
        ColorMatrix matrix = new ColorMatrix();
        ((ColorMatrixColorFilter) ((ImageView) activity.findViewById(R.id.org_img)).getColorFilter()).getColorMatrix(matrix);
        float[] m = matrix.getArray();
        // A ColorMatrix has 4 rows of 5 entries, and rows 0, 1 and 2 produce red, green and blue.
        // If those rows are equal, all three output channels get the same value from any input, so
        // the result is gray.
        for (int i = 0; i < 5; i++) {
            assertEquals(m[i], m[5 + i], 0f);
            assertEquals(m[i], m[10 + i], 0f);
        }
    }

    @Test
    public void frameThreeIsPutOnThePicture() {
        HorizontalListView list = open(R.id.ll_frame, R.id.hl_Frm, 16);
        // A drag scrolls the row sideways; a tap still picks the item under the finger.
        long now = SystemClock.uptimeMillis();
        // The drag moves from x 200 to x 80, which shifts the content 120 pixels to the left. The
        // check below reads this as the first child's left edge at -120.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 200, 20, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 80, 20, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 80, 20, 0));
        idle();
        assertEquals(-120, list.getChildAt(0).getLeft());
        // The drag alone must not pick a frame.
        assertEquals(null, ((ImageView) activity.findViewById(R.id.frame_image)).getDrawable());
        // Position 2 is the third frame. tapItem reads the child's bounds after the scroll, so the
        // tap lands on the item where it now sits.
        tapItem(list, 2);
        assertEquals(R.drawable.frame3,
                shadowOf(((ImageView) activity.findViewById(R.id.frame_image)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void overlayOneIsPutOnThePicture() {
        // Position 0 is the first overlay.
        tapItem(open(R.id.ll_overlay, R.id.overlay_list, 20), 0);
        assertEquals(R.drawable.overlay1,
                shadowOf(((ImageView) activity.findViewById(R.id.overlay_image)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void flipMirrorsAndTurnsBack() {
        View picture = activity.findViewById(R.id.org_img);
        activity.findViewById(R.id.ll_flip).performClick();
        // The first flip turns the picture 180 degrees about the vertical axis. The second brings
        // it back to a multiple of 360, and the modulo accepts either 0 or 360.
        assertEquals(180f, picture.getRotationY(), 0f);
        activity.findViewById(R.id.ll_flip).performClick();
        assertEquals(0f, picture.getRotationY() % 360f, 0f);
    }

    /**
     * With an ad filled, a gated tap shows the loading view, then the ad, and acts when it closes.
     */
    @Test
    public void adIsShownBeforeTheToolActs() {
        // Must be set before setupActivity, so the new editor sees a filled ad.
        com.facebook.ads.InterstitialAd.setFill(true);
        activity = Robolectric.setupActivity(ImageEditingActivity.class);
        View picture = activity.findViewById(R.id.org_img);
        activity.findViewById(R.id.ll_flip).performClick();
        idle();
        // The loading fragment is registered under an empty tag.
        Fragment loading = activity.getSupportFragmentManager().findFragmentByTag("");
        assertNotNull(loading);
        assertTrue(loading.isAdded());
        // The flip has not been applied while the loading view is showing.
        assertEquals(0f, picture.getRotationY(), 0f);

        // Moves the main-looper clock forward 3.5 seconds so the delayed work runs. The loading
        // view then goes away and the flip is applied.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        assertFalse(loading.isAdded());
        assertEquals(180f, picture.getRotationY(), 0f);
    }

    /**
     * Screens that are stopped, turned or closed while their ad waits neither crash when the wait
     * ends nor leave the loading view up.
     */
    @Test
    public void leavingWhileTheAdWaitsIsSafe() {
        com.facebook.ads.InterstitialAd.setFill(true);
        // Each of the four screens starts an ad wait through one of its gated controls. Each is
        // then taken down a different lifecycle path before the wait ends.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        home.get().findViewById(R.id.btn_gallery).performClick();
        ActivityController<BrightenActivity> brighten = Robolectric.buildActivity(BrightenActivity.class).setup();
        brighten.get().findViewById(R.id.brighten_ll_Brush).performClick();
        ActivityController<DarkenActivity> darken = Robolectric.buildActivity(DarkenActivity.class).setup();
        darken.get().findViewById(R.id.darken_ll_Erase).performClick();
        ActivityController<ImageEditingActivity> editor = Robolectric.buildActivity(ImageEditingActivity.class).setup();
        editor.get().findViewById(R.id.ll_flip).performClick();
        idle();

        // Home is stopped after saving its state, brighten is recreated, and darken and the editor
        // are destroyed.
        home.pause().saveInstanceState(new Bundle()).stop();
        brighten.recreate();
        darken.pause().stop().destroy();
        editor.pause().stop().destroy();
        idle();
        // The recreated brighten screen must not bring the loading fragment back.
        assertNull(brighten.get().getSupportFragmentManager().findFragmentByTag(""));
        // The test passes if running the delayed ad callbacks throws nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
    }

    /**
     * Next and Save start one ad flow; a second tap while the ad loads does nothing, and Save
     * takes taps again once its flow ends.
     */
    @Test
    public void aSecondTapWhileTheAdLoadsIsIgnored() {
        // Saving needs write permission to storage. Here the gms ad fill is what gates Next and
        // Save.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        com.google.android.gms.ads.InterstitialAd.setFill(true);
        android.app.Activity[] screens = {Robolectric.setupActivity(DarkenActivity.class),
                Robolectric.setupActivity(BrightenActivity.class), activity};
        int[] buttons = {R.id.darken_Next, R.id.brighten_Next, R.id.save};
        for (int i = 0; i < screens.length; i++) {
            View button = screens[i].findViewById(buttons[i]);
            // Each button is tapped twice, with the looper drained after each tap. Only the first
            // tap may start a flow.
            for (int tapCount = 0; tapCount < 2; tapCount++) {
                tap(button, 1, 1);
                idle();
            }
        }
        // Lets the three ad flows finish, so the gated actions run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        // Started screens are recorded for the whole app: one editor each for Darken and
        // Brighten, and one share screen.
        List<String> started = new ArrayList<>();
        // Takes the recorded started intents from the shadow one at a time until none is left.
        // Sorting makes the comparison independent of the order in which the flows finished.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            started.add(next.getComponent().getShortClassName());
        }
        Collections.sort(started);
        assertEquals(Arrays.asList(".activity.ImageEditingActivity", ".activity.ImageEditingActivity",
                ".activity.ShareActivity"), started);
        // Save was tapped twice but wrote exactly one file.
        assertEquals(1, savedPictures().length);
        // Save is enabled again after its flow ends.
        assertTrue(activity.findViewById(R.id.save).isEnabled());
    }

    private File[] savedPictures() {
        // The folder named by AppConfig.folderName under external storage. listFiles returns null
        // when the path does not exist or is not a directory, and that case is mapped to an empty
        // array.
        File folder = new File(Environment.getExternalStorageDirectory(), AppConfig.folderName);
        File[] files = folder.listFiles();
        return files == null ? new File[0] : files;
    }

    @Test
    public void saveWritesTheTrimmedCanvasAndOpensShare() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        View canvas = activity.findViewById(R.id.frm_layout);
        activity.findViewById(R.id.save).performClick();
        idle();

        File[] saved = savedPictures();
        assertEquals(1, saved.length);
        // The file name is eight digits, an underscore, six digits and the .jpeg extension.
        assertTrue(saved[0].getName().matches("\\d{8}_\\d{6}\\.jpeg"));
        // ShareActivity sends the file at this static path, as shareSendsTheSavedFile shows.
        assertEquals(saved[0].getPath(), ImageEditingActivity.savedImagePath);
        Bitmap written = BitmapFactory.decodeFile(saved[0].getPath());
        // The 2:1 picture fills the canvas's width; the transparent bands above and below go.
        assertEquals(canvas.getWidth(), written.getWidth());
        // A delta of 1 allows for rounding when the canvas width is odd.
        assertEquals(canvas.getWidth() / 2, written.getHeight(), 1);
        assertEquals(ShareActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void saveWithoutPermissionAsksAndWritesNothing() {
        activity.findViewById(R.id.save).performClick();
        idle();
        // Without the grant, Save requests WRITE_EXTERNAL_STORAGE as the first requested
        // permission, and no file appears.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(0, savedPictures().length);
    }

    @Test
    public void aSaveThatCannotBeWrittenSaysSoAndSharesNothing() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A file stands where the folder should be.
        assertTrue(new File(Environment.getExternalStorageDirectory(), AppConfig.folderName).createNewFile());
        // With a file in place of the folder, writing fails. No share screen is started, and a
        // toast tells the user.
        activity.findViewById(R.id.save).performClick();
        idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("Image could not be saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareSendsTheSavedFile() {
        // The path is set directly, so this test does not depend on a real save.
        ImageEditingActivity.savedImagePath = "/sdcard/pictures/saved.jpeg";
        ShareActivity share = Robolectric.setupActivity(ShareActivity.class);
        share.findViewById(R.id.share_Share).performClick();
        // Share wraps the send intent in a chooser, and the inner intent is read from
        // EXTRA_INTENT.
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        assertEquals(Uri.fromFile(new File("/sdcard/pictures/saved.jpeg")), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void backOpensHome() {
        // Back on the editor starts MainActivity.
        activity.findViewById(R.id.ic_back).performClick();
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
