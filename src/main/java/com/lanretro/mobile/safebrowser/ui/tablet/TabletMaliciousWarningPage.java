/*
 * Tablet version of the malicious-site warning page. It points at the shared warning template,
 * names its own output file, and fills the %blocked_reason% placeholder.
 */
package com.lanretro.mobile.safebrowser.ui.tablet;

import com.lanretro.mobile.browser.R;
import com.lanretro.mobile.safebrowser.util.pages.BaseHTMLBuilder;
import com.lanretro.mobile.safebrowser.util.pages.MaliciousWarningPage;

public class TabletMaliciousWarningPage extends MaliciousWarningPage{

    public TabletMaliciousWarningPage() {
        // The text comes through the static BaseHTMLBuilder.sContext, so that context must be set
        // before this page is constructed.
        addReplacementPair("%blocked_reason%", BaseHTMLBuilder.sContext.getString(R.string.wp_blocked_reason));

    }

    @Override
    protected String getTemplateFileName() {
        return "warning_page/common_malicious_warning.html";
    }

    @Override
    protected String getTargetFileName() {
        return "malicious_waring.html";
    }
}
