/*
 * Builds Retrofit service proxies, each over a fresh OkHttp client, from one shared Retrofit
 * builder that initRetrofitBuilder must create before createService runs. Every client fails
 * connections whose certificate transparency check fails for the two listed host patterns, logs
 * request lines through the current logger, and rewrites each request with protobuf, tenant and
 * trace headers plus the auth, challenge, range and metadata values the Session holds at send
 * time.
 */
package com.lanretro.symoxygen;

import com.appmattus.certificatetransparency.CTInterceptorBuilder;

import java.io.IOException;
import java.util.UUID;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.protobuf.ProtoConverterFactory;

class ServiceGenerator {
    private static final String HOST_TO_ADD_CERTIFICATE_TRANSPARENCY = "*.vendor.example";
    private static final String AVIRA_HOST = "*.partner.example";
    private static Retrofit.Builder retrofitBuilder;
    /**
     * Shared by all clients; the logging interceptor fetches it through getLogger per message, so
     * setLogger also redirects clients already built.
     */
    private static Logger logger = Logger.DEFAULT;

    static Logger getLogger() {
        return logger;
    }

    static synchronized <T> T createService(Class<T> serviceClass, final Session session) {
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        // With fail-on-error set, a failed transparency check stops the connection rather than
        // only being reported.
        CTInterceptorBuilder interceptor = new CTInterceptorBuilder()
                .setFailOnError(true);

        // Hosts included in the Certificate Transparency check
        interceptor.includeHost(HOST_TO_ADD_CERTIFICATE_TRANSPARENCY);
        interceptor.includeHost(AVIRA_HOST);
        // The built interceptor is added to the HTTP client as a network interceptor.
        httpClient.addNetworkInterceptor(interceptor.build());

        logger.d(String.format("Generating Service for %s", serviceClass.getSimpleName()));

        HttpLoggingInterceptor loggingInterceptor =
                new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
                    @Override
                    public void log(String message) {
                        getLogger().d(message);
                    }
                });
        // BASIC logs only the request and response lines, so headers such as Cookie and
        // Authorization are not written to the log.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
        httpClient.addInterceptor(loggingInterceptor);

        // Added after the logging interceptor, which therefore logs the request before these
        // headers are set.
        httpClient.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request original = chain.request();
                Request.Builder requestBuilder = original.newBuilder()
                        .header(Constants.HEADER_ACCEPT, Constants.TYPE_PROTOBUF)
                        .header(Constants.HEADER_CONTENT_TYPE, Constants.TYPE_PROTOBUF)
                        .header(Constants.HEADER_X_NLOK_TENANT_ID, PropertyManager.getTenantId())
                        .header(Constants.HEADER_TRACE_ID_NLOK, PropertyManager.geTraceIDPrefix() + UUID.randomUUID().toString())
                        .method(original.method(), original.body());

                // Session fields are read per request rather than at service creation, so session
                // changes between calls take effect.
                if (session != null) {
                    String authString = session.getAuthCookie();
                    if (authString != null && !authString.isEmpty()) {
                        // A cookie, such as the DatastoreToken one DatastoreClient captures, wins
                        // over the token; Authorization is sent only when no cookie is set.
                        requestBuilder.header(Constants.HEADER_COOKIE, session.getAuthCookie());
                    } else if (session.getAuthToken() != null && !session.getAuthToken().isEmpty()) {
                        requestBuilder.header(Constants.HEADER_AUTHORIZATION, session.getAuthToken());
                    }

                    if (session.getUpdateChallengeHeaderString() != null && !session.getUpdateChallengeHeaderString().isEmpty()) {
                        requestBuilder.header(Constants.HEADER_CHALLENGE_UPDATE,
                                session.getUpdateChallengeHeaderString());
                    }

                    // Pending challenges go out once and are then cleared, and while any are
                    // pending the ETag Range header is left off that request.
                    if (session.getChallengeList() != null) {
                        requestBuilder.header(Constants.HEADER_X_SYMC_CHALLENGES,
                                Util.convertChallengeToHeader(session.getChallengeList()));
                        session.setChallengeList(null);
                    } else if (session.getETag() != null && !session.getETag().isEmpty()) {
                        // The ETag from the previous response becomes a base64 range query
                        // carrying that value as its fromRevision.
                        requestBuilder.header(Constants.HEADER_RANGE,
                                Util.convertETagToDataStoreRangeQueryHeader(session.getETag()));
                    }

                    if (session.getUserAgent() != null && !session.getUserAgent().isEmpty()) {
                        requestBuilder.header(Constants.HEADER_USER_AGENT,
                                session.getUserAgent());
                    }

                    if(session.getRequestId()!= null && !session.getRequestId().isEmpty()){
                        requestBuilder.header(Constants.HEADER_X_SYMC_REQUEST_ID, session.getRequestId());
                    }

                    if(session.getSymcOrigin()!= null && !session.getSymcOrigin().isEmpty()){
                        requestBuilder.header(Constants.HEADER_X_SYMC_ORIGIN,
                                session.getSymcOrigin());
                    }
                }
                Request request = requestBuilder.build();
                return chain.proceed(request);
            }
        });

        OkHttpClient client = httpClient.build();
        // The shared builder is given this call's client before build, so each service carries the
        // interceptor for its own session.
        retrofitBuilder.client(client);
        Retrofit retrofit = retrofitBuilder.build();
        return retrofit.create(serviceClass);
    }

    static synchronized void initRetrofitBuilder(String endpoint) {

        // Only the first endpoint sticks; later calls with another URL change nothing.
        if (retrofitBuilder == null) {
            retrofitBuilder = new Retrofit.Builder()
                    .baseUrl(endpoint)
                    .addConverterFactory(ProtoConverterFactory.create());
        }
    }

    static void setLogger(Logger logger) {
        ServiceGenerator.logger = logger;
    }
}
