/*
 * Queues statistics pings in a local task database and posts them to a ping server, alongside
 * helpers that read device, locale, network and version details for building ping fields. A caller
 * runs init once, which keeps the application context and opens the shared TaskDbHelper. After
 * that, generatePing url-encodes a list of name/value pairs into one queued row, and
 * sendPingByBlocking or sendPingbyNonblocking drain the queue. A drain posts every row to the
 * server URL, which the first line of a file in the app's files directory can override, and
 * deletes only rows answered with status 200. The pingPending flag, held by the singleton, lets a
 * drain return at once when nothing is known to be waiting.
 */
package com.lanretro.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.lanretro.util.net.NetworkReachability;

import io.sentry.android.core.SentryLogcatAdapter;
import io.sentry.instrumentation.file.SentryFileReader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.zip.CRC32;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Controller for Ping statistics data collection.
 * Ping data is stored in a local database and sent to the ping server later.
 * PingManager pingMan = PingManager.getInstance(); // get singleton instance
 * // initialize Ping (only once needed)
 * pingMan.init(mContext);
 * // finish process and store Ping data
 * pingMan.generatePing(context, list);
 * // send Ping immediately
 * pingMan.sendPingbyNonblocking(Context context);
 */

public class PingManager {

    private static final String TAG = "PingManager";
    /**
     * Created lazily by getInstance; the database and context fields are static, so every instance
     * would share them anyway.
     */
    private static PingManager instance;
    /**
     * Monitor held for a whole drain in sendPendingPings, so only one drain runs at a time; it is
     * separate from the instance monitor used by the synchronized methods.
     */
    private static Object lock = new Object();
    /**
     * Starts true so the first drain always queries the database; generatePing and a positive
     * getTaskCount set it, while a drain that sends every row it read, or a zero getTaskCount,
     * clears it.
     */
    private boolean pingPending = true;

    // Database instance
    private static TaskDbHelper database;

    // Application context, set in init()
    private static Context appContext;

    // locale to ping locale version support table
    private static final Hashtable<String, String> localeVersions = new Hashtable<String, String>();

