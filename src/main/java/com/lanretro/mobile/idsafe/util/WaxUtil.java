/*
 * Static helpers for the waxjs classes: JSON conversion through one shared Gson instance, building
 * a failed-action JSON result, loading a script from app assets, and comparing URLs. The URL
 * helpers drop everything from the first '?' before parsing with java.net.URI, and getDomainUrl
 * and the DOMAIN_MATCH case of loginUrlMatches both reduce hosts through getBaseDomain. Failures
 * are logged and turned into empty, null or false results instead of being thrown.
 */
package com.lanretro.mobile.idsafe.util;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.lanretro.mobile.idsafe.waxjs.IdscActionResult;
import com.lanretro.mobile.idsafe.waxjs.IdscError;
import com.lanretro.mobile.idsafe.waxjs.IdscWaxInterface;

import io.sentry.android.core.SentryLogcatAdapter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

public class WaxUtil {

    /**
     * One Gson shared by both conversion methods; Gson instances are thread-safe, so concurrent
     * calls can share it.
     */
    private static Gson gson = new Gson();

    /**
     * Private constructor, since the class holds only static members.
     */
    private WaxUtil() {
    }

    /**
     * Reads lines in the default charset, trims each and joins them with no separator, so "a =
     * 1;\n  b = 2;" becomes "a = 1;b = 2;".
     */
    private static String readStreamAsString(InputStream in) throws IOException {
        BufferedReader br = new BufferedReader(new InputStreamReader(in));
        StringBuilder sb = new StringBuilder();
        String line;
        while ((line = br.readLine()) != null) {
            sb.append(line.trim());
        }
        br.close();
        return sb.toString();
    }

    /**
     * Serializes obj with Gson; null input or a serialization exception yields "".
     */
    public static String convertToJson(Object obj) {
        String jsonString = "";
        try {
            if (obj != null) {
                jsonString = gson.toJson(obj);
            }
        } catch (Exception e) {
            SentryLogcatAdapter.e("WaxUtil", "Exception while converting to json", e);
        }
        return jsonString;
    }

    /**
     * Parses JSON into an instance of objClass that callers must cast; null or blank text, or a
     * parse exception, yields null.
     */
    public static Object convertToObject(String jsonString, Class<?> objClass) {
        Object obj = null;
        try {
            if ((jsonString != null) && (!jsonString.trim().equals(""))) {
                obj = gson.fromJson(jsonString, objClass);
            }
        } catch (Exception e) {
            SentryLogcatAdapter.e("WaxUtil", "Exception while converting from json to object", e);
        }
        return obj;
    }

    public static boolean equal(Object a, Object b) {
        // Null-safe equality: two nulls are equal, a single null is not.
        return (a == b) || (a != null && a.equals(b));
    }
    
    /**
     * Builds a FAILED action result carrying the error code, message and token and returns it as
     * JSON, or "" if conversion fails.
     */
    public static String generateError(int errorCode, String message, String token) {
        String errorJsonString = "";
        try {
            IdscActionResult idscActionResult = new IdscActionResult();
            idscActionResult.setResultType("FAILED");
            idscActionResult.setIdscError(new IdscError(errorCode, message));
            idscActionResult.setToken(token);
            errorJsonString = WaxUtil.convertToJson(idscActionResult);
        } catch (Exception e) {
            errorJsonString = "";
        }
        return errorJsonString;
    }

