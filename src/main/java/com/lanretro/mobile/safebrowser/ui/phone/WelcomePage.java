/*
 * Gives BlankPage the welcome page's target file name and the path of its template file.
 */
package com.lanretro.mobile.safebrowser.ui.phone;

import com.lanretro.mobile.safebrowser.util.pages.BlankPage;

/**
 * Internal page used by the browser.
 */
public class WelcomePage extends BlankPage {

    @Override
    protected String getTargetFileName() {
        return "welcome_page.html";
    }

    @Override
    protected String getTemplateFileName() {
        return "welcome_page/welcome_page.html";
    }
}
