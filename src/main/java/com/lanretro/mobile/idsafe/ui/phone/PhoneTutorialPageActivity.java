/*
 * Phone tutorial page that gives TutorialPageActivity its layout and view ids, and after the base
 * initView sets the page-status text to "1".
 */
package com.lanretro.mobile.idsafe.ui.phone;

import android.widget.TextView;

import com.lanretro.mobile.idsafe.R;
import com.lanretro.mobile.idsafe.ui.TutorialPageActivity;

public class PhoneTutorialPageActivity extends TutorialPageActivity {

    @Override
    protected void initView() {
        super.initView();
        ((TextView) findViewById(R.id.phone_status_pages_text)).setText("1");
    }

    @Override
    protected int rootViewID() {
        return R.layout.phone_tutorial_page;
    }

    @Override
    protected int viewID() {
        // An id inside the layout returned by rootViewID.
        return R.id.phone_toturial_page;
    }

}
