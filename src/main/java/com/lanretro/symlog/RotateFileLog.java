/*
 * Appends formatted log lines to a numbered set of files, switching to the next file when a write
 * would pass a size limit. Files are named prefix.N, with N running from 1 to maxFileCount. The
 * current N is kept in the symlog_pref shared preferences, so a restart resumes appending to the
 * same file. open must be called first: until a writer exists, appendLog does nothing. The public
 * methods are synchronized on the instance, which guards the writer and the running size count.
 */
package com.lanretro.symlog;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import io.sentry.instrumentation.file.SentryFileInputStream;
import io.sentry.instrumentation.file.SentryFileOutputStream;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

class RotateFileLog {
    private Context context;
    private BufferedWriter writer;
    private String filePathPrefix;
    /**
     * Seeded from the file length in bytes when appending, then grown by each line's length in
     * chars; compared against maxFileSize before each write.
     */
    private long currentFileSize = 0;
    private long maxFileSize;
    private int maxFileCount;
    /**
     * Stays -1 if /proc/self/stat cannot be read.
     */
    private int processId = -1;
    /**
     * Formats each line's timestamp as month-day and time to milliseconds, with no year.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm:ss.SSS");


    /**
     * Example: prefix logs/app with seq 3 gives logs/app.3.
     */
    private static String buildFilePath(String filePathPrefix, int seq) {
        return filePathPrefix + "." + seq;
    }

    /**
     * Maps an android.util.Log priority to its single-letter code, with '-' for any other value.
     */
    private static char levelChar(int level) {
        switch (level) {
            case Log.ASSERT:
                return 'A';
            case Log.DEBUG:
                return 'D';
            case Log.INFO:
                return 'I';
            case Log.WARN:
                return 'W';
            case Log.ERROR:
                return 'E';
            case Log.VERBOSE:
                return 'V';
        }

        return '-';
    }

