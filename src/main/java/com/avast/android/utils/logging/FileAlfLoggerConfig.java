/*
 * Holds the settings FileAlfLogger needs: the minimum level, the target folder and base name of
 * the log files, the size at which a file rotates and how many files are kept. The constructor is
 * package-private, so callers get instances through Builder, whose build() checks the values and
 * fills in defaults.
 */
package com.avast.android.utils.logging;

import androidx.annotation.NonNull;

import com.avast.android.logging.AlfLogger;

public class FileAlfLoggerConfig {
    @NonNull
    final AlfLogger.Level level;

    @NonNull
    final String logFolderAbsolutePath;

    @NonNull
    final String logFileBaseName;

    /**
     * Byte limit per file, handed to FileHandler as its limit, where zero means no limit.
     */
    final int fileSize;

    final int fileCount;

    FileAlfLoggerConfig(@NonNull AlfLogger.Level level, @NonNull String logFolderAbsolutePath, @NonNull String logFileBaseName, int fileSize, int fileCount) {
        this.level = level;
        this.logFolderAbsolutePath = logFolderAbsolutePath;
        this.logFileBaseName = logFileBaseName;
        this.fileSize = fileSize;
        this.fileCount = fileCount;
    }

    public static final class Builder {
        /**
         * Defaults apply when a setter is not called: ERROR level, files of 1,000,000 bytes and
         * three files.
         */
        AlfLogger.Level logLevel = AlfLogger.Level.ERROR;

        String logFolderAbsolutePath;

        String logFileBaseName;

        int fileSize = 1000_000;

        int fileCount = 3;

        public FileAlfLoggerConfig build() {
            // Folder and base name have no defaults, so build() throws IllegalArgumentException
            // until both setters have been called with non-empty strings.
            if (logFolderAbsolutePath == null || logFolderAbsolutePath.isEmpty()) {
                throw new IllegalArgumentException("logFolderAbsolutePath must not be empty!");
            }

            if (logFileBaseName == null || logFileBaseName.isEmpty()) {
                throw new IllegalArgumentException("logFileBaseName must not be empty!");
            }

            if (logLevel == null) {
                throw new IllegalArgumentException("logLevel must not be null!");
            }

            // Zero passes this check, which gives files with no size limit.
            if (fileSize < 0) {
                throw new IllegalArgumentException("fileSize must not be negative");
            }

            if (fileCount < 1) {
                throw new IllegalArgumentException("fileSize must be above one");
            }

            return new FileAlfLoggerConfig(logLevel, logFolderAbsolutePath, logFileBaseName, fileSize, fileCount);
        }

        public Builder setFileCount(int fileCount) {
            this.fileCount = fileCount;
            return this;
        }

        public Builder setFileSize(int fileSize) {
            this.fileSize = fileSize;
            return this;
        }

        public Builder setLogFileBaseName(@NonNull String logFileBaseName) {
            this.logFileBaseName = logFileBaseName;
            return this;
        }

        public Builder setLogFolderAbsolutePath(@NonNull String logFolderAbsolutePath) {
            this.logFolderAbsolutePath = logFolderAbsolutePath;
            return this;
        }

        public Builder setLogLevel(@NonNull AlfLogger.Level logLevel) {
            this.logLevel = logLevel;
            return this;
        }
    }
}
