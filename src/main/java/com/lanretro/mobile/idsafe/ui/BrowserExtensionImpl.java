/*
 * Connects the shared browser to form filling through one WaxManager, built for a given browser
 * activity and WebView. initWaxEngine must run first, because every other call goes to waxManager,
 * which stays unset if construction failed. The two notification callbacks take results from item
 * pickers and fill the chosen identity or login into the page.
 */
package com.lanretro.mobile.idsafe.ui;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.webkit.WebView;

import com.lanretro.helper.IDSCManager;
import com.lanretro.mobile.idsafe.waxjs.IdscIdentity;
import com.lanretro.mobile.idsafe.waxjs.IdscLoginItem;
import com.lanretro.mobile.idsafe.waxjs.WaxManager;
import com.lanretro.mobile.idsc.shared.util.Utils;
import com.lanretro.mobile.safebrowser.ui.BaseBrowser;
import com.lanretro.mobile.safebrowser.ui.BrowserExtension;

import io.sentry.android.core.SentryLogcatAdapter;

import java.io.Serializable;

public class BrowserExtensionImpl implements BrowserExtension, Serializable {

    private static final long serialVersionUID = 1L;

    private WaxManager waxManager;
    private boolean autoLoginRequired = false;

    @Override
    public void initWaxEngine(BaseBrowser activity, WebView webView) {
        try {
        	Utils.timeStamp("WebFragment init WAX start");
            waxManager = new WaxManager(activity, webView);
            Utils.timeStamp("WebFragment init WAX end");
        } catch (Exception e) {
            e.printStackTrace();
            SentryLogcatAdapter.e("BrowserExtension", "exception occured when init wax manager");
        }
    }

    @Override
    public void injectBrowserHook() {
        waxManager.injectBrowserHook();
    }

    @Override
    public void showFillAssistant() {
        waxManager.showFillAssistant();
    }

    @Override
    public void showLoginAssistant() {
        waxManager.showLoginAssistant();
    }

    public void getWaxManager() {
    }

    @Override
    public int onIdentityNotificationReturned(int resultCode, Intent data) {
        Log.d("BrowserExtension", "enter onIdentityNotificationReturned.");
        switch (resultCode) {
        case Activity.RESULT_OK:
            // On RESULT_OK, the chosen identity is read from the extras under
            // USER_SELECTED_IDENTITY_ITEM and filled into the page; other codes do nothing. The
            // result code is returned unchanged.
            IdscIdentity item = (IdscIdentity) data.getExtras().get("USER_SELECTED_IDENTITY_ITEM");
            waxManager.fillSelectedIdentityItem(item);
            break;
        default:
            break;
        }
        return resultCode;
    }

    @Override
    public int onLoginNotificationReturned(int resultCode, Intent data) {
        Log.d("BrowserExtension", "enter onLoginNotificationReturned.");
        switch (resultCode) {
        case Activity.RESULT_OK:
            IdscLoginItem item = (IdscLoginItem) data.getExtras().get("USER_SELECTED_LOGIN_ITEM");
            waxManager.fillSelectedLoginItem(item);
            break;
        // Result code 2 is handled as a vault password error: it is logged and IDSCManager is
        // initialised again.
        case 2:
            SentryLogcatAdapter.e("BrowserExtension", "vault password error.");
            IDSCManager.getInstance().init();
            break;
        }
        return resultCode;
    }

    @Override
    public boolean isLoginAssistantDisplayPending() {
        return waxManager.isLoginAssistantDisplayPending();
    }

    @Override
    public boolean isAutoLoginRequired() {
        // Returns true on every call, whatever the page or the autoLoginRequired field.
        return true;
    }

    @Override
    public void setAutoSubmitLoginGuid(String loginGuid) {
        waxManager.setAutoSubmitLoginGuid(loginGuid);
    }
}
