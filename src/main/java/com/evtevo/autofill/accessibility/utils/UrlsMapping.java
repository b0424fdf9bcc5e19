package com.evtevo.autofill.accessibility.utils;

import android.text.TextUtils;

import java.net.URI;

public class UrlsMapping {

    public static String getHost(String url) {

        // Null or empty input is returned as it is.
        if(TextUtils.isEmpty(url))
            return url;

        String returnValue = url;
        String domain2 = url;
        if (!(url.indexOf("http") == 0)) {
            domain2 = "http://" + url;
        }

        //Removing query and fragment if present
        url = domain2.replaceAll("[\\?#].+", "");

        //remove all non-printable and non-ASCII characters
        url = url.replaceAll("[^\\x20-\\x7e]", "");

        try {
            URI uri = URI.create(url);
            returnValue = uri.getHost();
            if (!TextUtils.isEmpty(returnValue)) {
                if (returnValue.startsWith("m.")) { //mobile websites
                    returnValue = returnValue.substring(2, returnValue.length());
                }
                if (returnValue.startsWith("www.")) {
                    returnValue = returnValue.substring(4, returnValue.length());
                }
            } else {
                // With no host, the cleaned string is returned.
                returnValue = url;
            }
        } catch (IllegalArgumentException iae) {
            // If parsing fails, the input is returned with the scheme added but without the
            // cleaning.
            returnValue = domain2;
        }
        return returnValue;
    }

}
