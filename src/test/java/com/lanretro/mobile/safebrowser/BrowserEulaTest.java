/*
 * Starts the app from the launcher and sends the host activity the same new-tab intent at three
 * stages: before the EULA is agreed, after agreeing, and after signing in. Only the last stage may
 * add a tab, which is checked against the tab count taken before the first intent and by the
 * loaded address.
 */
package com.lanretro.mobile.safebrowser;

import com.lanretro.mobile.idsafe.AppRunner;
import com.lanretro.mobile.idsafe.ui.phone.HostActivity;
import com.lanretro.mobile.idsafe.wrapper.JsSide;
import com.lanretro.mobile.safebrowser.license.LicenseManager;
import com.lanretro.mobile.safebrowser.ui.BaseTabManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import static com.lanretro.mobile.idsafe.StartBehindEulaTest.agreeToEula;
import static com.lanretro.mobile.idsafe.StartBehindEulaTest.startFromLauncher;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The browser's EULA as the app's start gates it (the browser's own first-launch screens belong to its standalone
 * start, which the manifest does not declare): on the app's host the browser opens nothing before the user agrees to
 * the EULA, then asks the user to sign in, then opens the page.
 */
@RunWith(AppRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class BrowserEulaTest {

    @Test
    public void theBrowserOpensPagesOnlyAfterTheEulaAndSignIn() throws Exception {
        BrowserHostTest.servers = JsSide.device();
        JsSide.online();
        HostActivity host = (HostActivity) startFromLauncher(RuntimeEnvironment.getApplication());
        BaseTabManager tabs = BaseTabManager.getInstance();
        // The tab manager is a shared instance that may already hold tabs, so the count is taken
        // before any intent and later counts are compared with it.
        int before = tabs.size();
        host.onNewIntent(BrowserHostTest.newTab("https://www.example.com/"));
        BrowserHostTest.idle();
        assertFalse(LicenseManager.isEulaAccepted());
        assertEquals(before, tabs.size());
        // Besides adding no tab, the host launched no other activity for the intent before the
        // EULA was agreed.
        assertNull(shadowOf(host).getNextStartedActivity());

        assertEquals("success", agreeToEula());
        assertTrue(LicenseManager.isEulaAccepted());
        // After agreeing but before signing in, the intent still adds no tab.
        host.onNewIntent(BrowserHostTest.newTab("https://www.example.com/"));
        assertEquals(before, tabs.size());
        BrowserHostTest.signIn(host);

        host.onNewIntent(BrowserHostTest.newTab("https://www.example.com/"));
        BrowserHostTest.idle();
        // Exactly one tab is added, for the intent sent after sign-in; the two earlier intents did
        // not leave a tab that opens later.
        assertEquals(before + 1, tabs.size());
        assertEquals("https://www.example.com/", BrowserHostTest.loaded());
    }
}
