/*
 * Gathers static helpers used across the app: file permission changes, recursive deletion and
 * sizing, and reading whole files or open streams from private storage or the external storage
 * root. It also holds Base64 and hash helpers, locale and device defaults, and network checks,
 * most of which delegate directly to Base64, SecureHash, NetworkReachability or DeviceInfo. The
 * file readers share one pattern: check that the location and the file exist, returning null with
 * a log line if not, then open, read and close, turning failures into a null result. Streams
 * returned by the stream readers belong to the caller, who must close them.
 */
package com.lanretro.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.lanretro.util.cryto.SecureHash;
import com.lanretro.util.net.NetworkReachability;

import io.sentry.android.core.SentryLogcatAdapter;
import io.sentry.instrumentation.file.SentryFileInputStream;
import io.sentry.instrumentation.file.SentryFileReader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Locale;

public class SymUtil {
    /**
     * Returns chmod's exit code, or -1 when the process can't be started or waiting is
     * interrupted. waitFor blocks the caller until chmod finishes.
     */
    public static int changeFileMode(String path, String mode) {
        int exitCode = -1;

        try {
            // arguments passed separately so the path is never split or reinterpreted
            Process process = Runtime.getRuntime().exec(new String[]{"chmod", mode, path});
            exitCode = process.waitFor();
            Log.v("SymUtil", "chmod exit code - " + exitCode);
        } catch (Exception e) {
            SentryLogcatAdapter.e("SymUtil", "Failed to change path permission", e);
        }

        return exitCode;
    }

