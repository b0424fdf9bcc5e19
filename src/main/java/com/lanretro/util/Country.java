/*
 * Resolves the device's country code as a string and caches it in the static countryName field for
 * the country checks. getISOName tries three sources in turn and stores the first non-empty
 * answer: the SIM's country ISO, then the newest last-known location reverse-geocoded by the
 * platform Geocoder and then by an HTTP geocoding query, and finally the configured locale's
 * three-letter country. getCountryName, isInChina and isInJapan call getISOName only while the
 * field is still null, so a successful lookup runs once per process and a failed one is retried on
 * every call. Resolution blocks the caller while the geocoder and network calls run.
 */
package com.lanretro.util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.DateUtils;

import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.json.JSONArray;
import org.json.JSONObject;

public final class Country {

    private static final String LOG_TAG = "Country";

    /**
     * Pairs a resolved country code with the source that produced it. The getFrom methods fill the
     * fields directly and build a Result only for a non-empty code, so any Result they return has
     * a usable isoName.
     */
    public static class Result {

        String isoName;

        /**
         * Records which of the three sources answered.
         */
        Type type;

        public String getIsoName() {
            return isoName;
        }

        /**
         * Constants are listed in the same order in which getISOName tries the sources.
         */
        public enum Type {
            /**
             * if exists, Find the country by the SIM card
             */
            TELEPHONY_SIM,

            /**
             * if exists, Find the country by the last location
             */
            LOCATION,

            /**
             * if the device don't have telephony and location, use the device locale, this region set at the device setup and it is
             * configurable in the settings.
             */
            LOCALE;
        }
    }

    /**
     * Process-wide cache where null means "not resolved yet". It is written only in getISOName,
     * only with a non-empty code, and is never cleared.
     */
    private static String countryName;

    /**
     * Reverse-geocodes a location through the Google Maps geocoding web service over HTTPS. It
     * scans the results in order and returns the short_name of the first address component whose
     * types include "country". A network failure, non-200 status, unreadable body, JSON error or a
     * response without a country component is logged and yields null. The location must be
     * non-null, because the URL is built outside any try block.
     */
    public static String getCountryCode(Location location) {
        HttpClient httpClient = new DefaultHttpClient();
        // Connect and socket-read timeouts are both 30000 ms. A call can therefore wait up to
        // about 30 s to connect, and then up to 30 s between incoming reads.
        httpClient.getParams().setIntParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,
                                            30000);
        httpClient.getParams().setIntParameter(CoreConnectionPNames.SO_TIMEOUT,
                                            30000);

