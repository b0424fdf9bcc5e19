/*
 * Integer result codes shared by callers, with 0 meaning success and the other values naming
 * specific failures.
 */
package com.lanretro.commons;

public interface ReturnCode {
    int ERROR_SUCCESS = 0;
    int ERROR_VALUE_NOT_ASSIGNED = 1;
    int ERROR_VALUE_NULL_ON_QUERY = 2;
    int ERROR_SD_CARD_NOT_MOUNTED = 3;
    int ERROR_HARDWARE_NOT_FOUND = 4;
    int ERROR_HARDWARE_DISABLED = 5;
    int ERROR_PERMISSION_NOT_HELD = 6;
    int ERROR_SYSTEM_SERVICE_NOT_FOUND = 7;
    int ERROR_UNKNOWN = 8;
    int ERROR_CANCELED = 9;
    int ERROR_INVALID_ARGUMENTS = 10;
    int ERROR_INVALID_SERVER = 11;
    int ERROR_CONNECTION = 12;
    int ERROR_INVALID_RESPONSE = 13;
    int ERROR_WRITE_FILE = 14;
    int ERROR_INVALID_LICENSE = 15;
    int ERROR_ANDROID_ID_HASH_NULL = 16;
    int ERROR_RETRY = 17;
    int ERROR_RANDOMLY_GENERATED = 18;
    int ERROR_CONTINUE = 19;
    /**
     * Has the value 16, the same as ERROR_ANDROID_ID_HASH_NULL, so a comparison against either
     * constant also matches the other.
     */
    int ERROR_MID_NULL = 16;
}
