package com.lanretro.util;

import android.util.Log;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class EmailUtils {
    /**
     * Static helpers only; not instantiable.
     */
    private EmailUtils() {}

    private static boolean isValidLocalPart(String localPart) {
        if (localPart == null || localPart.length() == 0 || localPart.startsWith(".")
                || localPart.endsWith(".") || localPart.contains("..")) {
            return false;
        }
        // Inside the brackets, "+-/" is a range from '+' to '/', which also admits ',' and '-'.
        if (localPart.matches("[a-zA-Z0-9!#$%&'*+-/=?^_`{|}~]+")) {
            return true;
        }
        return false;
    }

    private static boolean isValidDomain(String domain) {
        if (domain == null || domain.length() == 0 || domain.startsWith(".") || domain.endsWith(".")
                || domain.contains("..")) {
            return false;
        }
        // The regex accepts either dotted digits, a bracketed hex/colon literal, or letters,
        // digits, dots and hyphens. The earlier checks have already rejected leading, trailing and
        // doubled dots.
        String domainRegEx = "((([0-9]{1,3})\\.){3})|(\\[[a-fA-F0-9:]+\\])|(([a-zA-Z0-9.-])+)";
        if (domain.matches(domainRegEx)) {
            return true;
        }
        return false;
    }

    /**
     * Validate an email address.
     *
     * @param email Email address to validate.
     * @return True if the syntax is valid. False otherwise.
     */
    public static boolean validateAddress(String email) {
        return validateAddress(email, false);
    }

    /**
     * Validates the syntax of an email address.
     *
     * @param email    Email address to validate
     * @param checkDns Whether to check the DNS entry for the domain as well
     * @return {@code true} if email address is syntactically valid
     */
    public static boolean validateAddress(String email, boolean checkDns) {

        if (email == null) {
            return false;
        }

        // The last '@' splits the address, so any earlier '@' becomes part of the local part and
        // then fails its character check.
        int index = email.lastIndexOf("@");
        if (index == -1) {
            return false;
        }

        String localPart = email.substring(0, index);
        if (!isValidLocalPart(localPart)) {
            return false;
        }

        String domain = email.substring(index + 1, email.length());
        if (!isValidDomain(domain)) {
            return false;
        }

        if (checkDns) {
            try {
                // This blocks on DNS resolution. Only an unknown host counts as invalid.
                InetAddress.getByName(domain);
            } catch (UnknownHostException ex) {
                Log.i("EmailUtils", "UnknownHostException in validating email domain: " + domain,
                        ex);
                return false;
            }
        }

        return true;
    }
}
