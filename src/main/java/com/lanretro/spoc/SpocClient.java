package com.lanretro.spoc;

import android.content.Context;

/**
 * SPOC client library.
 * <p/>
 * This is a singleton object.
 *
 */
public interface SpocClient {

    /**
     * The callback of {@link SpocClient}
     */
    public static interface SpocCallback {
        /**
         * Notify the observer of changes on the client data.
         * 
         * @param entity
         *            The entity id.
         * @param channel
         *            The channel id.
         * @param moduleId
         *            The module id.
         * @return Returns <code>true</code> if changes fetched and processed successfully, otherwise <code>false</code>
         */
        boolean onMessagePending(String entity, int channel, int moduleId);
    }

    /**
     * Get revision for an entity on a specific channel.
     * 
     * @param channel
     *            The channel id.
     * @param entity
     *            The entity id.
     * @param context
     *            the application context
     * @return the revision on Spoc server.
     */
    int getRevision(int channel, String entity, Context context);

    /**
     * Polls spoc server for a specific revision for an entity on a specific channel.
     *
     * @param channel
     *            The channel id.
     * @param entity
     *            The entity id.
     * @param context
     *           the application context
     * @return <code>true</code> if revision polled, otherwise <code>false</code> .
     */
    public boolean pollRevision(int channel, String entity, Context context);

    /**
     * Register for changes on the client data. The result will posted to callback when the data change.
     *
     * @param callback
     *            the callback to receive the notification of changes.
     * @param channel
     *            The channel id.
     * @param entity
     *            The entity id.
     * @param moduleId
     *            This is an optional id used by the caller to differentiate between different data format.
     */
    public void register(SpocCallback callback, int channel, String entity, int moduleId, Context context);

    /**
     * Removes the observer from the watch list.
     */
    public void unregister(SpocCallback callback, int channel, String entity);

}
