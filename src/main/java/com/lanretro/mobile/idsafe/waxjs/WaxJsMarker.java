package com.lanretro.mobile.idsafe.waxjs;

/**
 * Marker class; intentionally empty.
 */
public final class WaxJsMarker {}
