/*
 * Tutorial activity for tablets that supplies its layout and web view IDs and builds the tablet
 * tutorial page.
 */
package com.lanretro.mobile.safebrowser.ui.tablet;

import com.lanretro.mobile.browser.R;
import com.lanretro.mobile.safebrowser.ui.TutorialPageActivity;

public class TabletTutorialPageActivity extends TutorialPageActivity {

    @Override
    protected int rootViewID()
    {
        return R.layout.tutorial_webview;
    }

    @Override
    protected int viewID()
    {
        return R.id.tutorial_webview;
    }

    @Override
    protected void initView() {
        // The page is created and transformed before the base initView runs, so tutorialPage
        // already holds a transformed page by then.
        tutorialPage = new TabletTutorialPage();
        tutorialPage.doTransformation();
        super.initView();
    }
}
