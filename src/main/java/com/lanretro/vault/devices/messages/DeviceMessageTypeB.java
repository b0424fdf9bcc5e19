/*
 * Final, memberless class that can be instantiated but never subclassed.
 */
package com.lanretro.vault.devices.messages;

public final class DeviceMessageTypeB {

}
