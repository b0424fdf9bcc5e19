package com.lanretro.symoxygen;

import com.lanretro.oxygen.datastore.v2.messages.DataStoreV2;

/**
 * This class represents the response from the oxygen service for each operation. It holds the single
 * or multiple node containers in {@link #body} based on the request operation.
 */
public class OxygenResponse<T> {
    /**
     * Stays null when the server returns no body or the body could not be parsed.
     */
    private T body;
    /**
     * Set only when the response carried a challenge header; null when that header failed to
     * decode.
     */
    private DataStoreV2.ChallengeList challengeList;
    /**
     * Stays zero when no response was received at all.
     */
    private int code;
    private String errorMessage;
    private String requestId;
    private String schemaError;

    public T getBody() {
        return body;
    }

    public DataStoreV2.ChallengeList getChallengeList() {
        return challengeList;
    }

    /**
     * @return The http specific response code that corresponds to the operation
     */
    public int getCode() {
        return code;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getSchemaError() {
        return schemaError;
    }

    void setBody(T body) {
        this.body = body;
    }

    void setChallengeList(DataStoreV2.ChallengeList challengeList) {
        this.challengeList = challengeList;
    }

    void setCode(int code) {
        this.code = code;
    }

    void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    /**
     * Set from the request id response header when present and non-empty.
     */
    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    /**
     * Sets the concatenated schema errors of a failed operation.
     * Each error is prepended with "path" and "reason".
     *
     * @param schemaError concatenated schema errors
     */
    public void setSchemaError(String schemaError) {
        this.schemaError = schemaError;
    }
}
