/*
 * Collects device and app facts as strings for ping payloads through the single INSTANCE constant.
 * The static LANG table turns the default locale into a short code. It tries the full locale
 * string first, then the bare language, and otherwise falls back to the "default" entry with the
 * raw locale appended. Other methods read the OS release, the mobile network operator, the time
 * zone name in US English, and byte sizes of a directory tree or a database file. Apart from the
 * fixed table, no state is kept between calls.
 */
package com.lanretro.mobile.safebrowser.ping;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import io.sentry.android.core.SentryLogcatAdapter;

import java.io.File;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Locale;

enum PingDataProvider {
	INSTANCE;

    /**
     * Log tag also checked by Log.isLoggable before getOperator reports an error to Sentry.
     */
    static final String TAG = "PingManager";

    /**
     * Keys are matched against Locale.toString() and Locale.getLanguage() of the default locale,
     * and values are the codes getLanguage returns. Several keys share a code, such as "de" and
     * "de_DE", or "hr" and "sr".
     */
    private static final Hashtable<String, String> LANG = new Hashtable<>();
    static {
        // Prefix for the fallback result of getLanguage when neither lookup matches; it is never
        // returned on its own.
        LANG.put("default", "00.03");

        LANG.put("ar", "01.01");
        LANG.put("cs", "05.01");
        LANG.put("da", "06.01");
        LANG.put("de", "07.01");
        LANG.put("de_AT", "07.03");
        LANG.put("de_CH", "07.02");
        LANG.put("de_DE", "07.01");
        LANG.put("de_LI", "07.05");
        LANG.put("de_LU", "07.04");
        LANG.put("el", "08.01");
        LANG.put("en", "09.01");
        LANG.put("en_AU", "09.03");
        LANG.put("en_BE", "09.0a");
        LANG.put("en_CA", "09.04");
        LANG.put("en_GB", "09.02");
        LANG.put("en_IE", "09.06");
        LANG.put("en_IN", "09.10");
        LANG.put("en_JM", "09.08");
        LANG.put("en_NZ", "09.05");
        LANG.put("en_PH", "09.0d");
        LANG.put("en_SG", "09.12");
        LANG.put("en_TT", "09.0b");
        LANG.put("en_US", "09.01");
        LANG.put("en_US_POSIX", "09.01");
        LANG.put("en_ZA", "09.07");
        LANG.put("en_ZW", "09.0c");
        LANG.put("es", "0a.01");
        LANG.put("es_ES", "0a.01");
        LANG.put("es_US", "0a.15");
        LANG.put("fi", "0b.01");
        LANG.put("fr", "0c.01");
        LANG.put("fr_BE", "0c.02");
        LANG.put("fr_CA", "0c.03");
        LANG.put("fr_CH", "0c.04");
        LANG.put("fr_FR", "0c.01");
        LANG.put("fr_LU", "0c.05");
        LANG.put("fr_MC", "0c.06");
        LANG.put("iw", "0d.01");
        LANG.put("hr", "1a.01");
        LANG.put("hu", "0e.01");
        LANG.put("in", "21.01");
        LANG.put("it", "10.01");
        LANG.put("it_CH", "10.02");
        LANG.put("it_IT", "10.01");
        LANG.put("ja", "11.01");
        LANG.put("ja_JP", "11.01");
        LANG.put("ko", "12.01");
        LANG.put("ko_KR", "12.01");
        LANG.put("nb", "14.01");
        LANG.put("nb_NO", "14.01");
        LANG.put("nl", "13.01");
        LANG.put("nl_BE", "13.02");
        LANG.put("nl_NL", "13.01");
        LANG.put("pl", "15.01");
        LANG.put("pl_PL", "15.01");
        LANG.put("pt", "16.01");
        LANG.put("pt_BR", "16.01");
        LANG.put("pt_PT", "16.02");
        LANG.put("ro", "18.01");
        LANG.put("ru", "19.01");
        LANG.put("ru_RU", "19.01");
        LANG.put("sk", "1b.01");
        LANG.put("sr", "1a.01");
        LANG.put("sv", "1d.01");
        LANG.put("sv_SE", "1d.01");
        LANG.put("th", "1e.01");
        LANG.put("tr", "1f.01");
        LANG.put("tr_TR", "1f.01");
        LANG.put("uk", "22.01"); // Ukrainian
        LANG.put("zh", "04.02");
        LANG.put("zh_CN", "04.02");
        LANG.put("zh_HANS", "04.02");
        LANG.put("zh_HANS_CN", "04.02");
        LANG.put("zh_HANT", "04.01");
        LANG.put("zh_HANT_TW", "04.01");
        LANG.put("zh_TW", "04.01");
    }

	
    /**
     * Example: default locale de_AT matches its own entry and returns "07.03". Locale de_BE has no
     * entry, so the language "de" gives "07.01". Locale sw_KE matches neither and yields
     * "00.03_sw_KE_sw". The order matters, because checking the language first would turn de_AT
     * into "07.01".
     */
    public String getLanguage() {
        String language = Locale.getDefault().getLanguage();
        String fullLocale = Locale.getDefault().toString();
        String langCode = LANG.get(fullLocale);
        if (langCode != null) {
            // recognized full locale
            return langCode;
        }
        langCode = LANG.get(language);
        if (langCode != null) {
            // recognized language
            return langCode;
        }
        return LANG.get("default") + "_" + fullLocale + "_" + language;
    }
	
