/*
 * Checks that AppConfig.scanDirectory adds nothing to the static imagePaths list for a folder that
 * does not exist. For a real folder, it must collect pictures at the top level and in a subfolder,
 * including an upper-case extension, and skip a text file.
 */
package com.rensanix.photo.editor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.util.Collections;

public class AppConfigTest {

    @Rule
    public TemporaryFolder temporary = new TemporaryFolder();

    @Test
    public void scanFindsPicturesInSubFoldersOnly() throws Exception {
        File root = temporary.getRoot();
        temporary.newFile("a.jpg");
        temporary.newFile("notes.txt");
        temporary.newFolder("sub");
        temporary.newFile("sub/b.PNG");
        // imagePaths is static and shared, so entries left by other tests are cleared first to
        // keep the size checks exact.
        AppConfig.imagePaths.clear();
        AppConfig.scanDirectory(new File(root, "missing"));
        assertTrue(AppConfig.imagePaths.isEmpty());

        AppConfig.scanDirectory(root);
        // Sorting removes any dependence on scan order: the path ending in a.jpg sorts before the
        // one ending in sub/b.PNG, since 'a' precedes 's'.
        Collections.sort(AppConfig.imagePaths);
        assertEquals(2, AppConfig.imagePaths.size());
        assertEquals(new File(root, "a.jpg").getPath(), AppConfig.imagePaths.get(0));
        assertEquals(new File(root, "sub/b.PNG").getPath(), AppConfig.imagePaths.get(1));
    }
}
