/*
 * Holds one cookie's attributes and never changes them once built: every field is final, there are
 * no setters, and the shorter constructors all delegate to the six-argument one.
 */
package com.lanretro.idsc.rest.client;

/**
 * A cookie: name and value with the path, domain, expiry and version a Set-Cookie header may carry.
 * Both NewCookie classes extend it.
 */
public class Cookie {
    private final String name;
    private final String value;
    private final String path;
    private final String domain;
    /**
     * The expiry is kept as the raw header text and is never parsed into a date here.
     */
    private final String expires;
    private final int version;

    /**
     * For example, Cookie("sid", "x") leaves path, domain and expires null and version 0.
     */
    public Cookie(String name, String value) {
        this(name, value, null, null, null, 0);
    }

    public Cookie(String name, String value, String path, String domain) {
        this(name, value, path, domain, null, 0);
    }

    public Cookie(String name, String value, String path, String domain, int version) {
        this(name, value, path, domain, null, version);
    }

    public Cookie(String name, String value, String path, String domain, String expires, int version) {
        this.name = name;
        this.value = value;
        this.path = path;
        this.domain = domain;
        this.expires = expires;
        this.version = version;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public String getPath() {
        return path;
    }

    public String getDomain() {
        return domain;
    }

    public String getExpires() {
        return expires;
    }

    public int getVersion() {
        return version;
    }
}
