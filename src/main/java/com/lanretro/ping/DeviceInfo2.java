/*
 * Holds one shared instance that reports device facts as strings: a code looked up from the
 * default locale, the OS codename and release, and the time zone's display name. The lookup table
 * is filled once by the static initializer and only read afterwards. No call order is needed,
 * since each getter reads the current device state on every call.
 */
package com.lanretro.ping;

import android.os.Build;

import java.util.Calendar;
import java.util.Hashtable;
import java.util.Locale;

enum DeviceInfo2 {

    INSTANCE;

    private static final String NULL_STRING = "null";
    /**
     * Tag, for purposes of logging.
     */
    static final String TAG = "PingManager";
    /**
     * Keys are either a full Locale.toString() form such as "en_GB", or a bare language such as
     * "en". The "default" entry is not a locale and is used only as the prefix of the fallback
     * result.
     */
    private static final Hashtable<String, String> LANG = new Hashtable<String, String>();

    static {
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
        LANG.put("uk", "22.01");
        LANG.put("zh", "04.02");
        LANG.put("zh_CN", "04.02");
        LANG.put("zh_HANS", "04.02");
        LANG.put("zh_HANS_CN", "04.02");
        LANG.put("zh_HANT", "04.01");
        LANG.put("zh_HANT_TW", "04.01");
        LANG.put("zh_TW", "04.01");
    }

    /**
     * @return the LCID for the phone
     */
    public String getLanguage() {
        // Looks up the full locale first, so a regional entry wins over its language: for en_GB
        // this returns "09.02" rather than the "09.01" stored under "en".
        String defaultLang = Locale.getDefault().getLanguage();
        String defaultLocaleLang = Locale.getDefault().toString();
        String strLcid = LANG.get(defaultLocaleLang);
        if (strLcid != null) {
            // look up by full locale (ex: en_US)
            return strLcid;
        }

        // Reached when the full locale has no entry. For pt_AO there is no "pt_AO" key, so the
        // "pt" entry "16.01" is returned.
        strLcid = LANG.get(defaultLang);
        if (strLcid != null) {
            // look up by language only (ex: en)
            return strLcid;
        }

        // default code with locale and language codes appended
        strLcid = LANG.get("default");
        // When neither key is found, the raw locale and language are appended to the default code.
        // For sw_KE this returns "00.03_sw_KE_sw", which keeps the unmatched locale visible in the
        // result.
        return strLcid + "_" + defaultLocaleLang + "_" + defaultLang;
    }

    /**
     * @return OS version running on the device
     */
    public String getOS() {
        String codeName = Build.VERSION.CODENAME;
        String version = Build.VERSION.RELEASE;
        // Joins the two values with a hyphen. On release builds CODENAME is "REL", so the result
        // has the form "REL-" followed by the release string.
        return codeName + "-" + version;
    }

    /**
     * @return Timezone
     */
    public String getTimezone() {
        Calendar calendar = Calendar.getInstance();
        // The display name is rendered in US English, so the text does not change with the device
        // language. getDisplayName(Locale) gives the long standard-time name, not the daylight
        // one.
        Locale locale = new Locale("en", "US");
        return calendar.getTimeZone().getDisplayName(locale);
    }
}
