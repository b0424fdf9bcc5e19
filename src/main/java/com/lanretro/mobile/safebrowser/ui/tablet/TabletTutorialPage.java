/*
 * Tablet tutorial page that names the tablet tutorial template to transform and the target file
 * name for the result.
 */
package com.lanretro.mobile.safebrowser.ui.tablet;

import com.lanretro.mobile.safebrowser.util.pages.TutorialPage;

public class TabletTutorialPage extends TutorialPage {

    @Override
    protected String getTemplateFileName() {
        return "tutorial_page/tutorial_tablet.html";
    }

    @Override
    protected String getTargetFileName() {
        return "tablet_tutorial_page.html";
    }
}
