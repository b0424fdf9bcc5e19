/*
 * Pairs each status with the integer code that getValue returns, for example 2 for
 * MOBILE_UNLOCK_REGISTRATION_FAILURE, fixed apart from the declaration order.
 */
package com.lanretro.mobile.idsafe.desktopseamlessflow;

/**
 * Status codes sent back in a seamless-onboarding response.
 */
public enum StatusType {
    REQUEST_OK(0),
    FAILURE_IN_BUILDING_RESPONSE_KEY(1),
    MOBILE_UNLOCK_REGISTRATION_FAILURE(2);

    private final int value;

    StatusType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
