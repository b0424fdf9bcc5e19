/*
 * Writes one-line, JSON-shaped trace records of requests and responses between named entities
 * through SymLog. Requests are logged at verbose level and responses at info level. Each record
 * carries a Unix timestamp in seconds, both entities, an action and a sanitized parameter string;
 * responses also carry SUCCESS or ERROR.
 */
package com.lanretro.symlog;

public class FlowLog {
    private FlowLog() {}

    public enum Type {
        REQUEST,
        RESPONSE
    };

    public enum ResponseType {
        SUCCESS,
        ERROR
    }

    public enum Entity {
        NMS_PSL,
        NMS_WEBKITBRIDGE,
        NMS_MANAGEMENT,
        NMS_LIFECYCLE,
        NMS_OXYGEN,
        NMS_SPOC,

        BACKEND_CC,
        BACKEND_XLS,
        BACKEND_SAS,
        BACKEND_SSO,
        BACKEND_OXYGEN,
        BACKEND_SPOC,
        BACKEND_SAS_SPOC,
    }

    /**
     * Keeps params from ending the quoted JSON field: null becomes an empty string, and double
     * quotes become single quotes. A string longer than 1000 chars is cut to its first 999 chars.
     */
    private static String sanitize(Object o) {
        String param = ((null == o) ? "" : o.toString()).replace('"', '\'');
        if (param.length() > 1000) {
            param = param.substring(0, 1000 - 1);
        }
        return param;
    }

    /**
     * Verbose level, so SymLog drops this record unless the app is debuggable.
     */
    public static void logRequest(Entity from, Entity to, String action, Object params) {
        SymLog.v("psl.FlowLog",
                String.format("FLOW: {\"ts\": %d, \"type\": \"REQUEST\", " +
                                "\"from\": \"%s\", \"to\": \"%s\", \"action\": \"%s\", \"params\": \"%s\"}",
                        System.currentTimeMillis() / 1000L,
                        from, to, action, sanitize(params)));
    }

    public static void logResponse(Entity from, Entity to, String action, Object params,
                                   ResponseType responseType) {
        SymLog.i("psl.FlowLog",
                String.format("FLOW: {\"ts\": %d, \"type\": \"RESPONSE\", " +
                                "\"from\": \"%s\", \"to\": \"%s\", \"action\": \"%s\", \"params\": \"%s\", \"response_type\": \"%s\"}",
                        System.currentTimeMillis() / 1000L,
                        from, to, action, sanitize(params), responseType));
    }
}
