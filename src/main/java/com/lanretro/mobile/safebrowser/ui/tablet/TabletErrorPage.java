/*
 * Tablet variant of ErrorPage with its own template and target name. The %css_for_7inches%
 * placeholder gets a stylesheet link for the tablet 7-inch CSS asset on small screens, and an
 * empty string otherwise.
 */
package com.lanretro.mobile.safebrowser.ui.tablet;

import com.lanretro.mobile.safebrowser.util.pages.ErrorPage;

public class TabletErrorPage extends ErrorPage {

    public TabletErrorPage() {
        if (isSmallScreen()) {
            addReplacementPair(
                    "%css_for_7inches%",
                    "<link rel=\"stylesheet\" type=\"text/css\" "
                            + "href=\"file:///android_asset/error_page/tablet_7inches.css\"/>");
        } else {
            addReplacementPair("%css_for_7inches%", "");
        }
    }

    @Override
    protected String getTargetFileName() {
        return "error_page.html";
    }

    @Override
    protected String getTemplateFileName() {
        return "error_page/tablet_error_page.html";
    }

}
