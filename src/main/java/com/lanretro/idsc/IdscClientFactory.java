package com.lanretro.idsc;

import android.content.Context;

public class IdscClientFactory {

    /**
     * The IDSC plugin version which can be one of the following values:
     * <ul>
     *     <li>VERSION_1: the first generation of identity safe cloud</li>
     *     <li>VERSION_2: the second generation of identity safe cloud</li>
     * </ul>
     */
    public enum IDSC_VERSION {
        VERSION_1, VERSION_2
    }

    private static IdscClient instance;

    private IdscClientFactory() { }

    /**
     * Gets the cached IdscClient instance of default version(2).
     *
     * @param c
     * @return the cached client
     */
    public static IdscClient getIdscClient(Context c) {
        // Defaults to VERSION_2.
        return getIdscClient(c, IDSC_VERSION.VERSION_2);
    }

    /**
     * Gets the cached IdscClient instance according to the given version.
     *
     * @param c
     * @param version: v1 or v2
     * @return the cached client
     */
    public static IdscClient getIdscClient(Context c, IDSC_VERSION version) {
        // Only the first call creates the client. Later calls return that same cached object even
        // when they ask for a different version, and a null version returns whatever is cached,
        // which may be null.
        if ((instance == null) && (version == IDSC_VERSION.VERSION_2)) {
            instance = new IdscClientImplSSOV2(c);
        } else if ((instance == null) && (version == IDSC_VERSION.VERSION_1)) {
            instance = new IdscClientImpl(c);
        }
        return instance;
    }
}
