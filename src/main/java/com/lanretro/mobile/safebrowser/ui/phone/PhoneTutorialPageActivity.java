/*
 * Phone tutorial screen that supplies its layout and web view ids. Before the inherited view
 * setup, it creates the phone tutorial page and runs its transformation, so the page is generated
 * before the base setup runs.
 */
package com.lanretro.mobile.safebrowser.ui.phone;

import com.lanretro.mobile.browser.R;
import com.lanretro.mobile.safebrowser.ui.TutorialPageActivity;

public class PhoneTutorialPageActivity extends TutorialPageActivity {
    @Override
    protected void initView() {
        super.tutorialPage = new PhoneTutorialPage();
        super.tutorialPage.doTransformation();
        super.initView();
    }

    @Override
    protected int viewID() {
        return R.id.tutorial_webview;
    }

    @Override
    protected int rootViewID() {
        return R.layout.tutorial_webview;
    }
}
