/*
 * Holds no members; its private constructor blocks outside instantiation.
 */
package com.lanretro.util;

public class DeviceProfile {

    private DeviceProfile() {
        super();
    }
}
