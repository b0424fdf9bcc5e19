package com.avast.android.utils.logging;

import androidx.annotation.NonNull;

import com.avast.android.utils.LH;

import io.sentry.instrumentation.file.SentryFileInputStream;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FileAlfLogReader {
    @NonNull
    private final String logFolderAbsolutePath;

    @NonNull
    private final String logFileBaseName;

    public FileAlfLogReader(@NonNull String logFolderAbsolutePath, @NonNull String logFileBaseName) {
        this.logFolderAbsolutePath = logFolderAbsolutePath;
        this.logFileBaseName = logFileBaseName;
    }

    /**
     * Appends the contents of given {@code file} into {@code logsCollector} input buffer.
     */
    private void readFileInto(File file, StringBuilder logsCollector) {
        // The stream is wrapped by the Sentry factory so file reads are instrumented.
        // try-with-resources closes the reader on every path.
        try (BufferedReader br = new BufferedReader(
                new InputStreamReader(
                        SentryFileInputStream.Factory.create(
                                new FileInputStream(file),
                                file
                        ), StandardCharsets.UTF_8))) {
            String line;
            while ((line = br.readLine()) != null) {
                logsCollector.append(line).append('\n');
            }
        } catch (IOException e) {
            // A file that cannot be read is logged and skipped; content already appended from it
            // stays in the collector.
            LH.utils.w(e, "Unable to read the log file: %s", file.getAbsolutePath());
        }
    }

    /**
     * Scans through files in the folder set in an FileAlfLogger with the logFileBaseName prefix.
     * @return List of log files for reading.
     */
    public List<File> getLogFiles() {
        List<File> result = new ArrayList<>();
        // listFiles returns null when the folder is missing or unreadable, and an empty list is
        // returned then.
        File[] allFiles = new File(logFolderAbsolutePath).listFiles();
        if (allFiles != null) {
            // find all logging files
            for (File f : allFiles) {
                String fileName = f.getName();

                if (fileName.startsWith(logFileBaseName)) {
                    // Only names ending in a digit count as rotated log files, which excludes lock
                    // files like "base.0.lck". The name must be at least as long as the prefix; an
                    // empty base name matches every file.
                    char numberSuffix = fileName.charAt(fileName.length() - 1);
                    if (Character.isDigit(numberSuffix)) {
                        result.add(f);
                    }
                }
            }
            // they are numbered, so the files are sorted in reverse order of their names
            Collections.sort(result, Collections.<File> reverseOrder());
        }
            return result;
    }

    /**
     * Reads all log files found in the log folder and return them as a concatenated string.
     * @return Smashed logs into one string.
     */
    public String readAllLogs() {
        StringBuilder internalBuffer = new StringBuilder();
        for (File logFile : getLogFiles()) {
            readFileInto(logFile, internalBuffer);
        }
        return internalBuffer.toString();
    }
}
