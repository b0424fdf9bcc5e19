package com.lanretro.rest.client;

/**
 * Cookie parsed from a Set-Cookie header, keeping only path, domain, expires and version.
 */
public class NewCookie extends com.lanretro.idsc.rest.client.Cookie {

    /**
     * Create a new instance.
     *
     * @param name the name of the cookie
     * @param value the value of the cookie
     */
    public NewCookie(String name,
                     String value) {
        super(name, value);
    }

    /**
     * Create a new instance.
     *
     * @param name the name of the cookie
     * @param value the value of the cookie
     * @param path the value of the path for the cookie
     * @param domain the domain of the cookie
     */
    public NewCookie(String name,
                     String value,
                     String path,
                     String domain) {
        super(name, value, path, domain);
    }

    /**
     * Create a new instance.
     *
     * @param name the name of the cookie
     * @param value the value of the cookie
     * @param path the value of the path for the cookie
     * @param domain the domain of the cookie
     * @param version the version of the specification to which the cookie
     * complies.
     */
    public NewCookie(String name,
                     String value,
                     String path,
                     String domain,
                     int version) {
        super(name, value, path, domain, version);
    }

    /**
     * Create a new instance.
     *
     * @param name the name of the cookie
     * @param value the value of the cookie
     * @param path the value of the path for the cookie
     * @param domain the domain of the cookie
     * @param expires the expires value
     * @param version the version of the specification to which the cookie
     * complies.
     */
    public NewCookie(String name,
                     String value,
                     String path,
                     String domain,
                     String expires,
                     int version) {
        super(name, value, path, domain, expires, version);
    }

    /**
     * Creates a new instance of a {@code NewCookie} by parsing the supplied
     * string.
     *
     * @param value the string representation of a new cookie
     * @return the newly created new cookie
     * @exception IllegalArgumentException if the {@code value} is {@code null}
     * @exception IllegalArgumentException if the {@code value} does not contain
     * a parsable new cookie.
     */
    public static NewCookie valueOf(final String value)
            throws IllegalArgumentException {
        if (value == null) {
            throw new IllegalArgumentException();
        }

        // The name is everything before the first equals sign, untrimmed.
        final int idx = value.indexOf('=');
        if (idx == -1) {
            throw new IllegalArgumentException();
        }

        final String name = value.substring(0, idx);
        // The value ends at the first semicolon. For "a=b; path=/" the name is "a" and the value
        // is "b"; if the value itself contains an equals sign, everything up to the semicolon is
        // kept.
        final int idx1 = value.indexOf(';');
        final String validValue;
        if (idx1 == -1) {
            validValue = value.substring(idx + 1);
        } else {
            validValue = value.substring(idx + 1, idx1);
        }

        final String[] tokens = value.split(";");
        String path = null;
        String domain = null;
        String expires = null;
        int version = 0;

        if (tokens.length >= 2) {
            // Token 0 is the name and value pair; attributes without an equals sign, such as
            // Secure or HttpOnly, are skipped.
            for (int i = 1; i < tokens.length; ++i) {
                final int idx2 = tokens[i].indexOf('=');
                if (idx2 == -1) {
                    continue;
                }

                // Attribute names are trimmed, but values keep any surrounding spaces.
                String name1 = tokens[i].substring(0, idx2).trim();

                if (name1.equalsIgnoreCase("path")) {
                    path = tokens[i].substring(idx2 + 1);
                }

                if (name1.equalsIgnoreCase("domain")) {
                    domain = tokens[i].substring(idx2 + 1);
                }

                if (name1.equalsIgnoreCase("version")) {
                    String temp = tokens[i].substring(idx2 + 1);
                    // A non-numeric version throws NumberFormatException, which is an
                    // IllegalArgumentException.
                    version = Integer.parseInt(temp);
                }

                if (name1.equalsIgnoreCase("expires")) {
                    expires = tokens[i].substring(idx2 + 1);
                }
            }
        }
        // Repeated attributes keep the last value seen; unknown ones are dropped.
        return new NewCookie(name, validValue, path, domain, expires, version);
    }

    /**
     * Convert the cookie to a string suitable for use as the value of the
     * corresponding HTTP header.
     *
     * @return a stringified cookie
     */
    @Override
    public String toString() {
        // Expires is never written out, and version 0 is left out as the default.
        StringBuilder cookie = new StringBuilder();
        cookie.append(getName());
        cookie.append("=");
        cookie.append(getValue());

        if (getPath() != null) {
            cookie.append("; path=");
            cookie.append(getPath());
        }
        if (getDomain() != null) {
            cookie.append("; domain=");
            cookie.append(getDomain());
        }
        if (getVersion() != 0) {
            cookie.append("; version=");
            cookie.append(getVersion());
        }

        return cookie.toString();
    }
}
