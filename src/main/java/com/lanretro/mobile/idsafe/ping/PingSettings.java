package com.lanretro.mobile.idsafe.ping;

/**
 * The class is final and declares no members.
 */
public final class PingSettings {
}
