package com.lanretro.mobile.idsafe.cloudconnect;

/**
 * Result codes of the cloud connect flow.
 */
public class Event {

    /**
     * Success
     */
    public static final int CC_FLOW_RESULT_SUCCESS = 0;

    /**
     * Flow closed by the webapp
     */
    public static final int CC_FLOW_RESULT_TERMINATED_BY_WEBAPP = 1;

    /**
     * User doesn't accept the flow.
     */
    public static final int CC_FLOW_NO_PROCEED = 2;

    /**
     * Flow terminated by an SSL error
     */
    public static final int CC_FLOW_RESULT_TERMINATED_BY_SSL_ERROR = 3;

    /**
     * Flow terminated by the user
     */
    public static final int CC_FLOW_RESULT_TERMINATED_BY_USER = 4;

    /**
     * Webapp timeout context
     */
    public static final int CC_FLOW_RESULT_TERMINATED_BY_WEBAPP_TIMEOUT = 5;

}
