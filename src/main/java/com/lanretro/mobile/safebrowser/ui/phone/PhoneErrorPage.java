/*
 * Supplies the phone error page's bundled HTML template path and names its generated target file
 * error_page.html.
 */
package com.lanretro.mobile.safebrowser.ui.phone;

import com.lanretro.mobile.safebrowser.util.pages.ErrorPage;

public class PhoneErrorPage extends ErrorPage {
	@Override
	protected String getTemplateFileName() {
        return "error_page/phone_error_page.html";
    }
    
    @Override
    protected String getTargetFileName() {
        return "error_page.html";
    }
}
