package com.rensanix.photo.editor.util;

import java.io.File;
import java.util.ArrayList;

/**
 * Where saved pictures go and the list of them that My Creation shows.
 */
public class AppConfig {

    /**
     * Folder under external storage that the editor saves into and My Creation lists.
     */
    public static String folderName = "Photo Editor";

    public static ArrayList<String> imagePaths = new ArrayList<>();

    /**
     * Adds the path of every .jpg, .jpeg and .png file in the folder and its sub-folders. A folder
     * that does not exist adds nothing.
     */
    public static void scanDirectory(File directory) {
        File[] files = directory.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName().toLowerCase();
            if (file.isDirectory()) {
                scanDirectory(file);
            } else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
                imagePaths.add(file.getAbsolutePath());
            }
        }
    }
}