    //@formatter:off
    static {
        //  key           ,       value
        //Default working version
        localeVersions.put("default", "00.03");

        //Arabic working version
        localeVersions.put("ar", "01.01");
       
        //Czech working version
        localeVersions.put("cs", "05.01");

        //Danish working version
        localeVersions.put("da", "06.01");
        
        //German working version
        localeVersions.put("de", "07.01");
        // Region keys use the language_COUNTRY form of Locale.toString(), and getLanguage tries
        // them before the bare language key: de_AT has its own entry, while an unlisted de_BE
        // falls back to the "de" entry.
        localeVersions.put("de_AT", "07.03");
        localeVersions.put("de_CH", "07.02");
        localeVersions.put("de_DE", "07.01");
        localeVersions.put("de_LI", "07.05");
        localeVersions.put("de_LU", "07.04");
        
        //Greek working version
        localeVersions.put("el", "08.01");
        
        //English working version
        localeVersions.put("en", "09.01");
        localeVersions.put("en_AU", "09.03");
        localeVersions.put("en_BE", "09.0a");
        localeVersions.put("en_CA", "09.04");
        localeVersions.put("en_GB", "09.02");
        localeVersions.put("en_IE", "09.06");
        localeVersions.put("en_IN", "09.10");
        localeVersions.put("en_JM", "09.08");
        localeVersions.put("en_NZ", "09.05");
        localeVersions.put("en_PH", "09.0d");
        localeVersions.put("en_SG", "09.12");
        localeVersions.put("en_TT", "09.0b");
        localeVersions.put("en_US", "09.01");
        // The full toString form, variant included, is the lookup key, so en_US_POSIX needs its
        // own entry to match before falling back to "en".
        localeVersions.put("en_US_POSIX", "09.01");
        localeVersions.put("en_ZA", "09.07");
        localeVersions.put("en_ZW", "09.0c");
        
        //Spanish working version
        localeVersions.put("es", "0a.01");
        localeVersions.put("es_ES", "0a.01");
        localeVersions.put("es_US", "0a.15");
        
        //Finnish working version
        localeVersions.put("fi", "0b.01");
        
        //French working version
        localeVersions.put("fr", "0c.01");
        localeVersions.put("fr_BE", "0c.02");
        localeVersions.put("fr_CA", "0c.03");
        localeVersions.put("fr_CH", "0c.04");
        localeVersions.put("fr_FR", "0c.01");
        localeVersions.put("fr_LU", "0c.05");
        localeVersions.put("fr_MC", "0c.06");

        //Hebrew working version (he, iw)
        localeVersions.put("iw", "0d.01");
        
        //Croatian working version
        localeVersions.put("hr", "1a.01");
        
        //Hungarian working version
        localeVersions.put("hu", "0e.01");
        //Indonesian working version (id, in)
        localeVersions.put("in", "21.01");
        
        //Italian working version
        localeVersions.put("it", "10.01");
        localeVersions.put("it_CH", "10.02");
        localeVersions.put("it_IT", "10.01");
        
        //Japanese working version
        localeVersions.put("ja", "11.01");
        localeVersions.put("ja_JP", "11.01");
        
        //Korean working version
        localeVersions.put("ko", "12.01");
        localeVersions.put("ko_KR", "12.01");
       
        //Norwegian working version (nb, no)
        localeVersions.put("nb", "14.01");
        localeVersions.put("nb_NO", "14.01");
        
        //Dutch working version
        localeVersions.put("nl", "13.01");
        localeVersions.put("nl_BE", "13.02");
        localeVersions.put("nl_NL", "13.01");
        
        //Polish working version
        localeVersions.put("pl", "15.01");
        localeVersions.put("pl_PL", "15.01");
        
        //Portuguese working version
        localeVersions.put("pt", "16.01");
        localeVersions.put("pt_BR", "16.01");
        localeVersions.put("pt_PT", "16.02");
        
        //Romanian working version
        localeVersions.put("ro", "18.01");
        
        //Russian working version
        localeVersions.put("ru", "19.01");
        localeVersions.put("ru_RU", "19.01");
        
        //Slovak working version
        localeVersions.put("sk", "1b.01");
        
        //Croatian working version (serbian)
        localeVersions.put("sr", "1a.01");
        
        //Swedish working version
        localeVersions.put("sv", "1d.01");
        localeVersions.put("sv_SE", "1d.01");
        
        //Thai working version
        localeVersions.put("th", "1e.01");
        
        //Turkish working version
        localeVersions.put("tr", "1f.01");
        localeVersions.put("tr_TR", "1f.01");
        
        //Ukrainian working version
        localeVersions.put("uk", "22.01");
        
        //Chinese simplified working version
        localeVersions.put("zh", "04.02");
        localeVersions.put("zh_CN", "04.02");
        localeVersions.put("zh_HANS", "04.02");
        localeVersions.put("zh_HANS_CN", "04.02");
        
        //Chinese traditional working version
        localeVersions.put("zh_HANT", "04.01");
        localeVersions.put("zh_HANT_TW", "04.01");
        localeVersions.put("zh_TW", "04.01");

    }
    //@formatter:on

    private static class PendingTask {
        /**
         * Row id read from column 0 of the task query; it is passed back to removeTask once this
         * row has been sent.
         */
        int id;
        /**
         * The url-encoded form body stored by generatePing, posted to the server unchanged.
         */
        String payload;
    }
    
    /**
     * Loads every queued row into memory and never returns null. On a database error it logs and
     * returns the rows collected so far, possibly none, so a failed read only means fewer sends
     * this round. Before init has set the database, the call throws a NullPointerException, which
     * is caught here and gives an empty list.
     */
    private synchronized List<PendingTask> getPendingTasks() {
        List<PendingTask> tasks = new ArrayList<PendingTask>();
        try {
            Cursor c = database.queryTasks();
            while (c.moveToNext()) {
                PendingTask task = new PendingTask();
                task.id = c.getInt(0);
                task.payload = c.getString(1);
                tasks.add(task);
            }
            c.close();
            return tasks;
        } catch (Exception e) {
            SentryLogcatAdapter.e(TAG, "get Pending Task List error : " + e);
        }
        return tasks;
    }

