/*
 * Writes log messages to rotating files on a background thread. Each logging call that passes the
 * level filter turns its message into one text line and puts it on a bounded queue. The line holds
 * a timestamp, the level, the tag and any stack trace. The WriterThread takes lines off that queue
 * and publishes them through a java.util.logging FileHandler built from FileAlfLoggerConfig.
 * Messages are accepted only between start() and stop(), and once the queue is full new lines are
 * dropped without blocking the caller.
 */
package com.avast.android.utils.logging;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.avast.android.logging.AlfLogger;
import com.avast.android.utils.LH;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

public class FileAlfLogger implements AlfLogger {

    /**
     * Supplies the minimum level and the folder, base name, size limit and count of the log files.
     */
    private final FileAlfLoggerConfig config;

    /**
     * Set by start() and cleared by stop(); log() treats null as not started and drops the
     * message.
     */
    @Nullable
    private WriterThread writerThread;

    /**
     * Carries lines, each already ending in a newline, from calling threads to the writer thread;
     * start() creates a fresh queue of 1000 entries.
     */
    private BlockingQueue<String> logQueue;

    private final SimpleDateFormat timestampFormat = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US);

    public FileAlfLogger(@NonNull FileAlfLoggerConfig config) {
        this.config = config;
    }

    /**
     * Compares enum ordinals, so a level passes when it is declared at or after the configured one
     * in AlfLogger.Level.
     */
    private boolean isLoggable(@NonNull Level level) {
        return level.ordinal() >= config.level.ordinal();
    }

    @Override
    public void d(@NonNull String tag, @Nullable String message) {
        log(Level.DEBUG, tag, message, null);
    }

    @Override
    public void e(@NonNull String tag, @Nullable String message) {
        log(Level.ERROR, tag, message, null);
    }

    @Override
    public void i(@NonNull String tag, @Nullable String message) {
        log(Level.INFO, tag, message, null);
    }

    @Override
    public boolean isGoingToLogMessage(@NonNull Level level, @NonNull String tag, @Nullable Throwable throwable) {
        // Only the level decides the answer; tag and throwable are ignored.
        return isLoggable(level);
    }

    public synchronized void start() {
        logQueue = new ArrayBlockingQueue<String>(1000);
        if (writerThread != null) {
            throw new IllegalStateException("Already initialised.");
        }

        writerThread = new WriterThread();
        writerThread.start();
    }

    public synchronized void stop() {
        if (writerThread != null) {
            // The flag must be cleared before the interrupt, because the writer catches the
            // InterruptedException and re-tests running; without it the loop would block on take()
            // again.
            writerThread.running = false;
            writerThread.interrupt();
            writerThread = null;
        }
        // Lines not yet written are discarded, not flushed to the file.
        logQueue.clear();
    }

    @Override
    public void v(@NonNull String tag, @Nullable String message) {
        log(Level.VERBOSE, tag, message, null);
    }

    @Override
    public void w(@NonNull String tag, @Nullable String message) {
        log(Level.WARN, tag, message, null);
    }

    @Override
    public void wtf(@NonNull String tag, @Nullable String message) {
        log(Level.ASSERT, tag, message, null);
    }

    @Override
    public void d(@NonNull String tag, @Nullable Throwable throwable, @Nullable String message) {
        log(Level.DEBUG, tag, message, throwable);
    }

    @Override
    public void e(@NonNull String tag, @Nullable Throwable throwable, @Nullable String message) {
        log(Level.ERROR, tag, message, throwable);
    }

    @Override
    public void i(@NonNull String tag, @Nullable Throwable throwable, @Nullable String message) {
        log(Level.INFO, tag, message, throwable);
    }

    @Override
    public void v(@NonNull String tag, @Nullable Throwable throwable, @Nullable String message) {
        log(Level.VERBOSE, tag, message, throwable);
    }

    @Override
    public void w(@NonNull String tag, @Nullable Throwable throwable, @Nullable String message) {
        log(Level.WARN, tag, message, throwable);
    }

    @Override
    public void wtf(@NonNull String tag, @Nullable Throwable throwable, @Nullable String message) {
        log(Level.ASSERT, tag, message, throwable);
    }

    private void log(@NonNull Level level, @NonNull String tag, @Nullable String message, @Nullable Throwable throwable) {
        if (!isLoggable(level)) {
            return;
        }

        if (writerThread == null) {
            return;
        }

        // An empty or null message with no throwable produces nothing; with a throwable, its stack
        // trace alone becomes the message, and a non-empty message gets the trace appended on a
        // new line.
        if (message == null || message.length() == 0) {
            if (throwable == null) {
                return;
            }

            message = Log.getStackTraceString(throwable);
        } else if (throwable != null) {
            message = message + "\n" + Log.getStackTraceString(throwable);
        }

        // With no capacity left the line is dropped silently, so callers never block on a slow
        // writer.
        int remainingCapacity = logQueue.remainingCapacity();
        if (remainingCapacity > 0) {
            try {
                // Mark the last message that fits, so it is visible that the following ones were dropped.
                String logAnnotation = remainingCapacity == 1 ? "QUEUE FULL: \n" : "";
                // SimpleDateFormat is not thread-safe, so this shared instance is only used while
                // holding its lock.
                String timestamp;
                synchronized (timestampFormat) {
                    timestamp = timestampFormat.format(new Date());
                }
                // Builds for example "<MM-dd HH:mm:ss.SSS> WARN/Net: timeout\n"; when this takes
                // the last free slot, the QUEUE FULL marker follows it.
                logQueue.add(timestamp
                        + " " + level.name() + "/" + tag + ": " + message + "\n" + logAnnotation);
            } catch (IllegalArgumentException | IllegalStateException e) {
                // add() throws IllegalStateException if another thread filled the queue after the
                // capacity check; that line is then lost and only reported through LH.
                LH.utils.e(e, "Problem in log writer queue.");
            }
        }
    }

    private class WriterThread extends Thread {

        /**
         * Written by stop() on another thread, hence volatile so the loop sees the change.
         */
        volatile boolean running = true;

        /**
         * Created inside run(), so opening the file happens on the writer thread rather than a
         * caller's thread.
         */
        private FileHandler fileHandler;

        WriterThread() {
            super("ALF_FILE_WRITER");

            // Priority 2 is below the default of 5, so file writing yields to normal work.
            setPriority(2);
        }

        /**
         * Initialises all required objects, such as {@link FileHandler}.
         */
        private void createFileHandler() throws IOException {
            // With append set to true, existing files are extended rather than truncated on
            // restart; FileHandler rotates after fileSize bytes, keeps fileCount files, and adds a
            // ".N" generation suffix to the name when the count is above one.
            fileHandler = new FileHandler(
                    String.format("%s/%s", config.logFolderAbsolutePath, config.logFileBaseName),
                    config.fileSize,
                    config.fileCount,
                    true);

            // The line is fully formatted in log() already, so this formatter passes the text
            // through instead of the handler's default XML output.
            fileHandler.setFormatter(new Formatter() {
                @Override
                public String format(LogRecord record) {
                    return record.getMessage();
                }
            });
        }

        @Override
        public void run() {

            try {
                createFileHandler();
            } catch (IOException e) {
                LH.utils.e(e, "Problem in creating FileHandler");
                // If the file cannot be opened the thread ends and nothing is written.
                return;
            }

            while (running) {
                try {
                    // Blocks until a line arrives or the thread is interrupted.
                    String line = logQueue.take();

                    // Filtering already happened in log(); Level.ALL matches the handler's default
                    // level, so the record is not rejected.
                    LogRecord record = new LogRecord(java.util.logging.Level.ALL, line);
                    fileHandler.publish(record);

                    // Flushing only once the queue has drained turns a burst of lines into a
                    // single flush.
                    if (logQueue.isEmpty()) {
                        fileHandler.flush();
                    }
                } catch (InterruptedException e) {
                    // The loop goes on and exits only once running has been cleared.
                    LH.utils.i(e,"Log writer thread interrupted");
                }
            }
        }
    }
}