    /**
     * Takes the pid from the first field of /proc/self/stat, which begins with the pid followed by
     * a space. Only 12 chars are read; for example "4321 (app) S" is cut at the first space and
     * parsed to 4321. Returns -1 when the file cannot be opened or read. A first field that does
     * not parse as an int throws NumberFormatException out of this method.
     */
    private static int readProcessId() {
        int processId = -1;
        Reader reader = null;
        try {
            // The Sentry wrapper lets its file I/O instrumentation observe this read.
            reader = new InputStreamReader(SentryFileInputStream.Factory.create(new FileInputStream("/proc/self/stat"), "/proc/self/stat"), "UTF-8");
            char[] buf = new char[12];
            int n = reader.read(buf);
            if (n > 0) {
                String str = new String(buf);
                int pos = str.indexOf(' ');
                if (pos != -1)
                    str = str.substring(0, pos);
                processId = Integer.parseInt(str);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    // ignore
                }
            }

        }
        return processId;
    }

    /**
     * Only reads the pid; no file is opened until open is called.
     */
    public RotateFileLog() {
        processId = readProcessId();
    }

    /**
     * Opens prefix.seq and primes currentFileSize. With append true, existing content is kept and
     * its length counted; with append false, the file is truncated and the count starts at 0.
     * Returns false if a writer is already set, so callers must clear the writer first, as rotate
     * does. Also returns false after reporting an I/O error through Sentry's logcat adapter.
     */
    private boolean openLogFile2(String filePathPrefix, int seq, boolean append) {
        Log.v("RotateFileLog", "openLogFile(filePathPrefix=" + filePathPrefix + ", seq=" + seq + ", append=" + append + ")");

        if (writer == null) {
            try {
                String filePath = buildFilePath(filePathPrefix, seq);
                OutputStreamWriter fileWriter = new OutputStreamWriter(SentryFileOutputStream.Factory.create(new FileOutputStream(filePath, append), filePath, append), "UTF-8");
                writer = new BufferedWriter(fileWriter);

                // Initialize current file size so that we can rotate it when reach max file size
                if (append)
                    currentFileSize = new File(filePath).length();
                else
                    currentFileSize = 0;
                Log.v("RotateFileLog", "Current log file size: " + currentFileSize);

                // SymLog may route this line back into appendLog on this same instance, so the
                // writer and size must already be set here.
                SymLog.i("RotateFileLog", "Opened log file successfully. seq: " + seq);
                // Pushes that opening line out of the buffer right away.
                flush();
                return true;
            } catch (IOException e) {
                String errorMsg = "Open log file failed: " + e.getMessage();
                io.sentry.android.core.SentryLogcatAdapter.e("RotateFileLog", errorMsg);
            }
        } else {
            String errorMsg = "Log already opened for seq " + seq;
            io.sentry.android.core.SentryLogcatAdapter.e("RotateFileLog", errorMsg);
        }

        return false;
    }

    /**
     * Closes the current file, advances the stored id by one with wraparound, and opens that file
     * truncated. With maxFileCount 3 the ids run 1, 2, 3, 1, so the oldest file is overwritten. If
     * closing throws, the writer stays set, so openLogFile2 returns false.
     */
    private boolean rotate() {
        if (writer != null) {
            try {
                writer.close();
                writer = null;
            } catch (IOException e) {
                io.sentry.android.core.SentryLogcatAdapter.e("RotateFileLog", "Close previous log file failed: " + e.getMessage());
            }
        }

        SharedPreferences sharedPref = context.getSharedPreferences("symlog_pref", Context.MODE_PRIVATE);
        // The stored id defaults to 1 when absent, so a first rotation moves to 2.
        int nextLogId = sharedPref.getInt("current_log_id", 1) + 1;
        if (nextLogId > maxFileCount) {
            nextLogId = 1;
        }
        // The id is saved before the new file is opened, so it advances even if the open then
        // fails.
        sharedPref.edit().putInt("current_log_id", nextLogId).apply();

        Log.v("RotateFileLog", "Rotate log to " + nextLogId);
        return openLogFile2(filePathPrefix, nextLogId, false);
    }

    public synchronized void close() {
        if (writer == null) {
            return;
        }

        try {
            writer.close();
            writer = null;
        } catch (IOException e) {
            io.sentry.android.core.SentryLogcatAdapter.e("RotateFileLog", "Failed to close log: " + e.getMessage());
        }
    }

    public synchronized void flush() {
        if (writer == null) {
            return;
        }

        try {
            writer.flush();
        } catch (IOException e) {
            String errorMsg = "Failed to flush log: " + e.getMessage();
            io.sentry.android.core.SentryLogcatAdapter.e("RotateFileLog", errorMsg);
        }
    }

    /**
     * Builds one line from the timestamp, the pid and thread id padded to width 5, the level
     * letter, the tag and the message. When tr is given, the exception message and stack trace are
     * added too. Rotation happens before the write, so each line lands whole in one file. Nothing
     * is flushed here; lines stay buffered until flush or close.
     */
    public synchronized void appendLog(String tag, int level, String msg, Throwable tr) {
        if (writer == null)
            return;

        Date now = new Date();

        StringBuilder sbLog = new StringBuilder();
        sbLog.append(dateFormat.format(now)).append(' ')
                .append(String.format(Locale.US, "%5d %5d", processId, Thread.currentThread().getId())).append(' ')
                .append(levelChar(level)).append(' ')
                .append(tag).append(": ").append(msg);
        if (tr != null) {
            sbLog.append("\nEXCEPTION: ").append(tr.getMessage()).append("\n").append(SymLog.getStackTraceString(tr));
        }
        sbLog.append('\n');

        String line = sbLog.toString();

        // Example: size 1000, maxFileSize 1024 and a 30-char line give 1030 > 1024, so the line
        // goes to the next file.
        if (currentFileSize + line.length() > maxFileSize) {
            Log.v("RotateFileLog", "Current log file size: " + currentFileSize + ", " +
                    "rotate to next log file");
            if (!rotate()) {
                io.sentry.android.core.SentryLogcatAdapter.e("RotateFileLog", "Rotate log failed.");
                // The line is dropped when rotation fails.
                return;
            }
        }

        try {
            writer.write(line);

            currentFileSize += line.length();
        } catch (IOException ioException) {
            ioException.printStackTrace();
        }
    }

    /**
     * Reopens the file whose id is stored, in append mode, so logging continues across restarts;
     * the id defaults to 1 when absent.
     */
    public synchronized void open(Context context, String filePathPrefix, long maxFileSize, int maxFileCount) {
        this.context = context;
        this.filePathPrefix = filePathPrefix;
        this.maxFileSize = maxFileSize;
        this.maxFileCount = maxFileCount;

        SharedPreferences sharedPref = context.getSharedPreferences("symlog_pref", Context.MODE_PRIVATE);
        int nextLogId = sharedPref.getInt("current_log_id", 1);

        openLogFile2(filePathPrefix, nextLogId, true);
    }
}
