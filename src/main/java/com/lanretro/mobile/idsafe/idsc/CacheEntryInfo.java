/*
 * Per-entry record of GUID, last-update milliseconds, formatted timestamp and list index, filled
 * by BaseHelper.
 */
package com.lanretro.mobile.idsafe.idsc;

class CacheEntryInfo {
    protected String guid;
    protected long lastUpdateMs;
    protected String timestamp;
    protected int position;
}
