package com.lanretro.mobile.idsafe.waxjs;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.lanretro.mobile.idsafe.AppRunner;
import com.lanretro.mobile.idsafe.StartBehindEulaTest;
import com.lanretro.mobile.idsafe.ui.phone.HostActivity;
import com.lanretro.mobile.safebrowser.ui.BaseTabManager;
import com.lanretro.mobile.safebrowser.ui.phone.WebFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/**
 * In-browser fill: the embedded browser's form filler (WAXImpl, BrowserExtensionImpl) gets the login the user picked
 * in the logins list (its activity result, which the app's host hands the tab) and hands the page's form-fill script the login's username and password.
 */
@RunWith(AppRunner.class)
public class BrowserFillTest {

    @Test
    public void pickedLoginIsHandedToThePageFill() throws Exception {
        HostActivity host = (HostActivity) StartBehindEulaTest.startFromLauncher(RuntimeEnvironment.getApplication());
        WebFragment tab = (WebFragment) BaseTabManager.getInstance().getActiveTabFragment();
        WebView web = tab.getWebView();
        String page = "https://www.example.com/login";
        web.loadUrl(page);
        shadowOf(web).getWebViewClient().onPageStarted(web, page, null);
        shadowOf(web).getWebViewClient().onPageFinished(web, page);
        shadowOf(Looper.getMainLooper()).idle();

        IdscLoginItem login = new IdscLoginItem();
        login.setGuid("login-1");
        login.setUrl(page);
        login.setBaseDomain("example.com");
        login.setUserName("ann@example.com");
        login.setPassword("Pw-42!");
        host.onActivityResult(45, Activity.RESULT_OK, new Intent().putExtra("USER_SELECTED_LOGIN_ITEM", login));
        shadowOf(Looper.getMainLooper()).idle();

        String fill = shadowOf(web).getLastLoadedUrl();
        assertTrue(fill, fill.matches("javascript: publicInstance\\w+\\.fillUserSelectedLogin\\(`.*`\\)"));
        assertTrue(fill, fill.contains("ann@example.com") && fill.contains("Pw-42!"));
    }
}
