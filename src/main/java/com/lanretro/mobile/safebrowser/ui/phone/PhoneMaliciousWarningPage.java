/*
 * Phone variant of the malicious-site warning page: it names the shared template asset and the
 * output file, and registers localized blocked-reason text for the %blocked_reason% placeholder.
 */
package com.lanretro.mobile.safebrowser.ui.phone;

import com.lanretro.mobile.browser.R;
import com.lanretro.mobile.safebrowser.util.pages.BaseHTMLBuilder;
import com.lanretro.mobile.safebrowser.util.pages.MaliciousWarningPage;

public class PhoneMaliciousWarningPage extends MaliciousWarningPage {

    @Override
    protected String getTemplateFileName() {
        return "warning_page/common_malicious_warning.html";

    }

    @Override
    protected String getTargetFileName() {
        return "malicious_waring.html";
    }

    public PhoneMaliciousWarningPage(){
        // BaseHTMLBuilder.sContext must already be set, since the string is resolved during
        // construction.
        String blockedReasonText = BaseHTMLBuilder.sContext.getString(R.string.wp_blocked_reason);
        addReplacementPair("%blocked_reason%", blockedReasonText);
    }
}
