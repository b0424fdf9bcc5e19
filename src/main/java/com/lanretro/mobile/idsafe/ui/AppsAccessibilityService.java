/*
 * Accessibility-based autofill service that plugs app-specific behaviour into a shared
 * accessibility autofill base class and turns its autofill events into telemetry. On Oreo and
 * later, whenever the platform autofill service is enabled, it steps aside by disabling itself
 * after a short delay. It checks this both at creation and before processing each event. When it
 * does run, it registers a ping listener that maps each event name to a counter or analytics call.
 * It also answers the base class's queries about vault state and configuration, and it sends the
 * user to the overlay permission screen on error code 1.
 */
package com.lanretro.mobile.idsafe.ui;

import android.content.Intent;
import android.util.Log;

import com.pritario.telemetry.ServiceType;
import com.pritario.telemetry.Telemetry;
import com.evtevo.autofill.accessibility.AccessibilityInterface;
import com.evtevo.autofill.accessibility.PwmAccessibilityService;
import com.evtevo.autofill.accessibility.utils.AccessibilityHelper;
import com.evtevo.autofill.model.AutofillConfig;
import com.evtevo.autofill.model.VaultStatus;
import com.evtevo.autofill.ping.AutofillPingUtils;
import com.evtevo.autofill.ping.PingManager;
import com.lanretro.mobile.idsafe.R;
import com.lanretro.mobile.idsafe.autofillservice.VaultAuthActivity;
import com.lanretro.mobile.idsafe.autofillservice.authentication.AutofillVaultInterfaceImpl;
import com.lanretro.mobile.idsafe.cloudconnect.SSOAccountInfo;
import com.lanretro.mobile.idsafe.permission.EnableDrawOverApps;
import com.lanretro.mobile.idsafe.permission.GuidedPermissionRequest;
import com.lanretro.mobile.idsafe.ping.PingAccessibility;
import com.lanretro.mobile.idsafe.ping.TelemetryManager;
import com.lanretro.mobile.idsafe.util.APPVerifier;
import com.lanretro.mobile.idsafe.util.AsyncHandler;
import com.lanretro.mobile.idsafe.util.Utils;
import com.lanretro.ping.PingImplement;
import com.lanretro.vault.VaultManager;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class AppsAccessibilityService extends PwmAccessibilityService implements AccessibilityInterface {

    /**
     * Log tag built from the fully qualified class name.
     */
    private static final String TAG2 = AppsAccessibilityService.class.getName();

    /**
     * App-level ping helper, assigned in onCreate only after the service passes its checks; it is
     * a different type from the library PingImplement imported above.
     */
    private com.lanretro.mobile.idsafe.ping.PingImplement pingImplement;

    @Override
    public void onCreate() {
        // Returns before super.onCreate, so the base class is never set up when the service is
        // about to disable itself.
        if (Utils.isOreoAndAbove() && Utils.isAutofillServiceEnabledWithFallback(this)) {
            scheduleDisableSelf();
            return;
        }
        // Unsupported or blocked devices also skip base setup and listener registration.
        if (!isServiceEnabled()) {
            return;
        }
        super.onCreate();
        // Paired with the removal in onDestroy, so the singleton manager holds no reference to
        // this service once it is destroyed.
        PingManager.getInstance().addAutofillPingListener(autofillPingListener);
        pingImplement = com.lanretro.mobile.idsafe.ping.PingImplement.getInstance();

        // The guide back to the app for the accessibility permission is shown only when overlays
        // are already allowed.
        if (AccessibilityHelper.canDrawOverlays(this)) {
            GuidedPermissionRequest.INSTANCE.checkAndShowBackToAppGuide(this, GuidedPermissionRequest.PermissionGuide.ACCESSIBILITY);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs even when onCreate returned early without adding the listener.
        PingManager.getInstance().removeAutofillPingListener(autofillPingListener);
    }

    /**
     * Each event map carries its event name under autofill_event plus any extra properties. The
     * switch picks the ping to send from that name, and unknown names are dropped.
     */
    private PingManager.AutofillPingListener autofillPingListener = new PingManager.AutofillPingListener() {
        @Override
        public void onEvent(Map<String, String> atpPings, boolean isBrowserSupport) {
            Log.d(TAG2, "onEvent : " + atpPings);
            // Besides skipping empty events, this guards the switch, which would throw
            // NullPointerException on a null String.
            if (atpPings != null && atpPings.get("autofill_event") != null) {
                switch (atpPings.get("autofill_event")) {
                    case "Item Used":
                        // Copies every property except the event name, so the name is not sent
                        // again as a property.
                        Map<String, String> types = new HashMap<>();
                        for (Map.Entry<String, String> entry : atpPings.entrySet()) {
                            if (!entry.getKey().equals("autofill_event")) {
                                types.put(entry.getKey(), entry.getValue());
                            }
                        }
                        // Sent twice: first the full property map with the flag true, then a copy
                        // with sensitive properties removed and the flag false.
                        TelemetryManager.INSTANCE.sendAutofillPings("Item Used", types, true);
                        TelemetryManager.INSTANCE.sendAutofillPings("Item Used", AutofillPingUtils.INSTANCE.removeSensitiveProps(types), false);
                        break;
                    case "Item Fill Displayed":
                        // Same copy-and-send-twice pattern as Item Used.
                        Map<String, String> pingValues = new HashMap<>();
                        for (Map.Entry<String, String> entry : atpPings.entrySet()) {
                            if (!entry.getKey().equals("autofill_event")) {
                                pingValues.put(entry.getKey(), entry.getValue());
                            }
                        }
                        TelemetryManager.INSTANCE.sendAutofillPings("Item Fill Displayed", pingValues, true);
                        TelemetryManager.INSTANCE.sendAutofillPings("Item Fill Displayed", AutofillPingUtils.INSTANCE.removeSensitiveProps(pingValues), false);
                        break;
                    case "browser_package":
                        if (atpPings.get("ping_value") != null) {
                            // Forwards the browser package value as an instant info ping; nothing
                            // is sent when the value is absent.
                            pingImplement.sendInstantPing(AppsAccessibilityService.this, "14", "info", atpPings.get("ping_value"));
                        }
                        break;
                    case "tpa_chrome_accessibility_username_success_count":
                        pingImplement.tpaaUsernameSucessCountChrome(AppsAccessibilityService.this);
                        break;
                    case "tpa_accessibility_username_success_count":
                        pingImplement.tpaaUsernameSucessCount(AppsAccessibilityService.this);
                        // isBrowserSupport chooses between the browser fill-success ping, which
                        // takes the browser_package property, and the app fill-success ping.
                        if (isBrowserSupport) {
                            PingAccessibility.INSTANCE.accessibilityBrowserFillSuccess(atpPings.get("browser_package"));
                        } else {
                            PingAccessibility.INSTANCE.accessibilityAppFillSuccess();
                        }
                        break;
                    // Paired cases let the plain and chrome variants of an event share one counter
                    // call.
                    case "tpa_accessibility_password_success_count":
                    case "tpa_chrome_accessibility_password_success_count":
                        pingImplement.tpaaPasswordSuccessCount(AppsAccessibilityService.this);
                        break;
                    case "tpa_accessibility_no_count":
                    case "tpa_chrome_accessibility_no_count":
                        pingImplement.tpaaNoCount(AppsAccessibilityService.this);
                        break;
                    case "tpa_accessibility_yes_count":
                    case "tpa_chrome_accessibility_yes_count":
                        pingImplement.tpaaYesCount(AppsAccessibilityService.this);
                        break;
                    case "tpa_accessibilty_username_failure_count":
                    case "tpa_chrome_accessibilty_username_failure_count":
                        pingImplement.tpaaUsernameFailureCountChrome(AppsAccessibilityService.this);
                        break;
                    case "tpa_accessibilty_passowrd_failure_count":
                    case "tpa_chrome_accessibilty_passowrd_failure_count":
                        pingImplement.tpaaPasswordFailureCount(AppsAccessibilityService.this);
                        break;
                    case "accessibility_vault_open_count":
                    case "accessibility_chrome_vault_open_count":
                        // From here on, the counter calls also receive the event's
                        // isBrowserSupport flag.
                        pingImplement.tpaaVaultOpenCount(AppsAccessibilityService.this, isBrowserSupport);
                        break;
                    case "accessibility_vault_closed_count":
                    case "accessibility_chrome_vault_closed_count":
                        pingImplement.tpaaVaultClosedCount(AppsAccessibilityService.this, isBrowserSupport);
                        break;
                    case "tpa_chrome_accessibilty_multi_select_count":
                    case "tpa_accessibilty_multi_select_count":
                        pingImplement.tpaaMultiSelectCount(AppsAccessibilityService.this, isBrowserSupport);
                        break;
                    case "tpa_chrome_accessibilty_multi_cancel_count":
                    case "tpa_accessibilty_multi_cancel_count":
                        pingImplement.tpaaMultiCancelCount(AppsAccessibilityService.this, isBrowserSupport);
                        break;
                    case "tpa_chrome_accessibilty_mult_disp_count":
                    case "tpa_accessibilty_mult_disp_count":
                        pingImplement.tpaaMultiDispCount(AppsAccessibilityService.this, isBrowserSupport);
                        break;
                    case "tpa_chrome_accessibilty_click_norton_icon":
                    case "tpa_accessibilty_click_norton_icon":
                        // An icon click also records an app open from accessibility and runs the
                        // active-ping check before the icon-click counter.
                        PingImplement.getInstance().sendAppOpenPing("Accessibility", "Accessibility Icon");
                        PingImplement.getInstance().checkAndSendActivePing(AppsAccessibilityService.this);
                        pingImplement.tpaaClickNortonIcon(AppsAccessibilityService.this, isBrowserSupport);
                        break;
                    default:
                        break;
                }
            }
        }
    };

    @NotNull
    @Override
    public VaultStatus isAuthenticated() {
        // Three outcomes: not signed in gives NA_NOT_OK, signed in with the vault open gives
        // VAULT_AUTH_OK, and signed in with the vault locked gives VAULT_AUTH_NOT_OK.
        if (SSOAccountInfo.INSTANCE.isSSOLoggedIn()) {
            if (VaultManager.Companion.getInstance().isVaultOpen()) {
                return VaultStatus.VAULT_AUTH_OK;
            }
            return VaultStatus.VAULT_AUTH_NOT_OK;
        }
        return VaultStatus.NA_NOT_OK;
    }

    @Override
    protected boolean isServiceEnabled() {
        // True only when the device is supported and the user is not blocked; onCreate checks this
        // before doing any setup.
        boolean shouldBlockUser = Utils.shouldBlockUser(this);
        return APPVerifier.INSTANCE.isDeviceSupported(this) && !shouldBlockUser;
    }

    @Override
    protected void onError(int errorCode) {
        Log.d(TAG2, "onError: " + errorCode);
        // 1: overlay permission is missing
        if (errorCode == 1) {
            // FLAG_ACTIVITY_NEW_TASK is required because a service has no activity task to launch
            // into.
            Intent myIntent = new Intent(this, EnableDrawOverApps.class);
            myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(myIntent);
            // Tracks the start of the overlay permission request; other error codes are only
            // logged.
            Telemetry.INSTANCE.track(ServiceType.MixPanel, "Display Overlay Permission Initiated", null, true);
        }
    }

    @Override
    protected AccessibilityInterface getAccessibilityInterface() {
        // The service itself supplies the vault status and autofill configuration to the base
        // class.
        return this;
    }

    @NotNull
    @Override
    public AutofillConfig getAutofillConfig() {
        // Built fresh on each call: the app icon serves as the floating form icon,
        // VaultAuthActivity handles unlock, and a new vault interface instance is created.
        AutofillConfig autofillConfig = new AutofillConfig();
        autofillConfig.setFormFloatingIcon(R.drawable.app_icon);
        autofillConfig.setAuthActivity(VaultAuthActivity.class);
        autofillConfig.setVaultInterface(new AutofillVaultInterfaceImpl());
        return autofillConfig;
    }

    @Override
    protected boolean shouldProcessEvent() {
        // Repeats the onCreate check for every event, so the service stops itself if the platform
        // autofill service is turned on while it runs.
        if (Utils.isOreoAndAbove() && Utils.isAutofillServiceEnabledWithFallback(this)) {
            scheduleDisableSelf();
            return false;
        }
        return true;
    }

    private void scheduleDisableSelf() {
        // Posted to the main thread to run after 1000 ms; every call posts another request.
        AsyncHandler.postInMainThreadWithDelay(this::disableSelfSafely, 1000L);
    }

    private void disableSelfSafely() {
        // Any exception from disableSelf is swallowed, so a failed disable does not propagate out
        // of the posted task.
        try {
            this.disableSelf();
        } catch (Exception ignored) {
        }
    }
}
