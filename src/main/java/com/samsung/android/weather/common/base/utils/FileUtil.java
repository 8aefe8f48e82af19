/*
 * Empties the app's private data directory by deleting each top-level entry in turn, skipping
 * "lib" and, if asked, "databases".
 */
package com.samsung.android.weather.common.base.utils;

import android.content.Context;

import com.samsung.android.weather.common.base.slog.SLog;

import java.io.File;

public class FileUtil {
    private static final String LOG_TAG = "FileUtil";

    private FileUtil() {
    }

    /**
     * Deletes the app's data (databases, preferences, files, caches), leaving "lib". With
     * keepDatabases the databases stay.
     */
    public static void clearApplicationData(Context context, boolean keepDatabases) {
        File dataDir = new File(context.getApplicationInfo().dataDir);
        String[] children = dataDir.list();
        // list() gives null when dataDir cannot be read as a directory; nothing is deleted then.
        if (children == null) {
            return;
        }
        for (String child : children) {
            if ("lib".equals(child) || (keepDatabases && "databases".equals(child))) {
                continue;
            }
            boolean deleted = deleteFile(new File(dataDir, child));
            SLog.d(LOG_TAG, "clearApplicationData] " + child + " deleted=" + deleted);
        }
    }

    private static boolean deleteFile(File file) {
        // Deletes depth first, because File.delete fails on a directory that is not empty.
        // listFiles() is null for a plain file.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        // Failures deeper in the tree are not reported, but they leave the parent non-empty, so
        // this returns false.
        return file.delete();
    }
}
