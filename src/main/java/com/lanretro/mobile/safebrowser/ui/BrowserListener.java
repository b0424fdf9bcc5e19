package com.lanretro.mobile.safebrowser.ui;

import java.util.Map;

/**
 * Implemented by the host that owns the browser fragments.
 */
public interface BrowserListener {

    /**
     * Set current active browser fragment
     */
    void setActiveFragment(BaseBrowser baseBrowser);

    /**
     * Get all Browser cache.
     */
    Map<String, Object> getCache();

    /**
     * Check if browser is showing.
     */
    Boolean isBrowserShowing();

    /**
     * Show tab manager
     */
    void launchTabManager();
}
