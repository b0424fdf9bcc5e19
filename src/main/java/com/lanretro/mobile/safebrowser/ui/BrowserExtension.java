/*
 * Declares the hooks a browser component exposes for WebView injection, login and fill assistants,
 * queued auto-submit logins, and results from login and identity notifications, plus the shared
 * keys and notification codes.
 */
package com.lanretro.mobile.safebrowser.ui;

import android.content.Intent;
import android.webkit.WebView;

public interface BrowserExtension {
    String USER_SELECTED_LOGIN_ITEM = "USER_SELECTED_LOGIN_ITEM";
    int IDSAFE_LOGIN_NOTIFICATION = 45;
    String USER_SELECTED_IDENTITY_ITEM = "USER_SELECTED_IDENTITY_ITEM";

    /**
     * Interface fields are implicitly public static final, so the explicit modifier here changes
     * nothing.
     */
    public int RESULT_VAULT_PASSWD_ERROR = 2;

    int IDSAFE_IDENTITY_NOTIFICATION = 46;

    void injectBrowserHook();

    boolean isLoginAssistantDisplayPending();

    void showLoginAssistant();

    void showFillAssistant();

    void setAutoSubmitLoginGuid(String loginGuid);

    /**
     * Determine whether auto login required
     */
    boolean isAutoLoginRequired();

    void initWaxEngine(BaseBrowser baseBrowser, WebView webView);

    int onLoginNotificationReturned(int resultCode, Intent data);

    int onIdentityNotificationReturned(int resultCode, Intent data);
}
