/*
 * Static file logger: setup stores the context, log file name and cipher seed, and attaches a
 * single FileHandler using SecureLogFormatter to a java.util.logging logger. getPlainTextLogData
 * reads that file back line by line and decrypts each line with HexAesCipher using the stored
 * seed. All state is static and shared, so setup must run before getPlainTextLogData,
 * removeFileContents or log, which all use context, logFileName or logger.
 */
package com.lanretro.mobile.idsc.shared.logging;

import android.content.Context;
import android.util.Log;

import com.lanretro.mobile.idsc.shared.fileIO.FileManager;

import io.sentry.android.core.SentryLogcatAdapter;
import io.sentry.instrumentation.file.SentryFileOutputStream;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

@Deprecated
public class SecureLogger2 {

    private static Context context;
    private static Logger logger;
    private static FileHandler fileHandler;
    private static Formatter formatter;
    private static boolean enabled;
    private static String lineSeparator ;
    private static String logTag = SecureLogger2.class.getSimpleName();
    private static String logFileName;

    /**
     * Seed that HexAesCipher turns into the AES key when each log line is decrypted; setup sets
     * it.
     */
    public static String logCipherSeed;

    static {
        // Appended after every decrypted line when the log is rebuilt as text.
        lineSeparator = (String) System.getProperty("line.separator");
    }

    /**
     * Does nothing.
     */
    public static void setLoggingPreference(Boolean enable) {
    }

    /**
     * Sets up secure file logger.
     *
     * @throws IOException
     */
    public static void setup(Context context, String logFileName, int limit, String logCipherSeed) throws IOException {
        SecureLogger2.context = context;
        SecureLogger2.logCipherSeed = logCipherSeed;
        SecureLogger2.logFileName = logFileName;

        // Get the logger to configure it
        logger = Logger.getLogger(Logger.class.getName());

        // Records below INFO, such as FINE, are dropped.
        logger.setLevel(Level.INFO);
        // Suppress the logging output to the console
        logger.setUseParentHandlers(false);

        try {
            // The handler is built only once per process, so later setup calls keep the first file
            // path and size limit and only re-attach the handler.
            if (null == fileHandler) {
                String logFileAbsolutePath = context.getFileStreamPath(logFileName).getAbsolutePath();
                // One file, opened for appending; when it grows past limit bytes it is started
                // over, and a limit of 0 means no limit.
                SecureLogger2.fileHandler = new FileHandler(logFileAbsolutePath, limit, 1, true); // write to a single file
                SecureLogger2.fileHandler.setFormatter(new SimpleFormatter());
            }

            // Replace existing handlers with the formatted fileHandler
            for (Handler handler : logger.getHandlers()) {
                // Clearing the handlers first keeps repeated setup calls from attaching the same
                // handler twice, which would write every record twice.
                logger.removeHandler(handler);
            }
            // Replaces the SimpleFormatter set above, on new and reused handlers alike.
            formatter = new SecureLogFormatter();
            fileHandler.setFormatter(formatter);
            logger.addHandler(fileHandler);

            deleteDiagnosticsLog(); // remove the Application Diagnostics log file
        } catch (IOException e) {
            // IOException from creating the handler reaches the caller, while failures in
            // deleteDiagnosticsLog are swallowed there.
            throw e;
        }
    }

    /**
     * Deletes the Application Diagnostics log file.
     */
    private static void deleteDiagnosticsLog() {
        try {
            // Fixed name, unrelated to logFileName; a missing file or any error leaves things
            // unchanged.
            String logFileName = "Application Diagnostics" + ".log";
            String logFilePath = context.getFileStreamPath(logFileName).getAbsolutePath();
            File logFile = new File(logFilePath);
            if (logFile.exists()) {
                logFile.delete();
            }
        } catch (Exception ex) {
            // do nothing here for Diagnostics
        }
    }

    /**
     * Delete secure log file.
     */
    public static void deleteSecureLogFile(Context context) {
        try {
            // Uses a fixed file name and the context passed in, so it does not depend on setup
            // having run.
            String logFilePath = context.getFileStreamPath("NPWDiagnostics.log").getAbsolutePath();
            File logFile = new File(logFilePath);
            if (logFile.exists()) {
                logFile.delete();
            }
        } catch (Exception ex) {
            SentryLogcatAdapter.e(SecureLogger2.class.getSimpleName(), ex.getMessage());
        }
    }

    /**
     * Gets the log file contents in plain text
     * @return a string of plain text log contents
     */
    public static String getPlainTextLogData() {
        // The list is only counted for the debug line; the read below uses logFileName alone.
        List<File> logFileSet = FileManager.listFiles(context.getFilesDir(), new FileManager.LOGFileFilter(), false);
        Log.d(logTag, String.format("getPlainTextLogData -  number of log files total : %d", logFileSet.size()));
        String logData = readDecryptedFile(logFileName, context);
        return logData;
    }

    private static String readDecryptedFile(String fileName, Context context) {
        StringBuffer stringBuffer = new StringBuffer();
        BufferedReader inputReader = null;
        try {
            // Each line is expected to hold one hex-encoded encrypted record.
            inputReader = new BufferedReader(new InputStreamReader(context.openFileInput(fileName)));
            String line;
            while ((line = inputReader.readLine()) != null) {
                // Decrypt single line message
                String decrypted = HexAesCipher.decrypt(logCipherSeed, line);
                // Writes a debug entry for each decrypted line, without its contents.
                Log.d(logTag, "decryptFileFromInternalStorage -  decrypted one line");

                // Decrypted lines are joined with the platform line separator.
                stringBuffer.append(decrypted + lineSeparator);
            }
        } catch (Exception e) {
            // A missing file, bad hex or a wrong seed ends reading here, and the lines decrypted
            // so far are returned.
            e.printStackTrace();
        } finally {
            // The reader is closed on every path, including after a decrypt failure.
            if (inputReader != null) {
                try {
                    inputReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return stringBuffer.toString();
    }

    /**
     * This method removes the contents of the current log file.
     */
    public static void removeFileContents() {
        try {
            // Opening a FileOutputStream without append truncates the file to zero length, and
            // closing it right away leaves it empty.
            String logFileAbsolutePath = context.getFileStreamPath(logFileName).getAbsolutePath();
            //Erase content in the file
            SentryFileOutputStream.Factory.create(new FileOutputStream(logFileAbsolutePath), logFileAbsolutePath).close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Logging events of certain level; isForceLog is ignored.
     */
    public static void log(Level level, String sourceClass, String sourceMethod, String message, boolean isForceLog) {
        // Writes only when enabled is true, and it starts out false.
        if (enabled)
            logger.logp(level, sourceClass, sourceMethod, message);
    }

    /**
     * Logging events of certain level.
     */
    public static void log(Level level, String sourceClass, String sourceMethod, String message) {
        // Same guard as the overload above: nothing is written while enabled is false.
        if (enabled)
            logger.logp(level, sourceClass, sourceMethod, message);
    }
}
