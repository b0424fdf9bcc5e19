/*
 * Points BlankPage at the tablet template asset and at the file name that output is written under.
 */
package com.lanretro.mobile.safebrowser.ui.tablet;

import com.lanretro.mobile.safebrowser.util.pages.BlankPage;

public class TabletBlankPage extends BlankPage {

    @Override
    protected String getTemplateFileName() {
        return "blank_page/tablet_blank_page.html";
    }

    @Override
    protected String getTargetFileName() {
        return "tablet_blank_page.html";
    }
}
