package com.lanretro.symoxygen;

import com.lanretro.oxygen.datastore.v2.messages.DataStoreV2;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Convenience class to make calling the Datastore service APIs easier. read and write
 * will throw IllegalStateException if a session is not provided.
 */
public class DatastoreClient {
    private Logger logger;
    private Session mSession;

    public DatastoreClient() {
        setLogger(Logger.DEFAULT);
    }

    /**
     * Adds readable schema errors to a failed response; parse failures are only logged, so the
     * response is still returned.
     */
    private <T> void collectSchemaError(Response<T> response, OxygenResponse<T> oxygenResponse) {
        String s = response.headers().get(Constants.HEADER_SCHEMA_ERRORS);
        if (s != null && !s.isEmpty()) {
            try {
                // Double spaces are removed because the base64 decoder does not skip whitespace.
                String schema_error = s.replace("  ", "");
                DataStoreV2.InvalidNodeList invalidList = DataStoreV2.InvalidNodeList.parseFrom(Base64Helper.decode(schema_error));
                List<DataStoreV2.InvalidNode> nodesList = invalidList.getNodesList();
                StringBuilder sb = new StringBuilder();
                Iterator<DataStoreV2.InvalidNode> iterator = nodesList.iterator();
                while (iterator.hasNext()) {
                    DataStoreV2.InvalidNode next = iterator.next();
                    // Entries are concatenated with no separator between consecutive nodes.
                    sb.append("path: ").append(next.getPath()).append(" reason: ").append(next.getReason());
                }
                oxygenResponse.setSchemaError(sb.toString());
            } catch (Exception ex) {
                logger.d("Exception While Parsing Node List: " + ex.getMessage());
            }
        }
    }

    /**
     * Builds an OxygenResponse from a call result and updates the session from response headers as
     * a side effect.
     */
    private <T> OxygenResponse<T> handleResponse(Response<T> response) throws IOException {
        OxygenResponse oxygenResponse = new OxygenResponse<>();
        // A null response yields an error message with code left at zero.
        if (response == null) {
            oxygenResponse.setErrorMessage("No Response returned from Server");
            return oxygenResponse;
        }

        oxygenResponse.setCode(response.code());
        if (response.headers() != null) {
            // The session ETag is cleared when the header is absent, so the next request sends no
            // Range header from a stale revision.
            String eTag = response.headers().get(Constants.HEADER_E_TAG);
            if (eTag != null && !eTag.isEmpty()) {
                mSession.setETag(eTag);
            } else {
                mSession.setETag(null);
            }

            // Only the first Set-Cookie holding "DatastoreToken" is kept; an existing cookie
            // survives when none is sent.
            List<String> cookies = response.headers().values(Constants.HEADER_SET_COOKIE);
            String authCookie = null;
            if (cookies != null) {
                for (String cookie : cookies) {
                    if (cookie != null && cookie.contains("DatastoreToken")) {
                        authCookie = cookie;
                        break;
                    }
                }
            }

            if (authCookie != null && !authCookie.isEmpty()) {
                mSession.setAuthCookie(authCookie);
            }

            String challengeString = response.headers().get(Constants.HEADER_X_SYMC_CHALLENGES);

            if (challengeString != null && !challengeString.isEmpty()) {
                DataStoreV2.ChallengeList challengeList = null;
                try {
                    // A challenge header that cannot be decoded leaves the challenge list null
                    // rather than failing the call.
                    challengeList = Util.convertHeaderToChallenge(challengeString);
                } catch (Exception ex) {
                    logger.d("Exception While Converting Challenge: " + ex.getMessage());
                }
                oxygenResponse.setChallengeList(challengeList);
            }


            String xReqId = response.headers().get(Constants.HEADER_X_SYMC_REQUEST_ID);
            if(null!= xReqId && !xReqId.isEmpty()) {
                oxygenResponse.setRequestId(xReqId);
            }
        }

        // Error bodies are parsed as a NodeList too, so a failed write may still return node data.
        if (!response.isSuccessful()) {
            DataStoreV2.NodeList nodeList = null;
            ResponseBody errorBody = response.errorBody();
            if (errorBody != null) {
                try {
                    nodeList = DataStoreV2.NodeList.parseFrom(errorBody.byteStream());
                } catch (Exception ex) {
                    logger.d("Exception While Parsing Node List: " + ex.getMessage());
                }
            }
            if (nodeList != null) {
                oxygenResponse.setBody(nodeList);
            }

            collectSchemaError(response, oxygenResponse);
        } else if (response.isSuccessful()) {
            // The cast assumes every call through this client is typed to NodeList.
            DataStoreV2.NodeList node = (DataStoreV2.NodeList) response.body();
            if (node != null) {
                oxygenResponse.setBody(node);
            }
        }
        return oxygenResponse;
    }

    /**
     * read and write require a session; the header interceptor and ETag handling both use it.
     */
    private void validateSession() {
        if (mSession == null) {
            throw new IllegalStateException("Invalid Session");
        }
    }

    /**
     * Sets the session object for this instance.
     *
     * @param state the constructed session object
     */
    public void initializeSession(Session state) {
        mSession = state;
    }

    /**
     * This method is used to read nodes from oxygen datastore
     *
     * @param metaData The desired metadata read range
     * @param path     The desired path to retrieve
     * @return The OxygenResponse containing the NodeList on success
     * @throws IOException In the event of a transport error or failure to decode the response.
     */
    public OxygenResponse<DataStoreV2.NodeList> read(String metaData, String path) throws IOException {
        validateSession();
        // A new service and HTTP client are built for every call, capturing this session.
        DatastoreService service = ServiceGenerator.createService(DatastoreService.class, mSession);
        // metaData is placed right after the base URL with no separator, so the base URL must end
        // in "/".
        String url = String.format("%s%s/%s", PropertyManager.getDsBaseUrl(), metaData, path);
        Call<DataStoreV2.NodeList> call = service.read(url);
        return handleResponse(call.execute());
    }

    /**
     * Input a custom logger to log all network calls from this SDK to the custom logger.
     *
     * @param logger the custom logger
     */
    public void setLogger(Logger logger) {
        this.logger = logger;
        ServiceGenerator.setLogger(logger);
    }

    /**
     * Only the first call configures the Retrofit base URL; later calls change the properties but
     * not the builder.
     */
    public void setProperties(Properties props) {
        PropertyManager.init(props);
        ServiceGenerator.initRetrofitBuilder(PropertyManager.getDsBaseUrl());
    }

    /**
     * Write nodes to the oxygen datastore
     *
     * @param tenantUserId the path appended to the datastore base url
     * @param node NodeList protocol buffer message to determine which nodes to write
     * @return OxygenResponse with appropriate response code represents if the request succeeded
     * or not. If successful, the body will contain the returned nodes
     * @throws IOException In the event of a transport error or failure to decode the response.
     */
    public OxygenResponse<DataStoreV2.NodeList> write(String tenantUserId, DataStoreV2.NodeList node) throws IOException {
        // setProperties must have run before this, since createService uses the shared Retrofit
        // builder.
        validateSession();
        DatastoreService service = ServiceGenerator.createService(DatastoreService.class, mSession);
        // The id is resolved relative to the datastore base URL from setProperties.
        Call<DataStoreV2.NodeList> call = service.write(tenantUserId, node);
        return handleResponse(call.execute());
    }
}
