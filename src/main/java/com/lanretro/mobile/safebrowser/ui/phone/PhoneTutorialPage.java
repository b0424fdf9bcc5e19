/*
 * Phone variant of the tutorial page that only names its template asset and the output file it is
 * written to.
 */
package com.lanretro.mobile.safebrowser.ui.phone;

import com.lanretro.mobile.safebrowser.util.pages.TutorialPage;

public class PhoneTutorialPage extends TutorialPage {

    public PhoneTutorialPage() {
        super();
    }

    @Override
    protected String getTemplateFileName() {
        return "tutorial_page/tutorial.html";
    }

    @Override
    protected String getTargetFileName() {
        return "phone_tutorial_page.html";
    }
}
