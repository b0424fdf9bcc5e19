/*
 * Supplies the phone blank page's bundled HTML template path, blank_page/phone_blank_page.html,
 * and its target file name.
 */
package com.lanretro.mobile.safebrowser.ui.phone;

import com.lanretro.mobile.safebrowser.util.pages.BlankPage;

public class PhoneBlankPage extends BlankPage {
    @Override
    protected String getTemplateFileName() {
        return "blank_page/phone_blank_page.html";
    }
    
    @Override
    protected String getTargetFileName() {
        return "phone_blank_page.html";
    }
}
