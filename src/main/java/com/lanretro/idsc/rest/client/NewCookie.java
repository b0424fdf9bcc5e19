/*
 * Parses one Set-Cookie header into a cookie's name, value, path, domain and version, and writes
 * those fields back out as a header-style string. valueOf takes the name and value from around the
 * first '=' and the first ';', then scans the remaining ';' segments for attributes, and toString
 * appends only the attributes that are set.
 */
package com.lanretro.idsc.rest.client;

public class NewCookie extends Cookie {

	public NewCookie(String name, String value) {
        super(name, value);
    }

    public NewCookie(String name, String value, String path, String domain) {
        super(name, value, path, domain);
    }

    public NewCookie(String name, String value, String path, String domain, int version) {
        super(name, value, path, domain, version);
    }

    /**
     * Returns a Cookie for a given Set-Cookie header.
     * @param header : the actual header string from a Set-Cookie format
     * @return the Cookie object
     */
    public static NewCookie valueOf(String header) throws IllegalArgumentException {
        if(header == null) {
            throw new IllegalArgumentException();
        }
        // The name is everything before the first '=', untrimmed; a null header or one with no '='
        // is rejected with IllegalArgumentException.
        int eqIndex = header.indexOf('=');
        if(eqIndex == -1) {
            throw new IllegalArgumentException();
        }
        String name = header.substring(0, eqIndex);
        String value;
        // The value runs to the first ';', so "sid=abc; Path=/; Version=1" gives value "abc", and
        // "a=b=c" gives "b=c".
        if(header.indexOf(';') == -1) {
            value = header.substring(eqIndex + 1);
        } else {
            value = header.substring(eqIndex + 1, header.indexOf(';'));
        }
        String path = null;
        String domain = null;
        int version = 0;

        // Segment 0 is the name/value pair, so attributes start at index 1. Keys are trimmed and
        // matched ignoring case, but values are not trimmed: " Path=/" gives "/", while "Path= /"
        // gives " /". Segments with no '=' and unknown keys are skipped, a repeated key overwrites
        // the earlier value, and a non-numeric version makes parseInt throw NumberFormatException.
        String[] splitData = header.split(";");
        if (splitData.length >= 2) {
            for (int indexData = 1; indexData < splitData.length; indexData ++) {
                int index = splitData[indexData].indexOf('=');
                if (index != -1) {
                    String key = splitData[indexData].substring(0, index).trim();
                    if (key.equalsIgnoreCase("path")) {
                        path = splitData[indexData].substring(index + 1);
                    } else if (key.equalsIgnoreCase("domain")) {
                        domain = splitData[indexData].substring(index + 1);
                    } else if (key.equalsIgnoreCase("version")) {
                        version = Integer.parseInt(splitData[indexData].substring(index + 1));
                    }
                }
            }
        }

        return new NewCookie(name, value, path, domain, version);
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
    
        stringBuilder.append(this.getName());
        stringBuilder.append("=");
        stringBuilder.append(this.getValue());

        if (this.getPath() != null) {
            stringBuilder.append("; path=");
            stringBuilder.append(this.getPath());
        }

        if (this.getDomain() != null) {
            stringBuilder.append("; domain=");
            stringBuilder.append(this.getDomain());
        }

        // A version of 0 counts as unset, so a parsed "Version=0" is not written back.
        if (this.getVersion() != 0) {
            stringBuilder.append("; version=");
            stringBuilder.append(this.getVersion());
        }
        return stringBuilder.toString();
    }
}
