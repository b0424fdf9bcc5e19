package com.lanretro.mobile.idsc.shared.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Debug;
import android.util.Log;

import com.lanretro.android.mid.FingerprintManager;
import com.lanretro.mobile.idsc.shared.config.ConfigurationManager;

import io.sentry.android.core.SentryLogcatAdapter;
import io.sentry.instrumentation.file.SentryFileWriter;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.UUID;

/**
 * This class is used to handle un-caught exception.  When a exception arises, this class is used to collect the crash information
 * and store it in the external cache directory.  To activate this class, call "register(context, crashDirName, reportName)"
 * during the application launching stage.  The crash information will be stored in <ul>
 * <li> external cache directory / crashDirName / reportName.txt</li>
 * </ul>
 *
 */
public class CrashDump implements Thread.UncaughtExceptionHandler {
    
    /**
     * Preference used to hold the application crash count information
     */
    public static final String PREFERENCE = "preference";
    
    public static final String PREFERENCE_APPLICATION_CRASH = "application_crash";
    
    private static final String TAG = CrashDump.class.getSimpleName();

    private String crashDirName;
    private String reportName;
    /**
     * Static so the static helpers can read it; each register or getSystemInfo call replaces it.
     */
    private static Context appContext;
    private Thread.UncaughtExceptionHandler defaultHandler;

    /**
     * If the package lookup fails, nothing has been appended yet, so this returns an empty string.
     */
    private static String getAppInfo() {
        String strAppInfo = "";
        try {
            FingerprintManager.getInstance().initialize(appContext);
            UUID mid = FingerprintManager.getInstance().getMid();
            PackageInfo pkg = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
            strAppInfo = strAppInfo + "Package Name: " + pkg.packageName + "\n";
            strAppInfo = strAppInfo + "Version Code: " + pkg.versionCode + "\n";
            strAppInfo = strAppInfo + "Version Name: " + pkg.versionName + "\n";
            strAppInfo = strAppInfo + "Files Path: " + appContext.getFilesDir().getAbsolutePath() + "\n";
            strAppInfo = strAppInfo + "MID: " + mid + "\n";

            //Fingerprint
            String fingerprint = ConfigurationManager.getInstance().getNKSMid();
            strAppInfo = strAppInfo + "Fingerprint: " + fingerprint + "\n";

            //NA
            String localNA = ConfigurationManager.getInstance().getLocalNA();
            strAppInfo = strAppInfo + "Norton Account ID: " + localNA + "\n";

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return strAppInfo;
    }

    private static String getDeviceInfo() {
        String strDevInfo = "";
        strDevInfo = strDevInfo + "BRAND: " + android.os.Build.BRAND + "\n";
        strDevInfo = strDevInfo + "DEVICE: " + android.os.Build.DEVICE + "\n";
        strDevInfo = strDevInfo + "ID: " + android.os.Build.ID + "\n";
        strDevInfo = strDevInfo + "MODEL: " + android.os.Build.MODEL + "\n";
        strDevInfo = strDevInfo + "PRODUCT: " + android.os.Build.PRODUCT + "\n";
        strDevInfo = strDevInfo + "DISPLAY: " + android.os.Build.DISPLAY + "\n";
        strDevInfo = strDevInfo + "MANUFACTURER: " + android.os.Build.MANUFACTURER + "\n";
        strDevInfo = strDevInfo + "HARDWARE: " + android.os.Build.HARDWARE + "\n";
        return strDevInfo;
    }

    private static String getAndroidVersionInfo() {
        String strVerInfo = "";
        strVerInfo = strVerInfo + "OS CODE NAME: " + Build.VERSION.CODENAME + "\n";
        strVerInfo = strVerInfo + "OS INCREMENTAL: " + Build.VERSION.INCREMENTAL + "\n";
        strVerInfo = strVerInfo + "OS RELEASE: " + Build.VERSION.RELEASE + "\n";
        strVerInfo = strVerInfo + "OS SDK INT: " + Build.VERSION.SDK_INT + "\n";
        return strVerInfo;
    }

    /**
     * Returns the Integer stored in private preference by a key
     * @param context
     * @param key Key of the int value to be returned
     * @return The Integer associated with key or 0 if the key is not present in the preferences
     */
    public static int getInt(Context context, String key) {
        // A missing key reads as 0, so the first recorded crash stores 1.
        SharedPreferences settings = context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
        return settings.getInt(key, 0);
    }

    /**
     *Gets the System information
     * @param context Context
     * @return Device Info as String
     */
    public static String getSystemInfo(Context context) {
        String strSysInfo = "";
        // Sets the shared context, so this works even if register was never called.
        appContext = context.getApplicationContext();
        strSysInfo = strSysInfo + ">>>>> " + "APK Info" + " >>>>>" + "\n" + getAppInfo();
        strSysInfo = strSysInfo + ">>>>> " + "Android Version" + " >>>>>" + "\n" + getAndroidVersionInfo();
        strSysInfo = strSysInfo + ">>>>> " + "Device Info" + " >>>>>" + "\n" + getDeviceInfo();
        return strSysInfo;
    }

    /**
     * Stores integer value to private preferences
     * @param context
     * @param key Key of the int value to be stored
     * @param value Value of the int to be stored
     */
    public static void setInt(Context context, String key, int value) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(key, value);
        // commit writes synchronously, so the value is on disk before the crash handler goes on
        // towards process death.
        editor.commit();
    }

