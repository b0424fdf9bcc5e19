package com.lanretro.sdoconsumer;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * Superclass for Consumers of parsed Secure Device Object
 */

public class SDOConsumer {

    /**
     * Null means not fetched yet. Subclasses clear it to force the next getSDO to fetch again.
     */
    protected byte[] mSDOPacket;

    private SdoFetcher fetcher;

    /**
     * @param context    used to reach the SDO admin app
     * @param identifier used to retrieve the correct SDO
     * @param defaultSDO value to be substituted if there is no SDO in the store or if signature
     *                   verification fails
     */
    public SDOConsumer(@NonNull Context context,
                       @NonNull String identifier,
                       @NonNull byte[] defaultSDO) {
        fetcher = new SdoFetcher(context, identifier, context.getPackageName(), defaultSDO);
    }

    /**
     * Returns the user specified SDO
     *
     * @return byte array read from the requested SDO
     */
    public byte[] getSDO() {
        if (mSDOPacket == null) {
            // Each fetch may block briefly on the admin app, so the result is cached until
            // cleared.
            mSDOPacket = fetcher.fetch();
        }
        return mSDOPacket;
    }

}
