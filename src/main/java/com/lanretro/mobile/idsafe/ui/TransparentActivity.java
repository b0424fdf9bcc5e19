/*
 * Handles taps on remote unlock notifications. onResume either shows a sign-in dialog or passes
 * the intent to handleIntent on an AsyncTask background thread, where the "action" extra picks the
 * path. "signin" and "cancel" are handled at once. "accept" and "reject" with a "payload" extra
 * parse an unlock request, drop it if it has expired, and pass it to RemoteUnlockVaultClient,
 * whose callback lands in handleUnlockResponse. Most paths finish the activity with a fade, either
 * directly, after starting the error DialogActivity, or through onDismiss when the sign-in dialog
 * closes. Most outcomes also bump a ping counter and send a telemetry event.
 */
package com.lanretro.mobile.idsafe.ui;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;

import androidx.appcompat.app.AppCompatActivity;

import com.google.common.base.Strings;
import com.lanretro.idsafe.remoteunlock.model.ResponseData;
import com.lanretro.mobile.idsafe.AppVaultBridge;
import com.lanretro.mobile.idsafe.R;
import com.lanretro.mobile.idsafe.ping.PingImplement;
import com.lanretro.mobile.idsafe.ping.TelemetryManager;
import com.lanretro.mobile.idsafe.ping.TelemetryManagerKt;
import com.lanretro.mobile.idsafe.util.Utils;
import com.lanretro.mobile.idsafe.vaultunlock.RemoteUnlockVaultClient;
import com.lanretro.mobile.idsc.shared.logging.SecureLogger2;
import com.lanretro.vault.unlock.messages.Unlock;

import java.util.logging.Level;

public class TransparentActivity extends AppCompatActivity implements DialogInterface.OnDismissListener {

    /**
     * Kept across onResume calls; showSignInDialog builds a new dialog only when none exists or
     * the old one is not showing.
     */
    private AlertDialog alertDialog;

    /**
     * Boolean intent extra key. When it is true, or "inappAlert" is true, onResume shows the
     * sign-in dialog instead of handling a notification action.
     */
    public static final String SIGN_IN_DIALOG = "signin_dialog";

