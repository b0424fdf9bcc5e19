/*
 * Holds fixed message texts for vault SDK failures: a rating-threshold limit and an offline
 * device.
 */
package com.lanretro.mobile.idsafe.vaultsdk.constants;

public class VaultSDKExceptionMessage {

    public static final String RATING_THRESHOLD_EXCEPTION = "Rating Threshold reached!";

    public static final String DEVICE_OFFLINE = "Device Offline!";

}
