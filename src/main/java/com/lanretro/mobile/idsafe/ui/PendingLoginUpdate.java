/*
 * Process-wide enum singleton that keeps pending login value arrays in a concurrent map keyed by
 * id. Setting an existing id replaces its array, and getVaultItems returns the map's live values
 * view.
 */
package com.lanretro.mobile.idsafe.ui;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public enum PendingLoginUpdate {
    INSTANCE;

    volatile Map<String, Object[]> vaultItems;

    PendingLoginUpdate() {
        vaultItems = new ConcurrentHashMap<>();
    }

    public void clear() {
        vaultItems.clear();
    }

    public Collection<Object[]> getVaultItems() {
        return vaultItems.values();
    }

    public void setVaultItems(String id, Object[] values) {

        vaultItems.put(id, values);
    }
}
