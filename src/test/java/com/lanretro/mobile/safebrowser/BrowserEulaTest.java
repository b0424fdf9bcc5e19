package com.lanretro.mobile.safebrowser;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;

import com.evtevo.testing.DeviceKeyStore;
import com.lanretro.mobile.browser.R;
import com.lanretro.mobile.safebrowser.bookmark.Bookmarks;
import com.lanretro.mobile.safebrowser.license.LicenseManager;
import com.lanretro.mobile.safebrowser.ui.phone.PhoneInitlActivity;
import com.lanretro.mobile.safebrowser.ui.phone.PhoneTutorialPageActivity;
import com.lanretro.mobile.safebrowser.ui.tablet.FirstLaunchActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The first-launch EULA screen gates the browser until it is accepted. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BrowserTestApp.class)
public class BrowserEulaTest {
    private PhoneInitlActivity init;
    private Intent eula;

    @Before
    public void firstLaunch() {
        DeviceKeyStore.install();
        init = Robolectric.buildActivity(PhoneInitlActivity.class).setup().get();
        eula = shadowOf(init).getNextStartedActivityForResult().intent;
        shadowOf(init).getNextStartedActivity();
        assertEquals(FirstLaunchActivity.class.getName(), eula.getComponent().getClassName());
        assertFalse(LicenseManager.isEulaAccepted());
    }

    @Test
    public void acceptingOpensTheTutorialWithDefaultBookmarks() {
        FirstLaunchActivity screen = Robolectric.buildActivity(FirstLaunchActivity.class, eula).setup().get();
        screen.findViewById(R.id.first_launch_wizard_agree_btn).performClick();
        ShadowActivity shadowScreen = shadowOf(screen);
        assertEquals(Activity.RESULT_OK, shadowScreen.getResultCode());
        assertTrue(screen.isFinishing());

        shadowOf(init).receiveResult(eula, shadowScreen.getResultCode(), shadowScreen.getResultIntent());
        assertTrue(LicenseManager.isEulaAccepted());
        assertEquals(PhoneTutorialPageActivity.class.getName(),
                shadowOf(init).getNextStartedActivityForResult().intent.getComponent().getClassName());
        Cursor bookmarks = Bookmarks.getAllBookmarks();
        StringBuilder urls = new StringBuilder();
        while (bookmarks.moveToNext()) {
            urls.append(bookmarks.getString(bookmarks.getColumnIndexOrThrow("url"))).append(' ');
        }
        bookmarks.close();
        for (String url : init.getResources().getStringArray(R.array.default_bookmark_url)) {
            assertTrue(urls.toString(), urls.toString().contains(url.replaceAll("/$", "")));
        }
    }

    @Test
    public void decliningLeavesTheBrowserClosed() {
        shadowOf(init).receiveResult(eula, Activity.RESULT_CANCELED, null);
        assertFalse(LicenseManager.isEulaAccepted());
        assertTrue(init.isFinishing());
        assertNull(shadowOf(init).getNextStartedActivity());
    }
}
