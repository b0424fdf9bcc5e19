/*
 * Phone variant of the private-browsing page that only chooses its template asset and output file
 * name; all building is inherited from PrivateBrowsingPage.
 */
package com.lanretro.mobile.safebrowser.ui.phone;

import com.lanretro.mobile.safebrowser.util.pages.PrivateBrowsingPage;

public class PhonePrivateBrowsingPage extends PrivateBrowsingPage {

    @Override
    protected String getTemplateFileName() {
        return "private_browsing_page/phone_private_browsing_page.html";
    }

    @Override
    protected String getTargetFileName() {
        return "phone_private_browsing_page.html";
    }

    public PhonePrivateBrowsingPage() {
        super();
    }
}