    /**
     * Heuristic base domain: keeps the last two labels, or three when the top label has two
     * letters and the one before has at most two letters or is com, org, net, edu, gov or mil.
     * Hosts with fewer than two labels come back unchanged; null gives "".
     */
    public static String getBaseDomain(String fullHost) {
        String[] names;
        List<String> comp = new ArrayList<String>();

        if (fullHost == null) {
            return "";
        }

        /* Tests - will return the base domain
         * twitter.com -> twitter.com
         * blah.blah.twitter.com -> twitter.com
         * blah.blah.twitter.co.in -> twitter.co.in
         * blah.blah.twitter.net -> twitter.net
         * blah.in -> blah.in
         */

        names = fullHost.split("\\.");

        // Check if the last top level domain is a country code

        if (names.length < 2) {
            return fullHost;
        }

        if (names[names.length - 1].length() == 2) {
            boolean handled = false;
            comp.add(0, names[names.length - 1]);
            // Example: for "a.example.co.uk", "uk" has two letters and "co" two, giving
            // "example.co.uk"; for "a.example.com.au", "com" is in the list, giving
            // "example.com.au".
            if (names[names.length - 2].length() <= 2) {
                comp.add(0, names[names.length - 2]);
                if (names.length >= 3) comp.add(0, names[names.length - 3]);
                handled = true;
            } else if (names[names.length - 2].length() == 3) {
                String domain = names[names.length - 2];
                if (domain.equals("com") ||
                        domain.equals("org") ||
                        domain.equals("net") ||
                        domain.equals("edu") ||
                        domain.equals("gov") ||
                        domain.equals("mil")) {
                    comp.add(0, domain);
                    if (names.length >= 3) comp.add(0, names[names.length - 3]);
                    handled = true;
                }
            }
            if (!handled) {
                comp.add(0, names[names.length - 2]);
            }
        } else {
            comp.add(0, names[names.length - 1]);
            comp.add(0, names[names.length - 2]);
        }

        String baseDomain= "";
        // Joins the collected labels with dots in order, from the leftmost kept label to the top
        // label.
        for(int i=0; i<comp.size(); i++)
        {
            if(baseDomain.equals(""))
                baseDomain = comp.get(i);
            else
                baseDomain = baseDomain + "." + comp.get(i);
        }

        return baseDomain;
    }

    public static String getDomainUrl(String urlStr) {
        String domainUrl = null;
        try {
            int index = urlStr.indexOf("?");
            String effectiveUrlStr = urlStr;
            if (index >= 0) {
                effectiveUrlStr = urlStr.substring(0, index);
            }
            URI url = null;
            url = new URI(effectiveUrlStr);
            domainUrl = getBaseDomain(url.getHost());
        } catch (Exception e) {
            Log.d("WaxUtil", "Exception seen while extracting domain");
            return null;
        }
        return domainUrl;
    }
    
    /**
     * Loads an asset as one string via readStreamAsString; a missing or unreadable asset gives
     * null.
     */
    public static String getJavaScriptRaw(Context ctx, String jsFileName) {
        try {
            final InputStream fileInputStream = ctx.getAssets().open(jsFileName);
            return WaxUtil.readStreamAsString(fileInputStream);
        } catch (IOException e) {
            return null;
        }
    }
    
    /**
     * Compares two URLs with their query strings removed, by the chosen match type; both strings
     * are parsed first, so a malformed URL fails even for EXACT_MATCH.
     */
    public static boolean loginUrlMatches(String currUrlStr, String targetUrlStr, IdscWaxInterface.MatchType matchType) {
        try {
            int index = currUrlStr.indexOf("?");
            String effectiveCurrUrlStr = currUrlStr;
            if (index >= 0) {
                effectiveCurrUrlStr = currUrlStr.substring(0, index);
            }

            index = targetUrlStr.indexOf("?");
            String effectiveTargetUrlStr = targetUrlStr;
            if (index >= 0) {
                effectiveTargetUrlStr = targetUrlStr.substring(0, index);
            }
            URI currUrl = new URI(effectiveCurrUrlStr);
            URI targetUrl = new URI(effectiveTargetUrlStr);

            switch (matchType) {
                case EXACT_MATCH:
                    return equal(effectiveCurrUrlStr, effectiveTargetUrlStr);
                // No break: once paths match, control falls into HOSTNAME_MATCH, so this mode
                // requires both path and host to be equal.
                case HOSTNAME_AND_PATH_MATCH:
                    if (!equal(currUrl.getPath(), targetUrl.getPath())) {
                        return false;
                    }
                case HOSTNAME_MATCH:
                    if (!equal(currUrl.getHost(), targetUrl.getHost())) {
                        return false;
                    }
                   return true;
                case DOMAIN_MATCH:
                    if (!(equal(getBaseDomain(currUrl.getHost()), getBaseDomain(targetUrl.getHost())))) {
                        return false;
                    }
                   return true;
                // Any other match type counts as a match; a null matchType throws in the switch
                // and the catch returns false.
                default:
                    return true;
            }
        } catch(Exception e) {
            // Null or malformed inputs are logged together with both URLs and reported as no
            // match.
            SentryLogcatAdapter.e("WaxUtil","Exception while matching URLs (" + currUrlStr + "), (" + targetUrlStr + ")", e);
            return false;
        }
    }
}
