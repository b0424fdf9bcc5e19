/*
 * Keeps client settings as a name-to-value property map that WebResource.send reads for every
 * request.
 */
package com.lanretro.idsc.rest.client;

import java.util.HashMap;
import java.util.Map;

/**
 * Client settings for a WebResource: connect and read timeouts (milliseconds, 0 = the platform
 * default) and whether redirects are followed (yes by default).
 */
public class DefaultClientConfig implements ClientConfig {
    /**
     * Returned by getProperties as the live map, so a caller's changes alter this config directly.
     */
    private final Map<String, Object> properties = new HashMap<>();

    public DefaultClientConfig() {
        // Redirects are on unless a caller overwrites this entry.
        properties.put(PROPERTY_FOLLOW_REDIRECTS, Boolean.TRUE);
    }

    @Override
    public Map<String, Object> getProperties() {
        return properties;
    }

    @Override
    public Object getProperty(String name) {
        return properties.get(name);
    }

    public void setConnectionTimeout(int timeout) {
        // Stored boxed as an Integer, the only type send applies; an unset timeout leaves the
        // connection's own value.
        properties.put(PROPERTY_CONNECT_TIMEOUT, timeout);
    }

    public void setSocketReadTimeout(int timeout) {
        properties.put(PROPERTY_READ_TIMEOUT, timeout);
    }
}