    public static final String PROTO_STRING = "proto_string";

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A null intent leaves nothing to handle, so the activity just closes.
        Intent intent = getIntent();
        if (intent == null) {
            finishWithFade();
            return;
        }
        if (intent.getBooleanExtra(SIGN_IN_DIALOG, false) || intent.getBooleanExtra("inappAlert", false)) {
            showSignInDialog();
        } else {
            // handleIntent runs on AsyncTask's shared background executor, not the main thread.
            // Everything it starts, including the unlock request, begins there.
            AsyncTask.execute(() -> TransparentActivity.this.handleIntentAsync(intent));
        }
    }

    /**
     * Calling overridePendingTransition right after finish() makes the closing use the fade
     * animations instead of the default transition.
     */
    private void finishWithFade() {
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    private void handleIntent(Intent intent) {
        // The notification is cancelled before any action is matched, so it goes away whichever
        // branch follows.
        cancelNotification(this, intent);
        final String actionType = intent.getStringExtra("action");
        final String protoData = intent.getStringExtra("payload");
        // Action names are compared case-insensitively, so "SignIn" or "ACCEPT" take the same
        // paths as the lowercase forms.
        if ("signin".equalsIgnoreCase(actionType)) {
            Intent appEntry = new Intent(this, EntryActivity.class);
            appEntry.putExtra("signin", "signin");
            // Passes the "signinCause" extra on to EntryActivity unchanged, even when it is null.
            appEntry.putExtra("signinCause", intent.getStringExtra("signinCause"));
            this.startActivity(appEntry);
            PingImplement.getInstance().incrementByOne(this,"remote_unlock_request_sign_in_click_count");
            TelemetryManagerKt.sendMobileUnlockSignInNotification(TelemetryManager.INSTANCE, "SignIn", null);
            finishWithFade();
        } else if ("cancel".equalsIgnoreCase(actionType)) {
            finishWithFade();
            PingImplement.getInstance().incrementByOne(this,"remote_unlock_request_cancel_click_count");
            TelemetryManagerKt.sendMobileUnlockSignInNotification(TelemetryManager.INSTANCE, "Canceled", null);
            return;
        }

        if (protoData != null) {
            // A payload without an action cannot be answered, so the error dialog is shown and the
            // activity closes.
            if (Strings.isNullOrEmpty(actionType)) {
                showErrorDialog();
            } else {
                if (actionType.equalsIgnoreCase("accept") || actionType.equalsIgnoreCase("reject")) {
                    // The saved payload is cleared before the request is parsed and checked, so it
                    // is cleared even when the request turns out to be expired.
                    Utils.clearNotificationPayload(this);
                    Unlock.UnlockRequest request = Utils.parseUnlockRequestPayload(protoData);
                    // Expiry is judged from the request's UTime. The log line prints that value
                    // next to System.currentTimeMillis().
                    if (Utils.isNotificationExpired(request.getUTime())) {
                        SecureLogger2.log(Level.INFO, TransparentActivity.class.getName(), "handleNotification",
                                "Timeout Error: System Time" + System.currentTimeMillis() + " Notification Sent Time" + request.getUTime());
                        PingImplement.getInstance().incrementByOne(this,"remote_unlock_request_response_timeout");
                        TelemetryManagerKt.sendMobileUnlockRegistrationNotification(TelemetryManager.INSTANCE, "Timeout", null);
                        // An expired reject just closes the activity; only an expired
                        // accept shows the error.
                        if (actionType.equalsIgnoreCase("accept")) {
                            showErrorDialog();
                        } else {
                            finishWithFade();
                        }
                        return;
                    }
                    if(actionType.equalsIgnoreCase("accept")){
                        PingImplement.getInstance().incrementByOne(this,"remote_unlock_request_approve_click_count");
                        TelemetryManagerKt.sendMobileUnlockRegistrationNotification(TelemetryManager.INSTANCE, "Accepted", null);
                    } else {
                        PingImplement.getInstance().incrementByOne(this,"remote_unlock_request_denied_click_count");
                        TelemetryManagerKt.sendMobileUnlockRegistrationNotification(TelemetryManager.INSTANCE, "Denied", null);
                    }
                    // The client gets the raw payload string and the action. The parsed request is
                    // kept only for the callback, which needs its bump session id for the error
                    // ping.
                    RemoteUnlockVaultClient remoteUnlockVaultClient = new RemoteUnlockVaultClient(this);
                    remoteUnlockVaultClient.handleUnlockRequest(protoData, actionType,
                            (data, ex) -> handleUnlockResponse(request, data, ex));
                    // These two pings use com.lanretro.ping.PingImplement, not the idsafe.ping
                    // class imported above.
                    com.lanretro.ping.PingImplement.getInstance().checkAndSendActivePing(this);
                    com.lanretro.ping.PingImplement.getInstance().sendAppOpenPing("Notification","Remote Unlock");
                }
            }
        } else {
            // With no payload there is no unlock request to answer, so the activity closes.
            finishWithFade();
        }
    }

    private void cancelNotification(Context context, Intent args) {
        // A missing "notification_id" extra defaults to 0, so the notification with id 0 is the
        // one cancelled.
        int id = args.getIntExtra("notification_id", 0);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(id);
    }

    /**
     * An exception takes precedence over any data. With no exception the activity closes either
     * way, and only a status code of 200 increments the success counter; null data or any other
     * code closes without a ping.
     */
    private void handleUnlockResponse(Unlock.UnlockRequest request, ResponseData data, Exception ex) {
        if (ex != null) {
            SecureLogger2.log(Level.INFO, TransparentActivity.class.getName(), "handleNotification", "Error Message :" + ex.getMessage());
            // Sends null as the outcome and the exception message as the error text.
            TelemetryManagerKt.sendMobileUnlockRegistrationNotification(TelemetryManager.INSTANCE, null, ex.getMessage());
            showErrorDialog();
            PingImplement.getInstance().remoteUnlockErrorMessage(this, "remote_unlock_error_message:("+request.getBumpSessionid()+")", ex.getMessage());
            return;
        }

        if (data != null && data.getStatusCode() == 200) {
            PingImplement.getInstance().incrementByOne(this,"remote_unlock_request_sent_success");
            finishWithFade();
        } else {
            finishWithFade();
        }
    }

    private void handleIntentAsync(Intent intent) {
        // Only forwards to handleIntent; this is the method the AsyncTask lambda calls.
        this.handleIntent(intent);
    }

    // Finish this activity once the dialog is dismissed, unless it is already finishing
    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        if (!this.isFinishing()) {
            finishWithFade();
        }
    }

    private void showErrorDialog() {
        // The error is shown by a separate DialogActivity built from three string resources, and
        // this activity finishes right after starting it.
        Intent intent = DialogActivity.createDialog(this, getString(R.string.remote_unlock_alert_title),
                getString(R.string.remote_unlock_request_error_message),
                getString(R.string.remote_unlock_dismiss_btn));
        startActivity(intent);
        finishWithFade();
    }

    private void showSignInDialog() {
        // Whether the dialog is reused or rebuilt, the dismiss listener, the non-cancelable flag
        // and show() below are applied to alertDialog.
        if (alertDialog == null || !alertDialog.isShowing()) {
            alertDialog = com.lanretro.mobile.idsc.shared.util.Utils.createAlertDialog(this, R.drawable.icon_password_manager,
                    R.string.remote_unlock_alert_title,
                    getString(R.string.remote_unlock_signin_error_message,
                            getString(R.string.passwordless_unlock_feature_name),
                            getString(R.string.brand_name)
                    ), R.string.remote_unlock_signin_btn,
                    (dialog, which) -> {
                        dialog.dismiss();
                        // Logs out with a "Manual" reason whose message says remote unlock signed
                        // in to a different account.
                        AppVaultBridge.INSTANCE.logout("Manual", "Remote unlock logged in to different account", null);
                        TelemetryManagerKt.sendMobileUnlockSignInNotification(TelemetryManager.INSTANCE, "SignIn", null);
                        PingImplement.getInstance().incrementByOne(this,"remote_unlock_request_sign_in_click_count");
                    }, R.string.remote_unlock_cancel_btn,
                    (dialog, which) -> {
                        dialog.dismiss();
                        PingImplement.getInstance().incrementByOne(this,"remote_unlock_request_cancel_click_count");
                        TelemetryManagerKt.sendMobileUnlockSignInNotification(TelemetryManager.INSTANCE, "Canceled", null);
                    }
            );
        }

        // Either button dismisses the dialog, and dismissal calls onDismiss, which finishes the
        // activity. setCancelable(false) stops the back key from closing it without a button.
        alertDialog.setOnDismissListener(this);
        alertDialog.setCancelable(false);
        alertDialog.show();
        // "Shown" is sent on every call, including when an already showing dialog was reused.
        TelemetryManagerKt.sendMobileUnlockSignInNotification(TelemetryManager.INSTANCE, "Shown", null);
    }
}
