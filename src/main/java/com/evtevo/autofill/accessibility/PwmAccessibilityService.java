/*
 * Filters accessibility events from other apps and passes the relevant ones to the shared
 * PManagerServiceLogic, which is set up with the interface that a subclass supplies. onCreate
 * initialises that logic and reports a missing overlay permission through onError. Each event must
 * pass the subclass checks, the overlay permission, a lock-screen and screen-on check, and a
 * package filter; its type then decides what happens. Clicks and focus changes are forwarded only
 * when the event has a source and the active window belongs to the same package. Window state and
 * content changes are forwarded unless they come from the system UI package, which closes all
 * dialogs instead.
 */
package com.evtevo.autofill.accessibility;

import android.accessibilityservice.AccessibilityService;
import android.app.KeyguardManager;
import android.content.Context;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.evtevo.autofill.accessibility.utils.AccessibilityHelper;
import com.evtevo.autofill.ping.PingManager;
import com.evtevo.autofill.utils.FormFillingUtils;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

public abstract class PwmAccessibilityService extends AccessibilityService {

    private static final String TAG = PwmAccessibilityService.class.getSimpleName();
    /**
     * Set in onCreate; onAccessibilityEvent uses it without a null check.
     */
    private PManagerServiceLogic serviceLogic;
    protected static final int ERROR_NO_DRAW_OVERLAY_PERMISSION = 1;

    public PwmAccessibilityService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate");
        // init has to run before getInstance so that the shared logic is bound to this subclass's
        // interface.
        PManagerServiceLogic.init(getAccessibilityInterface());
        serviceLogic = PManagerServiceLogic.getInstance();
        // The service still starts without the permission; hasOverlayPermission then drops every
        // event until it is granted.
        if (! AccessibilityHelper.canDrawOverlays(this)) {
            onError(ERROR_NO_DRAW_OVERLAY_PERMISSION);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
    }


    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        if (!shouldProcessEvent()) {
            return;
        }

        // Events without a package name are dropped because each later step relies on the package.
        if (isServiceEnabled() && hasOverlayPermission() && (event != null) && (event.getPackageName() != null)) {

            CharSequence packageName = event.getPackageName();

            // Ignore event if from own package
            if (getPackageName().contentEquals(packageName))
                return;

            Context context = getApplicationContext();

            KeyguardManager myKM = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
            // While the keyguard is up, open dialogs are closed and the event goes no further.
            if ((myKM != null) && myKM.inKeyguardRestrictedInputMode()) {
                //it is locked
                serviceLogic.closeAllDialogs();
                return;
            }

            //checking if power is on
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // When the screen is not interactive, the event is dropped and dialogs are left as
            // they are.
            if (pm != null && (!pm.isInteractive()))
                return;

            // Checks if user has now open an explicitly ignored package and close
            // autofill badge icon if present.
            if (isIgnoredPackage(packageName)) {
                // An ignored package whose name contains "launcher" closes all dialogs, as the
                // user has left the app; other ignored packages leave the badge as it is.
                if (event.getPackageName().toString().contains("launcher"))
                    serviceLogic.closeAllDialogs();
                return;
            }


            switch (event.getEventType()) {
                case AccessibilityEvent.TYPE_VIEW_CLICKED:
                case AccessibilityEvent.TYPE_VIEW_FOCUSED:
                    Log.d(TAG, "AccessibilityEvent.TYPE_VIEW_CLICKED");
                    // A missing source, or either of the two caught exceptions, closes all dialogs
                    // and ends handling of the event.
                    try {
                        if (event.getSource() == null) {
                            serviceLogic.closeAllDialogs();
                            return;
                        }
                    } catch (NullPointerException | IllegalStateException e) {
                        serviceLogic.closeAllDialogs();
                        return;
                    }
                    AccessibilityNodeInfo window = getRootInActiveWindow();
                    if (window != null) {
                        // Only events from the package in the current active window go through, so
                        // events from another window are skipped.
                        if (window.getPackageName().equals(event.getPackageName())) {

                            // Events from browser packages also send a ping naming the package
                            // before the event is passed on.
                            if (FormFillingUtils.INSTANCE.isBrowserPackage(String.valueOf(window.getPackageName()))) {
                                Map<String, String> metaData = new HashMap<>();
                                metaData.put("autofill_event", "browser_package");
                                metaData.put("ping_value", String.valueOf(window.getPackageName()));
                                PingManager.getInstance().sendPing(metaData, true);
                            }

                            serviceLogic.onAccessibilityEvent(event);
                        }
                    }

                    break;
                case AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED:
                case AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED:
                    Log.d(TAG, "TYPE_WINDOW_STATE_CHANGED");
                    if (AccessibilityHelper.NOTIFICATION_SYSTEM_UI_PACKAGE_NAME.contentEquals(packageName)) {
                        serviceLogic.closeAllDialogs();
                    } else {
                        serviceLogic.onAccessibilityEvent(event);
                    }
                    break;
                default:
                    Log.d(TAG, "Do nothing");
            }
        }
    }

    /**
     * Checks whether events from the given package should be ignored.
     *
     * @param packageName package the event came from
     * @return true if packageName is ignored; only browser packages without
     * the no-fallback autofill service are handled.
     */
    private boolean isIgnoredPackage(@Nullable CharSequence packageName) {
        // The checks run in order and the ignore list comes first, so a browser on that list stays
        // ignored; only a browser that is on neither of the first two lists returns false.
        boolean isIgnored = true;

        if (TextUtils.isEmpty(packageName))
            return isIgnored;

        String pckName = (String) packageName;
        if (TextUtils.isEmpty(pckName))
            return isIgnored;


        if (FormFillingUtils.INSTANCE.isIgnorePackage(pckName)) {
            return isIgnored;
        } else if (FormFillingUtils.INSTANCE.isAutofillServiceBrowserWithNoFallback(pckName)) {
            return isIgnored;
        } else if (FormFillingUtils.INSTANCE.isBrowserPackage(pckName)) {
            isIgnored = false;
        }

        return isIgnored;
    }

    /**
     * Check for overlay permission
     *
     * @return true if permission is available, false otherwise.
     */
    private boolean hasOverlayPermission() {
        return AccessibilityHelper.canDrawOverlays(this);
    }

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        Log.d(TAG, "onServiceConnected");
    }

    @Override
    public void onInterrupt() {
        Log.d(TAG, "onInterrupt");
    }

    /**
     * Called once in onCreate to supply the interface that PManagerServiceLogic.init receives.
     */
    protected abstract AccessibilityInterface getAccessibilityInterface();

    protected abstract boolean isServiceEnabled();

    /**
     * Checked first for every event, before any other check.
     */
    protected abstract boolean shouldProcessEvent();

    protected abstract void onError(int errorCode);
}
