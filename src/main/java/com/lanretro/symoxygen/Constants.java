/*
 * Holds the header names and the protobuf media type that ServiceGenerator sets on each request
 * built through createService and that DatastoreClient reads back from responses, plus the tenant
 * value PropertyManager falls back to when no tenant property is set.
 */
package com.lanretro.symoxygen;

/**
 * These constants are used in building the request/response Headers
 */
class Constants {
    static final String HEADER_ACCEPT = "Accept";
    static final String HEADER_CONTENT_TYPE = "Content-Type";
    static final String HEADER_AUTHORIZATION = "Authorization";
    static final String HEADER_X_NLOK_TENANT_ID = "X-NLOK-Tenant-ID";
    static final String HEADER_E_TAG = "ETag";
    static final String HEADER_RANGE = "Range";
    static final String HEADER_SCHEMA_ERRORS = "X-Symc-SchemaErrors";
    static final String HEADER_USER_AGENT = "User-Agent";
    static final String HEADER_SET_COOKIE = "Set-Cookie";
    static final String HEADER_COOKIE = "Cookie";
    static final String HEADER_X_SYMC_CHALLENGES = "X-Symc-Challenges";
    static final String HEADER_CHALLENGE_UPDATE = "X-Symc-Challenge-Update";
    static final String HEADER_X_SYMC_REQUEST_ID = "X-Symc-Request-Id";
    static final String HEADER_X_SYMC_ORIGIN = "X-Symc-Origin";
    static final String HEADER_TRACE_ID_NLOK = "X-NLOK-Trace-ID";

    /**
     * Sent as both Accept and Content-Type, so request and response bodies are exchanged as
     * serialized protobuf.
     */
    static final String TYPE_PROTOBUF = "application/x-protobuf";
    static final String TENANT_ID_DEFAULT_NLOK = "YOUR_TENANT_ID";
}
