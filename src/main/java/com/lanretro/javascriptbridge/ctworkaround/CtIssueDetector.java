/*
 * Checks the system WebView's version name on each call; the class keeps no state and cannot be
 * instantiated.
 */
package com.lanretro.javascriptbridge.ctworkaround;

import android.content.pm.PackageInfo;
import android.webkit.WebView;

/**
 * Tells whether the installed WebView is a build (major version 83) that wrongly rejects sites for
 * their Certificate Transparency policy, so those errors may be checked outside the WebView.
 */
public final class CtIssueDetector {
    private static final int AFFECTED_MAJOR_VERSION = 83;

    private CtIssueDetector() {
    }

    public static boolean isAffected() {
        PackageInfo webView = WebView.getCurrentWebViewPackage();
        // When there is no WebView package or no version name, it counts as unaffected.
        if (webView == null || webView.versionName == null) {
            return false;
        }
        String major = webView.versionName.split("\\.")[0];
        try {
            return Integer.parseInt(major) == AFFECTED_MAJOR_VERSION;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