    public static String decodeBase64(String encoded) {
        if (encoded == null) {
            return null;
        }
        try {
            // The decoded bytes become a String in the platform default charset, matching getBytes
            // in encodeBase64(String). Any decoding exception yields null.
            return new String(Base64.decode(encoded));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Deletes depth first: a directory's children go before the directory itself, since
     * File.delete fails on a non-empty directory. Failed deletions are not reported.
     */
    public static void deleteFolder(File folder) {
        if(!folder.exists()) {
            return;
        }

        if (folder.isFile()) {
            folder.delete();
        } else {
            // listFiles is null on an I/O error, and the directory delete is still attempted.
            File[] files = folder.listFiles();
            if (files != null) {
                int count = files.length;

                for(int index = 0; index < count; ++index) {
                    deleteFolder(files[index]);
                }
            }

            folder.delete();
        }

    }

    public static String encodeBase64(String text) {
        if (text == null) {
            return null;
        }
        try {
            return Base64.encode(text.getBytes());
        } catch (Exception e) {
            return null;
        }
    }

    public static int getConnectedNetworkType(Context context) {
        return NetworkReachability.getConnectedNetworkType(context);
    }

    public static String getCountryCode() {
        String country = Locale.getDefault().getCountry();
        // A locale with only a language, such as plain English, has an empty country, which falls
        // back to US.
        return TextUtils.isEmpty(country)?"US":country;
    }

    public static String getDefaultName() {
        // For a manufacturer Maker and a model M1 this yields Maker_M1.
        return Build.MANUFACTURER + "_" + Build.MODEL;
    }

    public static String getHexString(byte[] bytes) {
        return SecureHash.getHexString(bytes);
    }

    public static String getLanguage() {
        String language = Locale.getDefault().getLanguage();
        return TextUtils.isEmpty(language)? "en" :language;
    }

    public static byte[] getMD5(byte[] bytes) {
        return SecureHash.getMD5(bytes);
    }

    public static String getMD5Hex(String text) {
        // text.getBytes uses the platform default charset, and null text throws
        // NullPointerException.
        return SecureHash.getHexString(getMD5(text.getBytes()));
    }

    public static String getSHA(String text) {
        return SecureHash.getSha1(text);
    }

    public static byte[] getSHA1(String value, String salt) {
        return SecureHash.getSHA1(value,salt);
    }

    /**
     * Looks up key in symantecnmsaddress.txt at the external storage root. It returns the trimmed
     * value of the first matching line, or defaultValue when the file is missing, no line matches
     * or reading fails.
     */
    public static String getServerAddress(String key, String defaultValue) {
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "symantecnmsaddress.txt");
        if(!file.exists() || !file.isFile()) {
            return defaultValue;
        }

        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new SentryFileReader(file));
            // Matching includes the equals sign. The key nms matches the line nms= host1 and
            // returns host1, but it does not match nmsx=host2.
            String prefix = key + "=";
            String line;
            // lines have the form key=value
            while((line = reader.readLine()) != null) {
                if(line.startsWith(prefix)) {
                    return line.substring(prefix.length()).trim();
                }
            }
        } catch (IOException e) {
            // fall back to the default address
        } finally {
            // The finally block also runs after the early return inside the loop, so the reader is
            // closed on every path.
            if(reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    // ignored
                }
            }
        }

        return defaultValue;
    }

    public static byte[] getSha256Byte(String text) {
        return SecureHash.getSha256Byte(text);
    }

    public static String getSha256Hex(String text) {
        return SecureHash.getSha256Hex(text);
    }

    public static String getSha512Hex(String text) {
        return SecureHash.getSha512Hex(text);
    }

    public static String getShaHex(String text) {
        return SecureHash.getShaHex(text);
    }

    /**
     * Sums file lengths recursively. A plain file returns its own length, and a path that can't be
     * listed, including a missing one, returns 0. A directory holding a 10-byte file and a
     * subdirectory with a 5-byte file gives 15; directory entries themselves add nothing.
     */
    public static long getSizeOfDir(File dir) {
        boolean isFile = dir.isFile();
        long size;
        if(isFile) {
            size = dir.length();
        } else {
            File[] files = dir.listFiles();
            if(files == null) {
                size = 0L;
            } else {
                size = 0L;
                long total = size;

                int index;
                for(index = 0; index < files.length; ++index) {
                    File child = files[index];
                    isFile = child.isFile();
                    if(isFile) {
                        size = child.length();
                    } else {
                        size = getSizeOfDir(child);
                    }

                    // size holds this child's contribution here. Adding the running total and
                    // storing it back accumulates the sum across children.
                    size += total;
                    total = size;
                }

                size = total;
            }
        }

        return size;
    }

    public static String getWiFiMacAddress(Context context) {
        return DeviceInfo.getWiFiMacAddress(context);
    }

    public static boolean isNetworkAvailable(Context context) {
       return NetworkReachability.isNetworkAvailable(context, true);
    }

    public static boolean isRoaming(Context context) {
        return NetworkReachability.isRoaming(context);
    }


    public static boolean isSDCardMounted() {
        // The string mounted is the value of Environment.MEDIA_MOUNTED.
        return Environment.getExternalStorageState().equals("mounted");
    }

    /**
     * Reads a whole file from the app's private files directory. It returns null if that directory
     * is unavailable, the file is absent, opening fails or closing fails.
     */
    public static byte[] readPrivateFileByte(Context context, String fileName) {
        File filesDir = context.getFilesDir();
        if(filesDir == null) {
            SymLog.e("SymUtil", "Can't get private path!");
            return null;
        }
        String path = filesDir.getAbsolutePath() + File.separator + fileName;
        if(!new File(path).exists()) {
            SymLog.w("SymUtil", "Private File " + fileName + " Not Exist!");
            return null;
        }

        byte[] bytes = null;
        FileInputStream stream = null;
        try {
            stream = context.openFileInput(fileName);
            // The buffer is sized from available(), the byte count the stream reports it can read
            // without blocking.
            bytes = new byte[stream.available()];
            stream.read(bytes);
        } catch (FileNotFoundException e) {
            SymLog.w("SymUtil", "Private File " + fileName + " Not Found!");
        } catch (IOException e) {
            SymLog.e("SymUtil", "Open Private File " + fileName + " Exception!");
        } finally {
            if(stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    SymLog.e("SymUtil", "Close Private File " + fileName + " Exception!");
                    // A return in finally overrides the result, so a close failure discards bytes
                    // already read.
                    return null;
                }
            }
        }

        return bytes;
    }

    /**
     * Opens a private file for the caller, who owns the stream and must close it. Null means the
     * directory or the file is unavailable.
     */
    public static FileInputStream readPrivateStream(Context context, String fileName) {
        File filesDir = context.getFilesDir();
        if(filesDir == null) {
            SymLog.e("SymUtil", "Can't get private path!");
            return null;
        }
        String path = filesDir.getAbsolutePath() + File.separator + fileName;
        if(!new File(path).exists()) {
            SymLog.w("SymUtil", "Private File " + fileName + " Not Exist!");
            return null;
        }
        try {
            return context.openFileInput(fileName);
        } catch (FileNotFoundException e) {
            SymLog.w("SymUtil", "Private File " + fileName + " Not Found!");
            return null;
        }
    }

    /**
     * Follows the same read pattern as readPrivateFileByte, but for a path relative to the
     * external storage root, and it first requires that storage to be mounted.
     */
    public static byte[] readSdcardFileByte(String fileName) {
        if(!Environment.getExternalStorageState().equals("mounted")) {
            SymLog.w("SymUtil", "SD card not mounted!");
            return null;
        }
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + fileName;
        File file = new File(path);
        if(!file.exists()) {
            SymLog.w("SymUtil", "Sdcard File " + fileName + " Not Exist!");
            return null;
        }

        byte[] bytes = null;
        FileInputStream stream = null;
        try {
            // Sentry's factory wraps the plain stream so the file read is reported through Sentry
            // file instrumentation.
            stream = SentryFileInputStream.Factory.create(new FileInputStream(file), file);
            bytes = new byte[stream.available()];
            stream.read(bytes);
        } catch (FileNotFoundException e) {
            SymLog.w("SymUtil", "Sdcard File " + fileName + " Not Found!");
        } catch (IOException e) {
            SymLog.e("SymUtil", "Open Sdcard File " + fileName + " Exception!");
        } finally {
            if(stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    SymLog.e("SymUtil", "Close Sdcard File " + fileName + " Exception!");
                    return null;
                }
            }
        }

        return bytes;
    }

    /**
     * Returns an open stream the caller must close, or null when storage is not mounted or the
     * file is absent or can't be opened.
     */
    public static FileInputStream readSdcardFileStream(String fileName) {
        if(!Environment.getExternalStorageState().equals("mounted")) {
            SymLog.w("SymUtil", "SD card not mounted!");
            return null;
        }
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + fileName;
        File file = new File(path);
        if(!file.exists()) {
            SymLog.w("SymUtil", "Sdcard File " + fileName + " Not Exist!");
            return null;
        }
        try {
            return SentryFileInputStream.Factory.create(new FileInputStream(file), file);
        } catch (FileNotFoundException e) {
            SymLog.w("SymUtil", "Sdcard File " + fileName + " Not Found!");
            return null;
        }
    }

    /**
     * Null input and any encoder exception both give null.
     */
    public static String encodeBase64(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        try {
            return Base64.encode(bytes);
        } catch (Exception e) {
            return null;
        }
    }

    public static byte[] getMD5(String text) {
        // Uses the same default-charset conversion as getMD5Hex, so null text throws
        // NullPointerException.
        return SecureHash.getMD5(text.getBytes());
    }

    /**
     * The one-argument isNetworkAvailable passes true for requireConnected.
     */
    public static boolean isNetworkAvailable(Context context, boolean requireConnected) {
        return NetworkReachability.isNetworkAvailable(context, requireConnected);
    }
}
