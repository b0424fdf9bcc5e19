/*
 * Shared keys and codes for the web bridge: request header names, callback status codes, and job
 * result values placed in JSON payloads.
 */
package com.lanretro.mobile.idsafe.cloudconnect;

public class Constants {

    public static final String HEADER_X_NLOK_USER_AGENT = "X-Nlok-User-Agent";
    public static final String HEADER_X_SYMC_USER_AGENT = "X-Symc-User-Agent";

    /**
     * Status codes passed to bridge callbacks, separate from the job result strings below.
     */
    public static final int JS_RESPONSE_CODE_OK = 0;
    public static final int JS_RESPONSE_CODE_ERROR = 1;

    /**
     * String values of job.result inside a payload; close-browser treats "0" as success.
     */
    public static final String JS_JOB_SUCCESS = "0";
    public static final String JS_JOB_FAILURE = "1";
    public static final String JS_KEY_JOB_RESULT = "job.result";
    public static final String JS_KEY_JOB_RESPONSE = "job.response";


}
