package com.lanretro.idsc.rest.client;

import java.util.Map;

/**
 * Configuration interface holding the properties that are used to set up a client.
 */
public interface ClientConfig {
    /**
     * Defines whether redirects are to be followed.
     */
    static final String PROPERTY_FOLLOW_REDIRECTS = "com.lanretro.idsc.rest.client.property.followRedirects";
    
    /**
     * Defines the connect timeout used for client requests
     */
    static final String PROPERTY_CONNECT_TIMEOUT = "com.lanretro.idsc.rest.client.property.connectTimeout";
    
    /**
     * Defines the read timeout used for client requests
     */
    static final String PROPERTY_READ_TIMEOUT = "com.lanretro.idsc.rest.client.property.readTimeout";

    /**
     * Return the map of all properties registered with the configuration instance.
     *
     * @return a map of all configuration properties.
     */
    public Map<String, Object> getProperties();

    /**
     * Get the property associated with the given name.
     *
     * @param name property name.
     * @return property value.
     */
    public Object getProperty(String name);
}
