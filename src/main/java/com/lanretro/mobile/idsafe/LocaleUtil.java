/*
 * Maps the device's default locale to language and country codes for outgoing URLs and for a
 * credit-card API. Every method reads Locale.getDefault() on each call, so results follow a locale
 * change with no caching. Three sets filled once in the static block decide what passes.
 * validCountryCodes backs getCountryCode, and preferredCountries and supportedLanguages back the
 * two private helpers, which fall back to "US" and "en" when the device value is not listed.
 * getLocaleSpecificURL and getResetPasswordRecommendationLearnMoreURL then insert those codes into
 * format strings.
 */
package com.lanretro.mobile.idsafe;

import androidx.annotation.NonNull;

import com.lanretro.symlog.SymLog;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class LocaleUtil {

    /**
     * Fallback country for both getCountryCode and getSupportedCountryCode, so a locale with an
     * unlisted or absent country is treated as US.
     */
    private static final String COUNTRY_CODE_US = "US";

    private static final String LANGUAGE_CODE_EN = "en";

    /**
     * "ja" only seeds supportedLanguages. "spa" and "nob" are three-letter codes compared against
     * getISO3Language, and "mx" is compared case-insensitively with the two-letter country code.
     */
    private static final String LANGUAGE_CODE_JA = "ja";
    private static final String COUNTRY_CODE_MEX = "_mex";
    private static final String LANGUAGE_CODE_SPA = "spa";
    private static final String COUNTRY_CODE_MX = "mx";
    private static final String LANGUAGE_CODE_NOB = "nob";
    private static final String LANGUAGE_CODE_NOR = "nor";
    private static final String LOCALE_UTIL_TAG = "LocaleUtil";

    /**
     * The capacities 240, 1 and 1 are only initial sizing hints; supportedLanguages ends up with
     * 11 entries and the sets grow as needed. No shown code changes any of the three sets after
     * class initialization, so the lookups only read them.
     */
    private static final Set<String> validCountryCodes = new HashSet<>(240);
    private static final Set<String> preferredCountries = new HashSet<>(1);
    private static final Set<String> supportedLanguages = new HashSet<>(1);

    static {
        // Entries are upper-case two-letter codes, matching the case Locale.getCountry returns,
        // because contains is an exact, case-sensitive match.
        validCountryCodes.add("AX");
        validCountryCodes.add("AL");
        validCountryCodes.add("DZ");
        validCountryCodes.add("AS");
        validCountryCodes.add("AD");
        validCountryCodes.add("AO");
        validCountryCodes.add("AI");
        validCountryCodes.add("AQ");
        validCountryCodes.add("AG");
        validCountryCodes.add("AR");
        validCountryCodes.add("AM");
        validCountryCodes.add("AW");
        validCountryCodes.add("AU");
        validCountryCodes.add("AT");
        validCountryCodes.add("AZ");
        validCountryCodes.add("BS");
        validCountryCodes.add("BH");
        validCountryCodes.add("BD");
        validCountryCodes.add("BB");
        validCountryCodes.add("BY");
        validCountryCodes.add("BE");
        validCountryCodes.add("BZ");
        validCountryCodes.add("BJ");
        validCountryCodes.add("BM");
        validCountryCodes.add("BT");
        validCountryCodes.add("BO");
        validCountryCodes.add("BA");
        validCountryCodes.add("BW");
        validCountryCodes.add("BV");
        validCountryCodes.add("BR");
        validCountryCodes.add("IO");
        validCountryCodes.add("BN");
        validCountryCodes.add("BG");
        validCountryCodes.add("BF");
        validCountryCodes.add("BI");
        validCountryCodes.add("KH");
        validCountryCodes.add("CM");
        validCountryCodes.add("CA");
        validCountryCodes.add("CV");
        validCountryCodes.add("KY");
        validCountryCodes.add("CF");
        validCountryCodes.add("TD");
        validCountryCodes.add("CL");
        validCountryCodes.add("CN");
        validCountryCodes.add("CX");
        validCountryCodes.add("CC");
        validCountryCodes.add("CO");
        validCountryCodes.add("KM");
        validCountryCodes.add("CG");
        validCountryCodes.add("CD");
        validCountryCodes.add("CK");
        validCountryCodes.add("CR");
        validCountryCodes.add("CI");
        validCountryCodes.add("HR");
        validCountryCodes.add("CY");
        validCountryCodes.add("CZ");
        validCountryCodes.add("DK");
        validCountryCodes.add("DJ");
        validCountryCodes.add("DM");
        validCountryCodes.add("DO");
        validCountryCodes.add("EC");
        validCountryCodes.add("EG");
        validCountryCodes.add("SV");
        validCountryCodes.add("GQ");
        validCountryCodes.add("ER");
        validCountryCodes.add("EE");
        validCountryCodes.add("ET");
        validCountryCodes.add("FK");
        validCountryCodes.add("FO");
        validCountryCodes.add("FJ");
        validCountryCodes.add("FI");
        validCountryCodes.add("FR");
        validCountryCodes.add("GF");
        validCountryCodes.add("PF");
        validCountryCodes.add("TF");
        validCountryCodes.add("GA");
        validCountryCodes.add("GM");
        validCountryCodes.add("GE");
        validCountryCodes.add("DE");
        validCountryCodes.add("GH");
        validCountryCodes.add("GI");
        validCountryCodes.add("GR");
        validCountryCodes.add("GL");
        validCountryCodes.add("GD");
        validCountryCodes.add("GP");
        validCountryCodes.add("GU");
        validCountryCodes.add("GT");
        validCountryCodes.add("GG");
        validCountryCodes.add("GN");
        validCountryCodes.add("GW");
        validCountryCodes.add("GY");
        validCountryCodes.add("HT");
        validCountryCodes.add("HM");
        validCountryCodes.add("VA");
        validCountryCodes.add("HN");
        validCountryCodes.add("HK");
        validCountryCodes.add("HU");
        validCountryCodes.add("IS");
        validCountryCodes.add("IN");
        validCountryCodes.add("ID");
        validCountryCodes.add("IE");
        validCountryCodes.add("IM");
        validCountryCodes.add("IL");
        validCountryCodes.add("IT");
        validCountryCodes.add("JM");
        validCountryCodes.add("JP");
        validCountryCodes.add("JE");
        validCountryCodes.add("JO");
        validCountryCodes.add("KZ");
        validCountryCodes.add("KE");
        validCountryCodes.add("KI");
        validCountryCodes.add("KR");
        validCountryCodes.add("KW");
        validCountryCodes.add("KG");
        validCountryCodes.add("LA");
        validCountryCodes.add("LV");
        validCountryCodes.add("LB");
        validCountryCodes.add("LS");
        validCountryCodes.add("LR");
        validCountryCodes.add("LY");
        validCountryCodes.add("LI");
        validCountryCodes.add("LT");
        validCountryCodes.add("LU");
        validCountryCodes.add("MO");
        validCountryCodes.add("MK");
        validCountryCodes.add("MG");
        validCountryCodes.add("MW");
        validCountryCodes.add("MY");
        validCountryCodes.add("MV");
        validCountryCodes.add("ML");
        validCountryCodes.add("MT");
        validCountryCodes.add("MH");
        validCountryCodes.add("MQ");
        validCountryCodes.add("MR");
        validCountryCodes.add("MU");
        validCountryCodes.add("YT");
        validCountryCodes.add("MX");
        validCountryCodes.add("FM");
        validCountryCodes.add("MD");
        validCountryCodes.add("MC");
        validCountryCodes.add("MN");
        validCountryCodes.add("ME");
        validCountryCodes.add("MS");
        validCountryCodes.add("MA");
        validCountryCodes.add("MZ");
        validCountryCodes.add("MM");
        validCountryCodes.add("NA");
        validCountryCodes.add("NR");
        validCountryCodes.add("NP");
        validCountryCodes.add("NL");
        validCountryCodes.add("AN");
        validCountryCodes.add("NC");
        validCountryCodes.add("NZ");
        validCountryCodes.add("NI");
        validCountryCodes.add("NE");
        validCountryCodes.add("NG");
        validCountryCodes.add("NU");
        validCountryCodes.add("NF");
        validCountryCodes.add("MP");
        validCountryCodes.add("NO");
        validCountryCodes.add("OM");
        validCountryCodes.add("PK");
        validCountryCodes.add("PW");
        validCountryCodes.add("PS");
        validCountryCodes.add("PA");
        validCountryCodes.add("PG");
        validCountryCodes.add("PY");
        validCountryCodes.add("PE");
        validCountryCodes.add("PH");
        validCountryCodes.add("PN");
        validCountryCodes.add("PL");
        validCountryCodes.add("PT");
        validCountryCodes.add("PR");
        validCountryCodes.add("QA");
        validCountryCodes.add("RE");
        validCountryCodes.add("RO");
        validCountryCodes.add("RU");
        validCountryCodes.add("RW");
        validCountryCodes.add("BL");
        validCountryCodes.add("SH");
        validCountryCodes.add("KN");
        validCountryCodes.add("LC");
        validCountryCodes.add("MF");
        validCountryCodes.add("PM");
        validCountryCodes.add("VC");
        validCountryCodes.add("WS");
        validCountryCodes.add("SM");
        validCountryCodes.add("ST");
        validCountryCodes.add("SA");
        validCountryCodes.add("SN");
        validCountryCodes.add("CS");
        validCountryCodes.add("SC");
        validCountryCodes.add("SL");
        validCountryCodes.add("SG");
        validCountryCodes.add("SK");
        validCountryCodes.add("SI");
        validCountryCodes.add("SB");
        validCountryCodes.add("SO");
        validCountryCodes.add("ZA");
        validCountryCodes.add("GS");
        validCountryCodes.add("ES");
        validCountryCodes.add("LK");
        validCountryCodes.add("SR");
        validCountryCodes.add("SJ");
        validCountryCodes.add("SZ");
        validCountryCodes.add("SE");
        validCountryCodes.add("CH");
        validCountryCodes.add("TW");
        validCountryCodes.add("TJ");
        validCountryCodes.add("TZ");
        validCountryCodes.add("TH");
        validCountryCodes.add("TL");
        validCountryCodes.add("TG");
        validCountryCodes.add("TK");
        validCountryCodes.add("TO");
        validCountryCodes.add("TT");
        validCountryCodes.add("TN");
        validCountryCodes.add("TR");
        validCountryCodes.add("TM");
        validCountryCodes.add("TC");
        validCountryCodes.add("TV");
        validCountryCodes.add("UG");
        validCountryCodes.add("UA");
        validCountryCodes.add("AE");
        validCountryCodes.add("GB");
        validCountryCodes.add("US");
        validCountryCodes.add("UM");
        validCountryCodes.add("UY");
        validCountryCodes.add("UZ");
        validCountryCodes.add("VU");
        validCountryCodes.add("VE");
        validCountryCodes.add("VN");
        validCountryCodes.add("VG");
        validCountryCodes.add("VI");
        validCountryCodes.add("WF");
        validCountryCodes.add("EH");
        validCountryCodes.add("YE");
        validCountryCodes.add("ZM");
        validCountryCodes.add("ZW");


        // Countries whose own code is used in localized URLs
        preferredCountries.add("JP");

        // Languages whose own code is used in localized URLs; others fall back to "en"
        supportedLanguages.add(new Locale(LANGUAGE_CODE_JA).getLanguage());
        // Building each code through new Locale(...).getLanguage() stores it in the same
        // normalized form that Locale.getDefault().getLanguage() yields, so the later contains
        // check compares like with like.
        supportedLanguages.add(new Locale("fr").getLanguage());
        supportedLanguages.add(new Locale("de").getLanguage());
        supportedLanguages.add(new Locale("nl").getLanguage());
        supportedLanguages.add(new Locale("es").getLanguage());
        supportedLanguages.add(new Locale("pt").getLanguage());
        supportedLanguages.add(new Locale("it").getLanguage());
        supportedLanguages.add(new Locale("sv").getLanguage());
        supportedLanguages.add(new Locale("pl").getLanguage());
        supportedLanguages.add(new Locale("da").getLanguage());
        supportedLanguages.add(new Locale("zh").getLanguage());
    }

    /**
     * Returns a supported country code to use as a fallback.
     *
     * @return a supported country code to use as a fallback.
     */
    @NonNull
    private static String getSupportedCountryCode() {
        // Only countries in preferredCountries keep their own code; every other one, even if it is
        // in validCountryCodes, becomes "US". For example, ja_JP gives "JP" and fr_FR gives "US".
        // The local named languageCode actually holds a country code.
        String languageCode;
        String countryCode;
        Locale localeInfo;

        localeInfo = Locale.getDefault();
        countryCode = localeInfo.getCountry();

        // for Japanese country code
        if (preferredCountries.contains(countryCode)) {
            languageCode = countryCode;
        } else {
            languageCode = COUNTRY_CODE_US;
        }

        return languageCode;
    }

    /**
     * Returns a supported language to use as a fallback.
     *
     * @return a supported language to use as a fallback.
     */
    @NonNull
    private static String getSupportedLanguageCode() {
        // Compares the device's two-letter language with supportedLanguages. For example, de_AT
        // gives "de" and ko_KR falls back to "en". The local named countryCode actually holds a
        // language code.
        String languageCode;
        String countryCode;
        Locale localeInfo;

        localeInfo = Locale.getDefault();
        countryCode = localeInfo.getLanguage();

        if (supportedLanguages.contains(countryCode)) {
            languageCode = countryCode;
        } else {
            languageCode = LANGUAGE_CODE_EN;
        }

        return languageCode;
    }

    /**
     * To get compatible language for Credit Card API
     * @return ISO 639 three-letter language code, or a variant of it for a few locales
     */
    public static String getCCUnderstandableLanguageCode()
    {
      // getISO3Language yields a three-letter code, for example "spa" for Spanish and "nob" for
      // Norwegian Bokmål. Java throws MissingResourceException here when the locale has no
      // three-letter form.
      String languageCode = Locale.getDefault().getISO3Language();
      // This country code has already been filtered through validCountryCodes, so an unlisted
      // country arrives as "US" and can never match "mx".
      String countryCode = getCountryCode();
      /*
       * A few languages need the country code folded into the language code.
       */
      if (languageCode.equalsIgnoreCase(LANGUAGE_CODE_SPA) && countryCode.equalsIgnoreCase(COUNTRY_CODE_MX))
      {
        // For example, es_MX gives "spa" with country "MX", so the result is "spa_mex"; es_ES
        // stays "spa".
        languageCode = languageCode + COUNTRY_CODE_MEX; // This parameter "_mex" needs to be appended to Spanish for Mexico.
      }
      else if (languageCode.equalsIgnoreCase(LANGUAGE_CODE_NOB))
      {
        // For example, nb_NO reports "nob", which is sent as "nor"; no other language is renamed.
        languageCode = LANGUAGE_CODE_NOR; // This is for compatibility with Credit card API.
      }

      // Logs the final code under LOCALE_UTIL_TAG before returning it, after both adjustments have
      // been applied.
      SymLog.d(LOCALE_UTIL_TAG, "getLanguageCode = " + languageCode);
      return languageCode;

    }

    /**
     * Method to get supported Country code
     * @return 2 Character country Code
     */
    public static String getCountryCode()
    {
      Locale localeInfo = Locale.getDefault();
      String countryCode;

      // getCountry is called twice but reads the same default locale. en_GB returns "GB", and a
      // plain "en" locale with no country, or any code missing from the set, returns "US".
      if (validCountryCodes.contains(localeInfo.getCountry()))
      {
        countryCode = localeInfo.getCountry();
      } else {
        countryCode = COUNTRY_CODE_US;
      }
      SymLog.d(LOCALE_UTIL_TAG, "getCountryCode = " + countryCode);
      return countryCode;
    }

    /**
     * Method to get locale specific url
     * @param baseUrl format string taking language, country, language and country
     * @return service url string
     */
    @NonNull
    public static String getLocaleSpecificURL(String baseUrl) {
      // baseUrl is expected to hold up to four %s, consumed as language, country, language,
      // country. String.format ignores surplus arguments but throws MissingFormatArgumentException
      // if the pattern asks for a fifth.
      String languageCode = getSupportedLanguageCode();
      // The supported country can only be "JP" or "US", and neither contains the letter I, so
      // lowercasing with the default locale always gives plain "jp" or "us", even under Turkish
      // casing rules.
      String countryCode = getSupportedCountryCode().toLowerCase();
      return String.format(baseUrl, languageCode, countryCode, languageCode, countryCode);
    }

    /**
     * Method to get locale specific 'Learn More' url for Reset password recommendation screen.
     * @return service url string
     */
    @NonNull
    public static String getResetPasswordRecommendationLearnMoreURL(){
      // Same code choice as getLocaleSpecificURL, but the help link has exactly two %s. For
      // example, fr_FR gives "fr" and "us", and ja_JP gives "ja" and "jp". Any partner parameters
      // are appended before formatting.
      String languageCode = getSupportedLanguageCode();
      String countryCode = getSupportedCountryCode().toLowerCase();
      return String.format(Constants.getResetPasswordRecommendationKbUrl(), languageCode, countryCode);
    }

}