	/**
	 * Joins build codename and release with a hyphen, for example "REL-13" on a release build,
	 * where CODENAME is "REL".
	 */
	public String getOS(){
        StringBuilder buf = new StringBuilder();
        buf.append(Build.VERSION.CODENAME).append("-").append(Build.VERSION.RELEASE);
        return buf.toString();
    }

	private static final String NULL_STRING = "null";

    String getOperator(Context context) {
        try {
            TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telMgr == null) {
                return null;
            }

            String networkOperatorString = telMgr.getNetworkOperator();
            String networkOperatorName = telMgr.getNetworkOperatorName();
            // Both empty means there is nothing to report, so callers get null rather than an
            // empty string.
            if (TextUtils.isEmpty(networkOperatorString) && TextUtils.isEmpty(networkOperatorName)) {
                return null;
            }

            StringBuffer networkOperator = new StringBuffer();
            if (!TextUtils.isEmpty(networkOperatorString)) {
                networkOperator.append(networkOperatorString);
            }
            if (!TextUtils.isEmpty(networkOperatorName)) {
                networkOperator.append("@").append(networkOperatorName);
            }

            return networkOperator.toString();
        } catch (Throwable t) {
            if (Log.isLoggable(TAG, Log.ERROR)) {
                SentryLogcatAdapter.e(TAG, "Unable to get NetowrkOperator", t);
            }
            return "Unknown NetowrkOperator";
        }
    }
    
    /**
     * Long display name of the default time zone, always rendered in US English so the value does
     * not change with the device language.
     */
    public String getTimezone() {
		return Calendar.getInstance().getTimeZone().getDisplayName(new Locale("en", "US"));
	}
	
    /**
     * 获取dir大小
     * @param dir
     * @return
     */
    long getSizeOfDir(File dir) {
        // A plain file contributes its own length, so the method also works when called directly
        // on a file.
        if (dir.isFile()) {
            return dir.length();
        }
        long total = 0L;
        // listFiles returns null when dir is not a directory or cannot be read, so such an entry
        // adds 0. Subdirectories are summed recursively, in bytes of file length.
        File[] list = dir.listFiles();
        if (list != null) {
            for (File f : list) {
                total += f.isFile() ? f.length() : getSizeOfDir(f);
            }
        }
        return total;
    }
    /**
     * Byte length of the named file under the app's database directory, as a decimal string.
     * File.length gives 0 for a missing file, so the result is then "0".
     */
    String getPingDatabaseSize(Context context, String string) {
		return String.valueOf((context.getDatabasePath(string)).length());
	}
}