    /**
     * Delete the data from database by its ID
     * 
     * @param id is the row id
     */
    private synchronized void removeTask(int id) {
        try {
            // Errors are printed and swallowed, so a row that could not be deleted stays queued
            // and is posted again on the next drain.
            database.deleteTask(id);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the first line of an override file in the app's private files directory. It returns
     * null when init has not run, when the file is missing or when reading fails, and
     * sendPendingPings then keeps its built-in URL.
     */
    private String readServerUrl() {
        if (appContext == null)
            return null;
        String filePath = appContext.getFilesDir() + File.separator + "id_safe_ping_server.txt"; 

        try {
            File file = new File(filePath);
            if (!file.exists())
                return null;
            BufferedReader in = new BufferedReader(new SentryFileReader(filePath));
            // Only the first line is read; an empty file makes readLine return null, which also
            // keeps the built-in URL.
            String url = in.readLine();
            in.close();
            Log.d(TAG, "debug ping server URL = " + url);
            return url;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * Sends ping data to the server with an HTTP Post.
     * 
     * @param uri : The url of the ping server
     * @param message : Ping data
     * @return true if the server answered with status 200.
     */
    private boolean sendPing(String uri, String message) {
        // Create client and set the timeout value to 30 seconds
        HttpClient httpClient = new DefaultHttpClient();
        HttpParams httpParams = httpClient.getParams();
        // Connecting, waiting for data and waiting for a pooled connection each time out after
        // 30000 ms, so an unreachable server can stall a drain by about that long for every
        // pending row.
        HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
        HttpConnectionParams.setSoTimeout(httpParams, 30000);
        ConnManagerParams.setTimeout(httpParams, 30000);

        StringEntity stringentity = null;
        try {
            
            Log.d(TAG, "data to send: " + message);
            stringentity = new StringEntity(message);
            stringentity
                    .setContentType("application/x-www-form-urlencoded; charset=utf-8");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return false;
        }

        HttpPost httppost = new HttpPost(uri);
        Log.d(TAG, "ServerUrl: " + uri);
        httppost.addHeader(stringentity.getContentType());
        httppost.setEntity(stringentity);

        HttpResponse resp;
        try {
            resp = httpClient.execute(httppost);
            // Only an exact 200 counts as delivered; any other status, other 2xx codes included,
            // leaves the row queued for the next drain.
            if (resp.getStatusLine().getStatusCode() == 200) {
                Log.d(TAG, "Send successfully!");
                return true;
            } else {
                Log.d(TAG, "Status error : " + resp.getStatusLine());
            }
        } catch (ClientProtocolException e) {
            SentryLogcatAdapter.e(TAG, "Client Protocol Exception : ", e);
        } catch (Exception e) {
            // Timeouts, unknown hosts and other I/O failures are logged and reported as false
            // rather than thrown, so the drain loop moves on to the next row.
            SentryLogcatAdapter.e(TAG, "Exception : ", e);
        }

        return false;
    }
    
    /**
     * Drains the queue on the calling thread while holding lock. It reads all rows, posts each
     * one, removes the delivered ones and clears pingPending only when none failed.
     */
    private void sendPendingPings() {
        synchronized (lock) {
            
            // After a fully successful drain, later calls return here without touching the
            // database until generatePing or getTaskCount sets the flag again.
            if (!pingPending) {
                return;
            }
            
            List<PendingTask> tasks = this.getPendingTasks();
            if (tasks != null) {
                // Built-in server URL, used unless readServerUrl finds an override.
                String url = "http://stats.pingserver.example/n/p";

                String altServer = readServerUrl();
                if (altServer != null) {
                    url = altServer;
                }

                int sentTasks = 0;
                // Rows are posted one at a time in query order; a failed row stays in the table
                // and the loop carries on.
                for (PendingTask task : tasks) {
                    if (this.sendPing(url, task.payload)) {
                        this.removeTask(task.id);
                        sentTasks++;
                    }
                }

                // With 3 rows where the second fails, sentTasks ends at 2, so pingPending stays
                // true and the next drain retries that row; an empty list gives 0 == 0 and clears
                // the flag.
                if (sentTasks == tasks.size()) {
                    pingPending = false;
                }
            } else {
                    pingPending = false;
            }
        }
    }

    /**
     * Synchronized on the class so that concurrent first calls cannot build two instances; the
     * instance still needs init before its queue methods work.
     */
    public static synchronized PingManager getInstance() {
        // Return the single instance of PingManager
        if (null == instance) {
            instance = new PingManager();
        }
        return instance;
    }

    public String formatVersion(String version) {

        if (version.matches("\\d+\\.\\d+\\.\\d+")) {
            int dotIndex = version.indexOf('.');
            return version.substring(0, dotIndex) + ".0"
                    + version.substring(dotIndex, version.length());
        } else if (version.matches("\\d+\\.\\d+\\.\\d+\\.\\d+")) {
            return version;
        }
        return "1.0.0.0";
    }

    /**
     * Generate a Ping with ping items by Url codes and store it in the database
     * until it is sent.
     * 
     * @return true if Ping data has been stored.
     */
    @SuppressWarnings("deprecation")
    public synchronized boolean generatePing(Context context,
            List<NameValuePair> list) {

        // URL encoding parameters conversion.
        try {

            // Joins the pairs as name=value separated by & and percent-encodes them in UTF-8, so
            // [a=1, b=x y] becomes "a=1&b=x+y". Reading the content back as one line gives the
            // string that is queued.
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(list, "UTF-8");
            InputStream input = entity.getContent();

            BufferedReader bis = new BufferedReader(new InputStreamReader(input));
            // An empty list gives empty content, so readLine returns null, and null is what
            // reaches insertTask.
            String urlencode = bis.readLine();
            Log.d(TAG, "generatePing(): " + urlencode);

            // Needs init to have run; without a database the NullPointerException is caught and
            // the method returns false.
            database.insertTask(urlencode);
            // Marks the queue as non-empty so the next drain does not return early.
            this.pingPending = true;
        }
        catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Generate a 17 character hex string mixing the CRC32 of the given string
     * with the current time in seconds.
     * 
     * @param zzz : the string to take the CRC32 of
     * @return the generated string
     */
    public String generatorZZZ(String zzz) {

        CRC32 crc = new CRC32();
        // getBytes uses the platform default charset, so the CRC of non-ASCII input depends on
        // that encoding.
        crc.update(zzz.getBytes());
        long seed = crc.getValue();
        long time = System.currentTimeMillis() / 1000;
        // Both values become lowercase hex padded to 8 digits; only indexes 0 to 7 of each are
        // used below.
        String strSeed = String.format("%08x", seed);
        String strTime = String.format("%08x", time);

        // Lays out a '0', then seed digits 0-2, time 0-2, seed 3-4, time 3-4, seed 5-6, time 5-7
        // and seed 7, which is 17 characters. For example, seed "a1b2c3d4" and time "65f0e1c2"
        // give "0a1b65f2c0e3d1c24".
        char[] strChars = new char[] { '0', strSeed.charAt(0), strSeed.charAt(1),
                strSeed.charAt(2), strTime.charAt(0), strTime.charAt(1),
                strTime.charAt(2), strSeed.charAt(3), strSeed.charAt(4),
                strTime.charAt(3), strTime.charAt(4), strSeed.charAt(5),
                strSeed.charAt(6), strTime.charAt(5), strTime.charAt(6),
                strTime.charAt(7), strSeed.charAt(7) };
        return new String(strChars);
    }

    /**
     * Get the ANDROID ID to identify a single device.
     * 
     * @param Context: The context of application
     * @return String value.
     */
    public String getAndroidId(Context Context) {
        return Settings.Secure.getString(Context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    /**
     * Get the IMEI to identify a single device.
     * 
     * @param Context: The context of application
     * @return String value.
     */
    public String getDeviceId(Context Context) {
        return ((TelephonyManager) Context.getSystemService(Context.TELEPHONY_SERVICE))
                .getDeviceId();
    }

    /**
     * Get the Device language region and language.
     * 
     * @param none
     * @return Device language and language region.
     */
    public String getLanguage() {

        String language = Locale.getDefault().getLanguage();
        // Locale.toString gives language_COUNTRY plus any variant, such as "de_AT" or
        // "en_US_POSIX", which matches the region keys in the table.
        String country = Locale.getDefault().toString();

        String temp = localeVersions.get(country);

        if (temp != null) {
            return temp;
        }

        temp = localeVersions.get(language);

        if (temp != null) {
            return temp;
        }

        // When neither key is found, the default entry is tagged with the full locale and then the
        // language: a locale sw_KE with no entries gives "00.03_sw_KE_sw".
        return localeVersions.get("default") + "_" + country + "_" + language;
    }

    /**
     * Get the status of the provider.
     * 
     * @param Context : The context where the receiver is running
     * @param Provider: the Location Service provider to query 
     *                  e.g.,GPS_PROVIDER or NETWORK_PROVIDER
     * @return status of the provider - true means provider is enable, 
     *                  false means disable
     */
    public boolean getLocationProviderStatus(Context Context, String Provider) {
    	return((android.location.LocationManager) Context.getSystemService(Context.LOCATION_SERVICE))
    			.isProviderEnabled(Provider);
    }
    
    /**
     * A GUID (Machine ID) built from the device id, WiFi MAC address, Android id
     * and serial number of the machine, joined by "-".
     * 
     * @param Context: The context of application
     * @return String value. 
     */
    public String getMid(Context context){

        // A part that comes back null is appended as the text "null", so the id always has four
        // dash-separated fields.
        StringBuffer sb = new StringBuffer();
        sb.append(getDeviceId(context));
        sb.append("-");
        sb.append(getWifiMacAddress(context));
        sb.append("-");
        sb.append(getAndroidId(context));
        sb.append("-");
        sb.append(getSerialNumber());
        Log.d(TAG, "MID = " + sb.toString());
        return sb.toString();
    }

    /**
     * Getting the network type of the device.
     * 
     * @param Context: The context of application
     * @return String value.
     */
    public String getNetworkType(Context Context) {
        String result = "";
        switch (((TelephonyManager) Context
                .getSystemService(Context.TELEPHONY_SERVICE)).getNetworkType()) {
        // Types not listed here, including later ones such as LTE, fall to the default and report
        // "Unknown".
        case TelephonyManager.NETWORK_TYPE_GPRS:
            result = "GPRS";
            break;
        case TelephonyManager.NETWORK_TYPE_EDGE:
            result = "EDGE";
            break;
        case TelephonyManager.NETWORK_TYPE_UMTS:
            result = "UMTS";
            break;
        case TelephonyManager.NETWORK_TYPE_CDMA:
            result = "CDMA";
            break;
        case TelephonyManager.NETWORK_TYPE_EVDO_0:
            result = "EVDO_0";
            break;
        case TelephonyManager.NETWORK_TYPE_EVDO_A:
            result = "EVDO_A";
            break;
        case TelephonyManager.NETWORK_TYPE_1xRTT:
            result = "1xRTT";
            break;
        case TelephonyManager.NETWORK_TYPE_HSDPA:
            result = "HSDPA";
            break;
        case TelephonyManager.NETWORK_TYPE_HSUPA:
            result = "HSUPA";
            break;
        case TelephonyManager.NETWORK_TYPE_HSPA:
            result = "HSPA";
            break;
        default:
            result = "Unknown";
            break;
        }
        return result;
    }

    /**
     * Getting the operating system of the device.
     * 
     * @param none
     * @return String value.
     */
    public String getOS() {
        return Build.VERSION.CODENAME + "-" + Build.VERSION.RELEASE;
    }

    /**
     * Getting the Network Operator.
     * 
     * @param context
     * @return String value.
     */
    public String getOperator(final Context context) {
        try {
            final TelephonyManager manager = (TelephonyManager) context
                    .getSystemService(android.content.Context.TELEPHONY_SERVICE);
            if (manager == null)
                return null;
            final String operator = manager.getNetworkOperator();
            final String operatorName = manager.getNetworkOperatorName();
            // Returns null when both values are empty. Otherwise it builds the operator code
            // followed by "@" and the name when each is present: "12345" and "Net" give
            // "12345@Net", and a name alone gives "@Net".
            if (!(TextUtils.isEmpty(operator) && TextUtils.isEmpty(operatorName))) {
                final StringBuffer sb = new StringBuffer();
                if (!TextUtils.isEmpty(operator))
                    sb.append(operator);
                if (!TextUtils.isEmpty(operatorName)) {
                    sb.append("@");
                    sb.append(operatorName);
                }

                return sb.toString();
            } else
                return null;
        } catch (Throwable ex) {
            // Any exception is logged when ERROR logging is enabled for the tag, and it yields the
            // fixed text below, which differs from the null returned when there is no operator.
            if (Log.isLoggable(TAG, Log.ERROR))
                SentryLogcatAdapter.e(TAG, "Unable to get NetowrkOperator", ex);
        }
        return "Unknown NetowrkOperator";
    }

    /**
     * Getting the phone type of the device.
     * 
     * @param Context
     * @return String value.
     */
    public String getPhoneType(Context Context) {
        final TelephonyManager manager = (TelephonyManager) Context
                .getSystemService(android.content.Context.TELEPHONY_SERVICE);
        if (manager != null) {
            int phoneType = manager.getPhoneType();
            if (phoneType == 3)
                return "GSM & CDMA";
            else if (phoneType == TelephonyManager.PHONE_TYPE_CDMA)
                return "CDMA";
            else if (phoneType == TelephonyManager.PHONE_TYPE_GSM)
                return "GSM";
        }
        // Any other phone type value, or a missing telephony service, gives "None".
        return "None";
    }

    /**
     * Getting the ping database Size.
     * 
     * @param context
     * @return String value
     */
    public String getPingDatabaseSize(Context context) {
        // File.length returns 0 for a missing file, so this reads "0" until the database file
        // exists.
        return String.valueOf(context.getDatabasePath("Ping.db").length());
    }

    /**
     * Getting the Android device serial number.
     * 
     * @param none
     * @return String value
     */
    public String getSerialNumber() {

        try {
            // Reaches SystemProperties.get(key, default) by reflection. Its default argument makes
            // an absent property come back as the text "null", the same text returned when the
            // lookup fails.
            final Class<?> c = Class.forName("android.os.SystemProperties");
            Method get;
            try {
                get = c.getMethod("get", String.class, String.class);
                try {
                    return (String) get.invoke(c, "ro.serialno",
                            "null");
                } catch (IllegalArgumentException e) {
                    SentryLogcatAdapter.w(TAG, "invoke android.os.SystemProperties.get() failed!");
                } catch (IllegalAccessException e) {
                    SentryLogcatAdapter.w(TAG, "invoke android.os.SystemProperties.get() failed!");
                } catch (InvocationTargetException e) {
                    SentryLogcatAdapter.w(TAG, "invoke android.os.SystemProperties.get() failed!");
                }
            } catch (SecurityException e) {
            } catch (NoSuchMethodException e) {
            }
            // Reached after the method lookup throws, and also after a failed invoke above, so a
            // failed invoke logs two warnings.
            SentryLogcatAdapter.w(TAG, "not found Method: android.os.SystemProperties.get() !");
        } catch (ClassNotFoundException e) {
            SentryLogcatAdapter.w(TAG, "not found Class : android.os.SystemProperties !");
        }
        return "null";
    }

    /**
     * Getting size of the directory.
     * 
     * @param dir
     * @return long value of the directory size
     */
    public long getSizeOfDir(final File dir) {

        // Sums file lengths recursively. A plain file returns its own length, and a path whose
        // listFiles is null, being missing or unreadable, counts as 0.
        if (dir.isFile())
            return dir.length();
        long size = 0;
        final File[] files = dir.listFiles();
        if (files == null)
            return 0;
        for (int i = 0; i < files.length; i++) {

            if (files[i].isFile())
                size = size + files[i].length();
            else
                size = size + getSizeOfDir(files[i]);
        }
        return size;
    }
    
    /**
     * Getting the count of the pending pings.
     * 
     * @return int value
     */
    public synchronized int getTaskCount() {
        // Besides counting the queued rows, brings pingPending in line with the table so the next
        // drain neither returns early while rows remain nor queries an empty table.
        int result = 0;

        try {
            result = database.getCount();
        }
        catch (Exception e) {
            // On a database error this returns 0 and leaves pingPending as it was.
            e.printStackTrace();
            return result;
        }

        if (result > 0) {
            this.pingPending = true;
        } else {
            this.pingPending = false;
        }
        
        return result;
    }

    /**
     * Get the local timezone with name.
     * 
     * @param none
     * @return String value
     */
    public String getTimezone() {
        Calendar calendar = Calendar.getInstance();
        // The name is always rendered in US English whatever the device locale, and
        // getDisplayName(Locale) gives the long standard-time name, such as "Pacific Standard
        // Time".
        Locale locale = new Locale("en", "US");
        TimeZone tz = calendar.getTimeZone();
        return tz.getDisplayName(locale);
    }

    /**
     * Getting the version for ping.
     * 
     * @param Context
     * @return String value
     */
    public String getVersionString(final Context Context) {

        try {
            PackageInfo pi = Context.getPackageManager().getPackageInfo(
                    Context.getPackageName(),
                    PackageManager.GET_META_DATA);
            return formatVersion(pi.versionName);
        } catch (Throwable ex) {
            if (Log.isLoggable(TAG, Log.ERROR))
                SentryLogcatAdapter.e(TAG, "Unable to get version code string", ex);
        }
        return "Unknown Version";
    }

    /**
     * Getting the WiFi MAC address.
     * 
     * @param Context
     * @return String value
     */
    public String getWifiMacAddress(Context context) {
         return ((WifiManager) context.getSystemService(Context.WIFI_SERVICE))
                 .getConnectionInfo().getMacAddress();
    }

    /**
     * Initialize the Ping client and open its database.
     * 
     * @param Context
     */
    public synchronized void init(Context context) {
        try {
            Log.d(TAG, "Ping init...");

            // Keeps the application context rather than the caller's, so the static field does not
            // hold on to a short-lived component.
            context = context.getApplicationContext();
            appContext = context;

            // The database is opened once per process; later init calls only refresh appContext.
            if (database == null) {
                database = new TaskDbHelper(context);
                // Requests the writable database right away, so a failure surfaces here and is
                // logged as an init error.
                database.getWritableDatabase();
            }
        } catch (Exception e) {
            e.printStackTrace();
            SentryLogcatAdapter.e(TAG, "init error !");
        }
    }

    public void sendPingByBlocking() {
            // Runs the whole drain on the caller's thread, with up to 30 s of timeouts per row;
            // Android rejects network I/O on the main thread.
            sendPendingPings();
    }

    /**
     * Sends the pending pings on a background thread with HTTP Post.
     * Does nothing if no network is available.
     * 
     * @param Context
     */
    public void sendPingbyNonblocking(final Context Context) {

        // No thread is started without a network, so rows wait for a later call.
        if (!NetworkReachability.isNetworkAvailable(Context, true))
            return;

        // Each call starts a new low-priority thread running the shared pingTask. Overlapping
        // threads queue on lock, and later ones usually return early once pingPending has been
        // cleared.
        final Thread t = new Thread(pingTask);

        t.setPriority(Thread.MIN_PRIORITY);
        t.start();
    }

    private Runnable pingTask = new Runnable(){
        public void run() {
                sendPendingPings();
        }
    };
}
