package com.sm.util;

import java.io.File;

/**
 * File helpers.
 */
public class FileUtils {

    /**
     * Deletes the folder at path with everything in it.
     */
    public static void delFolder(String path) {
        delete(new File(path));
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
