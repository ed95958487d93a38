/*
 * Robolectric tests for the home screen: rendering it to a PNG, picking a picture from the
 * gallery, the read-permission flow and opening My Creation. The gallery tests write real JPEG
 * files into the cache directory and feed their Uri back as the picker's result. They then poll
 * until the screen either starts the next activity or shows a toast, because decoding runs off the
 * main thread. The decoded bitmap is read from MainActivity.selectedBitmap, the static field the
 * other screens share.
 */
package com.rensanix.photo.editor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.rensanix.photo.editor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    /**
     * The start command of the README: the home screen, drawn into a PNG.
     */
    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        View root = activity.getWindow().getDecorView();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_gallery).getVisibility());
        // A bitmap the size of the decor view, which has already been laid out by setupActivity.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        // The output path comes from the screenshot system property and defaults to
        // target/main-screen.png. An existing file there is overwritten.
        File png = new File(System.getProperty("screenshot", "target/main-screen.png"));
        try (FileOutputStream out = new FileOutputStream(png)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Writes a blank image of the given size as a JPEG at quality 80. When orientation is not
     * null, it is stored as the EXIF orientation tag.
     */
    private File writeJpeg(String name, int width, int height, String orientation) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        if (orientation != null) {
            ExifInterface exif = new ExifInterface(file.getPath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, orientation);
            exif.saveAttributes();
        }
        return file;
    }

    /**
     * Picks in the gallery and returns the screen that opens once decoding ends, or null when a
     * toast is shown instead.
     */
    private Intent pick(Uri picked) throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        activity.findViewById(R.id.btn_gallery).performClick();
        // The gallery button starts a pick for a result, and the test expects request code 6.
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(6, pick.requestCode);
        // The picked Uri comes back as the data of a RESULT_OK result.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        // The picker itself is the first started intent; the decoding runs off the main thread.
        shadowOf(activity).getNextStartedActivity();
        Intent next = null;
        // Polls up to 400 times, 50 ms apart, so about 20 seconds in all. It stops at the first
        // started intent or the first toast. Each round drains the main looper, so callbacks
        // posted from the decoding thread can run.
        for (int i = 0; i < 400 && next == null && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(activity).getNextStartedActivity();
        }
        return next;
    }

    private Bitmap pick(File picture) throws Exception {
        // Fails unless a next screen opens and that screen is CropActivity.
        Intent next = pick(Uri.fromFile(picture));
        assertNotNull(next);
        assertEquals(CropActivity.class.getName(), next.getComponent().getClassName());
        return MainActivity.selectedBitmap;
    }

    @Test
    public void galleryDecodesThePickedPictureAndOpensCrop() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Bitmap plain = pick(writeJpeg("plain.jpg", 3000, 4000, null));
        // A 3000x4000 file comes back as 1440x1920. Both sides are scaled by 0.48, so the 3:4
        // ratio is kept.
        assertEquals(1440, plain.getWidth());
        assertEquals(1920, plain.getHeight());
        Bitmap turned = pick(writeJpeg("turned.jpg", 3000, 4000, "6"));
        // With EXIF orientation 6, the same size decodes as 1920x1440, so width and height are
        // swapped.
        assertEquals(1920, turned.getWidth());
        assertEquals(1440, turned.getHeight());
    }

    /**
     * A picked item that the media store holds no file for is not opened, and the user is told.
     */
    @Test
    public void aPickWithoutAFileIsNotOpened() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Uri picked = Uri.parse("content://media/external/images/media/5");
        // The cursor for this Uri has no first row and no columns, so no file path can be read
        // from it.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).setCursor(picked, new BaseCursor() {
            @Override
            public boolean moveToFirst() {
                return false;
            }

            @Override
            public int getColumnIndex(String column) {
                return -1;
            }

            @Override
            public void close() {
            }
        });
        assertNull(pick(picked));
        assertEquals("Image could not be opened", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void galleryWithoutPermissionAsksAgainWhileAndroidOffers() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        activity.findViewById(R.id.btn_gallery).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The gallery permission request uses code 3.
        assertEquals(3, request.requestCode);
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, request.requestedPermissions[0]);

        // Refused for good: Android would answer a new request at once, so none is made.
        activity.onRequestPermissionsResult(3, request.requestedPermissions, new int[]{-1});
        // Still the same request object, so no new request was recorded.
        assertSame(request, shadowOf(activity).getLastRequestedPermission());

        // Once Android would show a rationale, a denial leads to a fresh request, again with code
        // 3.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(
                Manifest.permission.READ_EXTERNAL_STORAGE, true);
        activity.onRequestPermissionsResult(3, request.requestedPermissions, new int[]{-1});
        ShadowActivity.PermissionsRequest again = shadowOf(activity).getLastRequestedPermission();
        assertNotSame(request, again);
        assertEquals(3, again.requestCode);
    }

    @Test
    public void myCreationOpens() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        activity.findViewById(R.id.btn_mycreation).performClick();
        assertEquals(MyCreationActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
