/*
 * Collects the files a FileFilter accepts in a directory and, optionally, in every readable
 * subdirectory below it. LOGFileFilter selects files by their ".log" ending, and DirFilter picks
 * the subdirectories to descend into during the recursive walk.
 */
package com.lanretro.mobile.idsc.shared.fileIO;

import android.util.Log;

import io.sentry.android.core.SentryLogcatAdapter;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FileManager {

    private final static String logTag = FileManager.class.getName();

    /**
     * Never returns null; a missing path or a plain file gives an empty list, and any exception
     * stops the walk and returns what was gathered so far.
     */
    public static List<File> listFiles(File dir, FileFilter filter, boolean deep) {
        List<File> files = new ArrayList();
        try {
            if ((!dir.exists()) || (!dir.isDirectory())) {
                return files;
            }
            File[] children = dir.listFiles(filter);
            for (File child : children) {
                // Size in whole kilobytes, used only in the debug line; 2500 bytes gives 2500 /
                // 1024 = 2.
                int size = Integer.parseInt(String.valueOf((child.length() / 1024)));
                Log.d(logTag, String.format("listing log file: %s of size: %d", child.getName(), size));
                // Skips a file that is already in this call's list.
                if (!files.contains(child)) {
                    files.add(child);
                }
            }

            if (deep) {
                File[] dirs = dir.listFiles(new DirFilter());
                for (File subdir : dirs) {
                    // Unreadable subdirectories are skipped, and the same filter applies at each
                    // level.
                    if (subdir.canRead())
                    {
                        files.addAll(listFiles(subdir, filter, deep));
                    }
                }
            }
        } catch (Exception e) {
            SentryLogcatAdapter.e(logTag, "Exception when listing log files", e);
        }
        return files;
    }

    /**
     * Filter to detect log file
     */
    public static class LOGFileFilter implements FileFilter {

        @Override
        public boolean accept(File file) {
            // Lowercasing with a fixed locale makes the match independent of the device language,
            // so "APP.LOG" and "app.log" both pass.
            return file.getName().toLowerCase(Locale.ENGLISH).endsWith(".log");
        }
    }

    /**
     * Filter to detect sub directory
     */
    public static class DirFilter implements FileFilter {

        @Override
        public boolean accept(File file) {
            return file.isDirectory();
        }
    }
}
