/*
 * Holds the mutable per-client state that the request interceptor reads on every call and
 * DatastoreClient updates from responses: auth credentials, pending challenges, the last ETag and
 * optional request metadata.
 */
package com.lanretro.symoxygen;

import com.lanretro.oxygen.datastore.v2.messages.DataStoreV2;

/**
 * This class represents a session which is used for each of the oxygen service calls.
 * When both are set, {@link #authCookie} takes precedence over {@link #authToken}.
 */
public class Session {
    /**
     * Overwritten by DatastoreClient whenever a response carries a Set-Cookie containing
     * DatastoreToken, then sent as Cookie in place of authToken.
     */
    private String authCookie;
    private String authToken;
    /**
     * Consumed by the next request: the interceptor sends it once and then sets it back to null.
     */
    private DataStoreV2.ChallengeList challengeList;
    /**
     * Replaced after each response with that response's ETag, or null when it has none, so the
     * next Range header tracks the most recent reply.
     */
    private String eTag;
    private String requestId;
    private String symcOrigin;
    private String updateChallengeHeaderString;
    private String userAgent;

    public String getAuthCookie() {
        return authCookie;
    }

    public String getAuthToken() {
        return authToken;
    }

    public DataStoreV2.ChallengeList getChallengeList() {
        return challengeList;
    }

    public String getETag() {
        return eTag;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getSymcOrigin() {
        return symcOrigin;
    }

    public String getUpdateChallengeHeaderString() {
        return updateChallengeHeaderString;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public void setAuthCookie(String authCookie) {
        this.authCookie = authCookie;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public void setChallengeList(DataStoreV2.ChallengeList challengeList) {
        this.challengeList = challengeList;
    }

    public void setETag(String lastETag) {
        this.eTag = lastETag;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setSymcOrigin(String symcOrigin) {
        this.symcOrigin = symcOrigin;
    }

    public void setUpdateChallengeHeaderString(String updateChallengeHeaderString) {
        this.updateChallengeHeaderString = updateChallengeHeaderString;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }
}
