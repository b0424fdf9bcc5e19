package com.lanretro.mobile.idsafe.waxjs;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.webkit.WebView;

import com.evtevo.testing.DeviceKeyStore;
import com.lanretro.mobile.idsc.shared.config.ConfigurationManager;
import com.lanretro.mobile.safebrowser.BrowserTestApp;
import com.lanretro.mobile.safebrowser.BrowserTestHost;
import com.lanretro.mobile.safebrowser.ShadowWebIconDatabase;
import com.lanretro.mobile.safebrowser.ui.BaseTabManager;
import com.lanretro.mobile.safebrowser.ui.phone.WebFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/**
 * In-browser fill: the embedded browser's form filler (WAXImpl, BrowserExtensionImpl) gets the login the user picked
 * in the logins list (its activity result) and hands the page's form-fill script the login's username and password.
 */
@RunWith(org.robolectric.RobolectricTestRunner.class)
@Config(application = BrowserTestApp.class, shadows = ShadowWebIconDatabase.class)
public class BrowserFillTest {

    @Test
    public void pickedLoginIsHandedToThePageFill() {
        DeviceKeyStore.install();
        ConnectivityManager connectivity = (ConnectivityManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
        ConfigurationManager.getInstance().loadDefaultProperties()
                .setProperty("phone_host_activity_name", BrowserTestHost.class.getName());
        Robolectric.buildActivity(BrowserTestHost.class, new Intent().putExtra("key_url", "about:welcome")).setup();
        shadowOf(Looper.getMainLooper()).idle();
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
        tab.onActivityResult(45, Activity.RESULT_OK, new Intent().putExtra("USER_SELECTED_LOGIN_ITEM", login));
        shadowOf(Looper.getMainLooper()).idle();

        String fill = shadowOf(web).getLastLoadedUrl();
        assertTrue(fill, fill.matches("javascript: publicInstance\\w+\\.fillUserSelectedLogin\\(`.*`\\)"));
        assertTrue(fill, fill.contains("ann@example.com") && fill.contains("Pw-42!"));
    }
}
