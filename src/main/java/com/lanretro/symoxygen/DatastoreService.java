/*
 * Declares the datastore calls that Retrofit turns into HTTP requests carrying protobuf NodeList
 * bodies.
 */
package com.lanretro.symoxygen;

import com.lanretro.oxygen.datastore.v2.messages.DataStoreV2;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Url;

/**
 * This interface describes the operations exposed by the datastore
 */
interface DatastoreService {

    @GET
    Call<DataStoreV2.NodeList> read(@Url String url);

    /**
     * The userId segment is resolved against the Retrofit base URL, whereas read is handed a full
     * URL built by DatastoreClient.
     */
    @PUT("{userId}")
    Call<DataStoreV2.NodeList> write(@Path("userId") String userId, @Body DataStoreV2.NodeList node);
}
