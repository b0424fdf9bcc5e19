/*
 * Throttles three login-related actions by remembering when each last happened. Callers record an
 * event with a setter and later ask the matching should method, passing the current time in the
 * same unit. Auto-submit and prompt are throttled per URL, ignoring case, while login capture is
 * throttled globally.
 */
package com.lanretro.mobile.safebrowser.ui;

import android.text.TextUtils;
import android.util.Log;

public class WebPageWaxer {

    /**
     * The windows are 60, 15 and 5 seconds, provided callers pass times in milliseconds.
     */
    private static final long TIME_INTERVAL_AUTO_SUBMIT = 60 * 1000;
    private static final long TIME_INTERVAL_LOGIN_PROMPT = 15 * 1000;
    private static final long TIME_INTERVAL_LOGIN_CAPTURE = 5 * 1000;

    /**
     * Because these start at zero, the first check passes for any realistic current time.
     */
    private long autoSubmitTime = 0;

    private long promptTime = 0;

    private long lastLoginCaptureTime = 0;

    private String autoSubmitUrl = null;

    private String promptUrl = null;


    public void setAutoSubmit(String url, long time) {
        Log.d("WebPageWaxer", "setAutoSubmit");

        autoSubmitUrl = url;
        autoSubmitTime = time;
    }

    public void setLastLoginCapturePrompt(long time) {
        Log.d("WebPageWaxer", "setLastLoginCapturePrompt");

        lastLoginCaptureTime = time;
    }

    public void setPrompt(String url, long time) {
        Log.d("WebPageWaxer", "setPrompt");

        promptUrl = url;
        promptTime = time;
    }

    public boolean shouldAutoSubmit(String url, long currentTime) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        // A call is blocked only when both conditions hold. setAutoSubmit(u, 1000) then
        // shouldAutoSubmit(u, 30000) gives 29000 < 60000, so false; a different URL, or a time of
        // 61001, gives true.
        if (currentTime - autoSubmitTime < TIME_INTERVAL_AUTO_SUBMIT
                && url.equalsIgnoreCase(autoSubmitUrl)) {
            Log.d("WebPageWaxer", "should not autoSubmit, two frequncy.");
            return false;
        }

        return true;
    }

    public boolean shouldContinueLoginCapture(long currentTime) {
        if (currentTime - lastLoginCaptureTime < TIME_INTERVAL_LOGIN_CAPTURE) {
            Log.d("WebPageWaxer", "should not capture login, two frequncy.");

            return false;
        }
        return true;

    }

    public boolean shouldPrompt(String url, long currentTime) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        if (currentTime - promptTime < TIME_INTERVAL_LOGIN_PROMPT
                && url.equalsIgnoreCase(promptUrl)) {
            Log.d("WebPageWaxer", "should not prompt, two frequncy.");
            return false;
        }
        return true;
    }

}
