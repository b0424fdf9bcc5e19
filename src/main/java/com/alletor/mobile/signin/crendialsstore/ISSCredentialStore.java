package com.alletor.mobile.signin.crendialsstore;

import android.content.Context;

import com.alletor.mobile.signin.model.SSCredentials;

import java.util.List;

/**
 * Contract for a per-user credential store keyed by user ID, where persist and retrieve need a
 * non-null context to reach storage.
 */
public interface ISSCredentialStore {

    /**
     * This method is used to persist credentials for the given user;
     *
     * @param userId   User's ID
     * @param userName User's name
     * @param password User's password
     * @param context  Application / Activity context
     * @throws Exception If there is an error in storing credentials or invalid parameters.
     */
    void persist(String userId, String userName, String password, Context context) throws Exception;

    /**
     * This method is used to remove from the credential store
     *
     * @param userId User ID
     */
    void clear(String userId);

    /**
     * This method is used to retrieve credentials for the given user
     *
     * @param userId  User's ID
     * @param context Application / Activity context
     * @return Credentials if present in store else null.
     * @throws Exception If there is an error in retrieving credentials or invalid parameters.
     */
    SSCredentials retrieve(String userId, Context context) throws Exception;

    /**
     * Returns the user names known to the store; implementations may return null when they keep no
     * such list.
     */
    List<String> retrieveAllUserNames();
}
