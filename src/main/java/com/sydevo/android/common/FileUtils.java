package com.sydevo.android.common;

import java.io.File;

public class FileUtils {

    /**
     * Deletes a file, or a directory with everything in it. True when nothing is left at that path.
     */
    public static boolean deleteFile(File file) {
        if (file == null) return false;
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteFile(child);
                }
            }
        }
        return file.delete() || !file.exists();
    }

    /**
     * True when the directory exists afterwards.
     */
    public static boolean mkdirs(File dir) {
        if (dir == null) return false;
        return dir.mkdirs() || dir.isDirectory();
    }
}
