/*
 * Serves configuration values from one shared Properties object set by init, falling back to
 * built-in defaults both before init is called and when a key is missing; every getter reads the
 * current object on each call, so a later init changes what subsequent requests use.
 */
package com.lanretro.symoxygen;

import java.util.Properties;

class PropertyManager {
    private static final String DEFAULT_COMM_BASE_URL = "https://o2.vendor.example/api/1";
    private static final String DEFAULT_DS_BASE_URL = "https://o2-ds.vendor.example/api/datastore/v2/";
    private static final String DEFAULT_PROPERTY_DATASTORE_TRACE_ID = "PWA-";
    private static final String PROP_COMM_BASE_URL = "oxygen.comm.url";
    private static final String PROP_DS_BASE_URL = "oxygen.ds.url";
    private static final String PROP_TENANT_ID = "oxygen.tenant.id";
    public static final String PROP_TRACE_ID_PREFIX = "trace_id_prefix";
    private static Properties sProperties;

    /**
     * ServiceGenerator appends a random UUID to this prefix per request, so the default yields
     * trace IDs starting with PWA-.
     */
    static String geTraceIDPrefix(){
        return (sProperties == null)? DEFAULT_PROPERTY_DATASTORE_TRACE_ID :
                sProperties.getProperty(PROP_TRACE_ID_PREFIX, DEFAULT_PROPERTY_DATASTORE_TRACE_ID);
    }

    static String getCommBaseUrl() {
        return (sProperties == null)? DEFAULT_COMM_BASE_URL :
                sProperties.getProperty(PROP_COMM_BASE_URL, DEFAULT_COMM_BASE_URL);
    }

    static String getDsBaseUrl() {
        return (sProperties == null)? DEFAULT_DS_BASE_URL :
                sProperties.getProperty(PROP_DS_BASE_URL, DEFAULT_DS_BASE_URL);
    }

    static String getTenantId() {
        return (sProperties == null)? Constants.TENANT_ID_DEFAULT_NLOK :
                sProperties.getProperty(PROP_TENANT_ID, Constants.TENANT_ID_DEFAULT_NLOK);
    }

    /**
     * Keeps the given reference itself; passing null brings back every default.
     */
    static void init(Properties properties) {
        PropertyManager.sProperties = properties;
    }
}
