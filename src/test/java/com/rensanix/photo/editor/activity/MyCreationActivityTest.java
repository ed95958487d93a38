/*
 * Robolectric tests for the saved-pictures screen: listing, the empty state, the permission
 * request and back. The tests write into a fixed folder under /mnt/sdcard named by
 * AppConfig.folderName. Each test instance records whether that folder and its parent existed when
 * the instance was built. tearDown then deletes the two test files and removes only the
 * directories that did not exist before, deepest first. Glide is torn down after each test, as in
 * ImageEditingActivityTest.
 */
package com.rensanix.photo.editor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.rensanix.photo.editor.R;
import com.rensanix.photo.editor.util.AppConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class MyCreationActivityTest {

    /**
     * These field initialisers run once for every test instance, and JUnit builds a new instance
     * for each test, so existed reflects the state just before each test.
     */
    private final File folder = new File("/mnt/sdcard/" + AppConfig.folderName);
    private final File[] made = {new File("/mnt/sdcard"), folder};
    private final boolean[] existed = {made[0].exists(), made[1].exists()};

    @After
    public void tearDown() throws Exception {
        ImageEditingActivityTest.tearDownGlide();
        for (String name : new String[]{"a.jpeg", "b.jpeg"}) {
            new File(folder, name).delete();
        }
        // The reverse order deletes the folder before its parent. Deleting a directory that is not
        // empty fails, so directories still holding other files stay.
        for (int i = made.length - 1; i >= 0; i--) {
            if (!existed[i]) {
                made[i].delete();
            }
        }
    }

    private void grantRead() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @Test
    public void listsTheSavedPicturesNewestNameFirst() throws Exception {
        grantRead();
        // Passes if the folder already exists or can be created.
        assertTrue(folder.isDirectory() || folder.mkdirs());
        for (String name : new String[]{"a.jpeg", "b.jpeg"}) {
            // Empty files are enough here, because the check below only looks at names and counts.
            new FileOutputStream(new File(folder, name)).close();
        }
        MyCreationActivity activity = Robolectric.setupActivity(MyCreationActivity.class);
        GridView grid = activity.findViewById(R.id.lstList);
        assertEquals(2, grid.getAdapter().getCount());
        // Item 0 ends with b.jpeg, so names are listed in descending order.
        assertTrue(((String) grid.getAdapter().getItem(0)).endsWith("/b.jpeg"));
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.novideoimg).getVisibility());
    }

    @Test
    public void withoutPicturesTheEmptyImageShows() {
        grantRead();
        MyCreationActivity activity = Robolectric.setupActivity(MyCreationActivity.class);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.novideoimg).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.lstList).getVisibility());
    }

    @Test
    public void withoutPermissionItAsksOnceAndShowsNothing() {
        // Clears the static path list, which otherwise keeps entries from earlier tests.
        AppConfig.imagePaths.clear();
        ActivityController<MyCreationActivity> controller = Robolectric.buildActivity(MyCreationActivity.class).setup();
        ShadowActivity shadow = shadowOf(controller.get());
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        // The read permission request uses code 5.
        assertEquals(5, request.requestCode);
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, request.requestedPermissions[0]);

        // The denial comes back through the framework, and the screen resumes behind the dialog.
        Intent dialog = shadow.getNextStartedActivityForResult().intent;
        shadow.receiveResult(dialog, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{-1}));
        // A pause and a resume would ask again if the screen did not track the denial. Getting the
        // same request object back shows that no second request was made.
        controller.pause().resume();
        assertSame(request, shadow.getLastRequestedPermission());
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.novideoimg).getVisibility());
    }

    @Test
    public void backFinishes() {
        grantRead();
        MyCreationActivity activity = Robolectric.setupActivity(MyCreationActivity.class);
        activity.findViewById(R.id.back).performClick();
        // Back finishes the screen instead of starting another one.
        assertTrue(activity.isFinishing());
    }
}