    /**
     * Increments the stored application crash count.
     * @param context
     */
    public void SystemCrashCount(Context context) {
        // Any failure is logged and swallowed so counting never stops the crash report.
        try {
            int crashCount = getInt(context, PREFERENCE_APPLICATION_CRASH);
            crashCount++;
            setInt(context, PREFERENCE_APPLICATION_CRASH, crashCount);
        } catch (Exception e) {
            SentryLogcatAdapter.e(TAG, "Exception while recording ping count to track system crash count : ", e);
        }
    }

    /**
     * Initialize
     * @param context Context
     * @param crashDirName Crash Dir Name
     * @param reportName Report Name
     */
    public void register(Context context, String crashDirName, String reportName) {
        // Application context is kept so the handler holds no Activity.
        appContext = context.getApplicationContext();
        this.crashDirName = crashDirName;
        this.reportName = reportName;
        // The previous handler is kept and called last, so the platform's normal crash handling
        // still runs.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            // Counted first, so the count grows even when writing the report later fails.
            SystemCrashCount(appContext);

            SentryLogcatAdapter.e(TAG, "uncaughtException", ex);

            // Stack trace is captured into memory before any file work.
            final Writer result = new StringWriter();
            final PrintWriter printWriter = new PrintWriter(result);
            ex.printStackTrace(printWriter);

            String fullCrashReportName = reportName + ".txt";

            // Crash dump file will be stored in external cache directory
            File appSdCardDir = appContext.getExternalCacheDir();
            // Report path is external cache / crashDirName / reportName.txt; e.g. "crash" and
            // "report" give .../crash/report.txt.
            File appCrashDir = new File(appSdCardDir.getAbsolutePath() + "/" + crashDirName);
            // If none existed, create one, otherwise, ignore.
            appCrashDir.mkdirs();

            // Exact class match, so only a plain OutOfMemoryError triggers the heap dump.
            if (ex.getClass().equals(OutOfMemoryError.class)) {
                Log.d(TAG, "uncaughtException is OOM, trying to dump hprof file to sdcard");
                try {
                    // Fixed file name, so each new heap dump lands on the same path.
                    Debug.dumpHprofData(appCrashDir.getAbsolutePath() + "/" + "MemoryLeaker" + ".dalvik-hprof");
                } catch (IOException ioException) {
                    SentryLogcatAdapter.e(TAG, "uncaughtException - OOM - failed to collect", ioException);
                }
            }

            Writer logWriter = new SentryFileWriter(appCrashDir.getAbsolutePath() + "/" + fullCrashReportName);
            BufferedWriter crashLogWriter = new BufferedWriter(logWriter);
            // Same sections and headers as getSystemInfo, followed by the stack trace.
            crashLogWriter.write(">>>>> " + "APK Info" + " >>>>>" + "\n");
            crashLogWriter.write(getAppInfo());
            crashLogWriter.write(">>>>> " + "Android Version" + " >>>>>" + "\n");
            crashLogWriter.write(getAndroidVersionInfo());
            crashLogWriter.write(">>>>> " + "Device Info" + " >>>>>" + "\n");
            crashLogWriter.write(getDeviceInfo());
            crashLogWriter.write(">>>>> " + "Dump Call Stacks" + " >>>>>" + "\n");
            crashLogWriter.write(result.toString());
            crashLogWriter.flush();
            crashLogWriter.close();

        } catch (Exception reportException) {
            reportException.printStackTrace();
        }
        // Runs after the report is written or an exception is logged, handing the crash on to
        // the previous handler.
        defaultHandler.uncaughtException(thread, ex);
    }
}