        // Coordinates are appended in Java's default double text form, so a tiny value such as
        // 0.0001 appears as 1.0E-4.
        String url = new StringBuilder("https://maps.googleapis.com/maps/api/geocode/json?latlng=")
                .append(location.getLatitude()).append(",").append(location.getLongitude())
                .append("&sensor=true").toString();
        SymLog.d(LOG_TAG, "url=" + url);
        HttpGet httpGet = new HttpGet(url);
        HttpResponse httpResponse = null;
        try {
            // The exception is swallowed here; httpResponse stays null, which sends control to the
            // error log below.
            httpResponse = httpClient.execute(httpGet);
        } catch (Exception e) {
            SymLog.e(LOG_TAG, "Exception httpClient: " + e.toString());
        }
        if (null == httpResponse) {
            SymLog.e(LOG_TAG, "httpResponse is null");
        } else {

            if (HttpStatus.SC_OK != httpResponse.getStatusLine().getStatusCode()) {
                SymLog.e(LOG_TAG,
                        "http response status invalid "
                                + httpResponse.getStatusLine().getStatusCode());
            } else {
                // debug code
                Header[] headers = httpResponse.getAllHeaders();
                for (Header header : headers) {
                    SymLog.d(LOG_TAG, "Response Header: " + header.getName() + "="
                            + header.getValue());
                }

                String responseString;
                try {
                    BasicResponseHandler handler = new BasicResponseHandler();
                    // BasicResponseHandler turns the body into a string and throws for a status of
                    // 300 or above. The 200 check above already excludes that, so the catch mainly
                    // handles I/O failures.
                    responseString = handler.handleResponse(httpResponse);
                } catch (Exception e) {
                    SymLog.e(LOG_TAG, "Exception handleResponse: " + e.toString());
                    return null;
                }

                SymLog.d(LOG_TAG, "Response Raw Data:\n" + responseString);

                // The country is the address component whose "types" contain "country";
                // its "short_name" is returned.
                try {
                    // A missing "results" or "address_components" key, or a value of the wrong
                    // type, throws. The catch below then abandons the whole scan and returns null,
                    // even if a later result holds a country.
                    JSONObject jo = new JSONObject(responseString);
                    JSONArray addressArray = jo.getJSONArray("results");
                    SymLog.d(LOG_TAG, "json results=" + addressArray.length());
                    for (int i = 0; i < addressArray.length(); i++) {
                        JSONArray addressComponent = addressArray.getJSONObject(i)
                                .getJSONArray("address_components");
                        SymLog.d(LOG_TAG, "json address_components=" + addressComponent.length());

                        for (int j = 0; j < addressComponent.length(); j++) {
                            // JSONObject keys come in no fixed order, so short_name and the
                            // country flag are collected into locals and judged only after every
                            // key of the component has been read.
                            Iterator<String> keys = addressComponent.getJSONObject(j).keys();
                            boolean isCountry = false;
                            String shortName = null;
                            while (keys.hasNext()) {
                                String key = keys.next();
                                if (true == key.equalsIgnoreCase("short_name")) {
                                    shortName = addressComponent.getJSONObject(j).getString(key);
                                } else if (true == key.equalsIgnoreCase("types")) {
                                    JSONArray types = addressComponent.getJSONObject(j)
                                            .getJSONArray(key);
                                    for (int k = 0; k < types.length(); k++) {
                                        if (true == types.getString(k).equalsIgnoreCase("country")) {
                                            isCountry = true;
                                            // This only leaves the types array. The outer key loop
                                            // continues, so short_name is still picked up if it
                                            // comes after "types".
                                            break;
                                        }
                                    }
                                }
                            }

                            if (true == isCountry) {
                                // If a country component has no short_name, shortName is still
                                // null here, and that null is returned without trying later
                                // components.
                                return shortName;
                            }
                        }
                    }
                } catch (Exception e) {
                    SymLog.e(LOG_TAG, "Exception json: " + e.toString());
                }
            } // end if HttpStatus
        } // end if httpResponse
        return null;
    }

    /**
     * Asks the platform Geocoder for at most one address and returns its country code. If the list
     * is empty, get(0) throws, and that or any other exception is logged and becomes null. Callers
     * treat null as "try another source".
     */
    public static String getCountryCodeFromGeocoder(Context context, Location location) {
        Geocoder geocoder = new Geocoder(context);
        String addressCountryCode = null;
        try {
            List<Address> addresses = geocoder.getFromLocation(location.getLatitude(),
                    location.getLongitude(), 1);
            Address addr = addresses.get(0);
            addressCountryCode = addr.getCountryCode();
            SymLog.d(LOG_TAG, "addressCountryCode=" + addressCountryCode);
        } catch (Exception e) {
            SymLog.e(LOG_TAG, "Exception getFromLocation: " + e.toString());
        }
        return addressCountryCode;
    }


    /**
     * Returns the cached country ISO name, resolving it first if it is not known yet.
     */
    public static String getCountryName(Context context) {
        // getISOName returns nothing and fills countryName as a side effect, which is why the
        // field is read again after the call.
        if (countryName == null) {
            getISOName(context);
        }
        return countryName;
    }

    /**
     * Picks the most recent last-known fix across all providers and converts it to a country code,
     * trying the Geocoder first and the HTTP lookup second. It returns null when there is no
     * location service, no provider list or no fix, or when neither lookup yields a non-empty
     * code. It also returns null when any single provider throws, which aborts the whole method
     * rather than skipping that provider.
     */
    public static Result getFromLastLocation(Context context) {
        LocationManager locationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        if (null == locationManager) {
            SymLog.e(LOG_TAG, "locationManager is null");
        } else {
            List<String> providers = locationManager.getAllProviders();
            if (null == providers) {
                SymLog.e(LOG_TAG, "providers is null");
            } else {
                SymLog.d(LOG_TAG, "providers count=" + providers.size());
                Location latestLastLocation = null;
                for (String provider : providers) {
                    SymLog.d(LOG_TAG, "provider=" + provider);
                    Location lastLocation = null;
                    // Without location permission this call throws SecurityException, which
                    // reaches the catch below and ends the method with null.
                    try {
                        lastLocation = locationManager.getLastKnownLocation(provider);
                        if (null == lastLocation) {
                            SymLog.d(LOG_TAG, "last location null from " + provider);
                            continue;
                        }
                    } catch (Exception e) {
                        SymLog.e(LOG_TAG, "Exception getFromLocation: " + e.toString());
                        return null;
                    }

                    SymLog.d(LOG_TAG,
                            "Latitude=" + lastLocation.getLatitude() + " Longitude="
                                    + lastLocation.getLongitude() + " Time="
                                    + DateUtils.formatDateTime(context,
                                            lastLocation.getTime(),
                                            DateUtils.FORMAT_SHOW_DATE
                                                    | DateUtils.FORMAT_SHOW_TIME
                                                    | DateUtils.FORMAT_SHOW_YEAR
                                                    | DateUtils.FORMAT_NUMERIC_DATE));

                    // The fix with the newest getTime() wins. On an exact tie a GPS fix replaces
                    // the current choice: "network" and "gps" both at time 1000 end with "gps" in
                    // either list order. Two tied non-GPS fixes keep the first one seen.
                    if (null == latestLastLocation) {
                        latestLastLocation = lastLocation;
                    } else if (lastLocation.getTime() > latestLastLocation.getTime()) {
                        latestLastLocation = lastLocation;
                    } else if ((lastLocation.getTime() == latestLastLocation.getTime())
                            && (true == provider.equals(LocationManager.GPS_PROVIDER))) {
                        latestLastLocation = lastLocation;
                    }
                } // end for

                if (latestLastLocation != null) {
                    SymLog.d(LOG_TAG, "latestLastLocation provider="
                            + latestLastLocation.getProvider());
                    String addressCountryCode = getCountryCodeFromGeocoder(context,
                                        latestLastLocation);
                    SymLog.d(LOG_TAG, "addressCountryCode1=" + addressCountryCode);
                    // A null or empty result from the Geocoder sends the same fix to the HTTP
                    // lookup.
                    if (true == TextUtils.isEmpty(addressCountryCode)) {
                        addressCountryCode = getCountryCode(latestLastLocation);
                        SymLog.d(LOG_TAG, "addressCountryCode2=" + addressCountryCode);
                    }
                    // If both lookups fail the method returns null, letting getISOName fall
                    // through to the locale.
                    if (false == TextUtils.isEmpty(addressCountryCode)) {
                        Result result = new Result();
                        result.isoName = addressCountryCode;
                        result.type = Result.Type.LOCATION;
                        return result;
                    }
                }
            } // end if providers
        } // end if locationManager
        return null;
    }

    /**
     * Uses the three-letter country of the configuration's locale. getISO3Country gives an empty
     * string for a locale without a country, which leads to null here.
     */
    public static Result getFromLocale(Context context) {
        String localeISO3Country = context.getResources().getConfiguration().locale.getISO3Country();
        SymLog.d(LOG_TAG, "localeISO3Country=" + localeISO3Country);
        if (false == TextUtils.isEmpty(localeISO3Country)) {
            Result result = new Result();
            result.isoName = localeISO3Country;
            result.type = Result.Type.LOCALE;
            return result;
        } // end if localeISO3Country
        return null;
    }

    /**
     * Returns the SIM's country ISO as a TELEPHONY_SIM result. It returns null when there is no
     * telephony service, when the SIM reports an empty or null country, or when the query throws.
     * The code keeps the case it was returned in; the country checks compare ignoring case.
     */
    public static Result getFromTelephony(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (null == telephonyManager) {
            SymLog.e(LOG_TAG, "telephonyManager is null");
        } else {
            try {
                // ISO country code of the SIM provider's country.
                String simCountryIso = telephonyManager.getSimCountryIso();
                SymLog.d(LOG_TAG, "SimCountryIso=" + simCountryIso);

                if (false == TextUtils.isEmpty(simCountryIso)) {
                    Result result = new Result();
                    result.isoName = simCountryIso;
                    result.type = Result.Type.TELEPHONY_SIM;
                    return result;
                } // end if simCountryIso
            } catch (Exception e) {
                SymLog.e(LOG_TAG, "Exception getSimCountryIso: " + e.toString());
            }
        } // end if telephonyManager
        return null;
    }

    /**
     * Stops at the first source that gives a non-null Result and caches its code. When all three
     * fail, countryName keeps its previous value, so callers that test it for null retry on their
     * next call.
     */
    public static void getISOName(Context context) {
        Result result = getFromTelephony(context);
        if (null == result) {
            result = getFromLastLocation(context);
            if (null == result) {
                result = getFromLocale(context);
            }
        }

        if (null != result) {
            SymLog.d(LOG_TAG, "isoName=" + result.isoName + " type=" + result.type);
            countryName = result.isoName;
        }

        SymLog.d(LOG_TAG, "result is null");
    }

    /**
     * Check if device is in China with location.
     */
    public static boolean isInChina(Context context) {
        // Resolves the cache lazily on first use. A failed resolution leaves countryName null, and
        // the method then answers false.
        if (countryName == null) {
            getISOName(context);
        }
        // Both forms are accepted because the cache can hold "cn" from a SIM or "CHN" from the
        // locale path.
        return countryName != null && (countryName.equalsIgnoreCase("CHN") || countryName.equalsIgnoreCase("CN"));
    }

    /**
     * Check if device is in Japan with location.
     */
    public static boolean isInJapan(Context context) {
        // Same lazy lookup and two-form match as isInChina, here against "JPN" and "JP".
        if (countryName == null) {
            getISOName(context);
        }
        return countryName != null && (countryName.equalsIgnoreCase("JPN") || countryName.equalsIgnoreCase("JP"));
    }

}
