/*
 * Tablet private-browsing page that renders its own template into its own output file. It adds an
 * extra stylesheet link only on small screens.
 */
package com.lanretro.mobile.safebrowser.ui.tablet;

import com.lanretro.mobile.safebrowser.util.pages.PrivateBrowsingPage;

public class TabletPrivateBrowsingPage extends PrivateBrowsingPage {

    public TabletPrivateBrowsingPage() {

        // Both branches give the placeholder a value, either the 7-inch stylesheet link or an
        // empty string, so it never stays literal in the page.
        if (isSmallScreen())
        {
            addReplacementPair("%css_for_7inches%", "<link rel=\"stylesheet\" type=\"text/css\" href=\"file:///android_asset/private_browsing_page/tablet_private_browsing_7inches.css\"/>");
        }
        else
            addReplacementPair("%css_for_7inches%", "");

    }

    @Override
    protected String getTargetFileName() {

        return "tablet_private_browsing_page.html";

    }

    @Override
    protected String getTemplateFileName() {
        return "private_browsing_page/tablet_private_browsing_page.html";
    }

}
