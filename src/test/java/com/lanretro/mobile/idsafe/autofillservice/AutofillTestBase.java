/*
 * Shared set-up for the autofill tests. signInWithVault signs a user in, creates a vault and adds
 * three logins through the JavaScript bridge, recording each GUID. startApp then takes the
 * application, installs a signed package and waits for the domain database. The application starts
 * lazily, so a test must call one of these two before fill, service, install or awaitRows, all of
 * which read app. fill and awaitRows turn the service's callbacks and its background database
 * writes into blocking calls by polling with Wait.
 */
package com.lanretro.mobile.idsafe.autofillservice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.assist.AssistStructure;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.ICancellationSignal;
import android.service.autofill.FillCallback;
import android.service.autofill.FillContext;
import android.service.autofill.FillRequest;
import android.service.autofill.FillResponse;
import android.service.autofill.IFillCallback;

import com.evtevo.autofill.room.PWMRoomDatabase;
import com.evtevo.autofill.testing.Wait;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.lanretro.mobile.idsafe.wrapper.JsSide;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The started app (AppRunner, its Application started lazily: a test signs in before it starts, or only starts it) on
 * a device where the Twitter app is installed, with the autofill library's domain database loaded.
 */
@LazyApplication(LazyApplication.LazyLoad.ON)
public abstract class AutofillTestBase {
    /**
     * The event type that bridge messages carry for vault operations, used by addLogin and unlock
     * alike.
     */
    static final String VAULT = "bec845ff-60d9-4508-8abc-af74ffbb3198";
    static final String VAULT_PASSWORD = "Vault-pw-55!";
    protected Application app;
    /**
     * Set only by signInWithVault; it stays null in tests that only call startApp.
     */
    protected JsSide js;
    /** The GUIDs of the vault's logins by user name. */
    protected final Map<String, String> guids = new HashMap<>();
    /**
     * Built on first use by service() and reused, so every fill and save request in one test
     * reaches the same instance.
     */
    private AppsAutofillService service;

    /**
     * Starts the app with a user signed in (the app's web sign-in) whose vault, made through the bridge as the
     * JavaScript makes it, holds two logins for twitter.com and one for facebook.com.
     */
    protected void signInWithVault() throws Exception {
        // Sign-in and vault creation come before startApp, while the lazily loaded application has
        // not yet started.
        JsSide.signIn("autofill@example.com", "signin-secret");
        js = new JsSide();
        // Each addLogin stores the returned GUID under its user name, so user names must differ
        // across calls.
        js.createVault(VAULT_PASSWORD);
        addLogin("https://twitter.com", "ann", "tw-pw-1");
        addLogin("https://twitter.com", "ann.work", "tw-pw-2");
        addLogin("https://facebook.com", "ann.fb", "fb-pw-1");
        startApp();
    }

    /** Starts the app (if no sign-in did), installs the Twitter app and waits for the domain database. */
    protected void startApp() {
        // Assigned here rather than at construction because the application loads lazily; install
        // and awaitRows depend on it.
        app = RuntimeEnvironment.getApplication();
        // Installed before the wait so that fill requests for this package find it signed with the
        // expected certificate.
        install("com.twitter.android", "twitter-cert");
        // the domain database loads from raw/domain_db on the first use of the autofill helper
        com.evtevo.autofill.autofillservice.AutofillHelper.INSTANCE.getTAG();
        // Polls until the domain mapping table has rows for the installed package; the query runs
        // off the main thread through Wait.offMain, and any exception is rethrown as an
        // AssertionError so the test fails at once.
        Wait.until(() -> {
            try {
                return !Wait.offMain(() -> PWMRoomDatabase.Companion.getDatabase(app).domainMappingDao()
                        .getPackagesByPackageName("com.twitter.android")).isEmpty();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    /** The unlock screen's message with the password the user types. */
    static WritableMap unlock(String password) {
        // Nests the typed password under data, beside the vault event type and the unlock event
        // name.
        WritableMap message = JsSide.map("eventType", VAULT, "vaultEventType", "unlockWithPassword");
        message.putMap("data", JsSide.map("password", password));
        return message;
    }

    private void addLogin(String url, String username, String password) throws Exception {
        WritableMap login = JsSide.map("siteName", url.substring(8), "loginURL", url, "username", username,
                "password", password, "loginNotes", "", "favIcon", "");
        // The guid is sent as null, and the new login's GUID is read back from the first element
        // of the answer.
        login.putNull("guid");
        for (String flag : new String[] {"secure", "favorite", "autofillEnabled", "autoSubmitEnabled"}) {
            login.putBoolean(flag, false);
        }
        WritableMap add = JsSide.map("eventType", VAULT, "vaultEventType", "eec66dc2-84b6-11ec-a8a3-0242ac120002", "itemType", "login");
        add.putMap("data", login);
        guids.put(username, ((ReadableMap) js.ask(add)[0]).getString("guid"));
    }

    /** The device's package manager lists the app, signed by the certificate. */
    protected void install(String packageName, String certificate) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // The certificate is just the text's bytes, so two different texts model two different
        // signers.
        info.signatures = new Signature[] {new Signature(certificate.getBytes())};
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** The manifest's autofill service, as Android binds it (once). */
    protected AppsAutofillService service() {
        if (service == null) {
            service = Robolectric.buildService(AppsAutofillService.class).create().get();
        }
        return service;
    }

    /** Android asks the service to fill the screen; waits for its answer. */
    protected FillResponse fill(AssistStructure structure) {
        // The response and the done flag are kept apart because a null response is a valid answer
        // that must still end the wait.
        FillResponse[] answer = new FillResponse[1];
        boolean[] answered = new boolean[1];
        IFillCallback callback = new IFillCallback.Default() {
            @Override
            public void onSuccess(FillResponse response) {
                answer[0] = response;
                answered[0] = true;
            }

            @Override
            public void onFailure(int requestId, CharSequence message) {
                // A failure also ends the wait and leaves the answer null, so callers cannot tell
                // it apart from a null response.
                answered[0] = true;
            }

            // Cancellation is ignored because these requests are never cancelled.
            @Override
            public void onCancellable(ICancellationSignal cancellation) {
            }
        };
        // The focused id is the root view of the first window, inside a single context with id 1.
        FillContext context = new FillContext(1, structure, structure.getWindowNodeAt(0).getRootViewNode().getAutofillId());
        // Request id 1, no client state and flags 0.
        FillRequest request = new FillRequest(1, new ArrayList<>(Collections.singletonList(context)),
                new ArrayList<>(), new Bundle(), 0, null, null);
        // The FillCallback wraps the binder callback under the same request id 1.
        service().onFillRequest(request, new android.os.CancellationSignal(), new FillCallback(callback, 1));
        Wait.until(() -> answered[0]);
        return answer[0];
    }

    /** Waits until the first column of the query's rows, in the app's database, holds the text; returns them. */
    protected String awaitRows(String database, String query, String text) {
        // Holds the last text read, so the lambda can update it; it stays empty while the database
        // file does not exist.
        String[] rows = {""};
        Wait.until(() -> {
            File file = app.getDatabasePath(database);
            // The app may create the file later, from the background, so a missing file just means
            // another poll.
            if (file.exists()) {
                try (SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
                     Cursor cursor = db.rawQuery(query, null)) {
                    StringBuilder all = new StringBuilder();
                    while (cursor.moveToNext()) {
                        // Only the first column is read and each row ends with a newline, which
                        // callers split on.
                        all.append(cursor.getString(0)).append('\n');
                    }
                    rows[0] = all.toString();
                }
            }
            // A substring match over all rows, so any row containing the text ends the wait.
            return rows[0].contains(text);
        });
        return rows[0];
    }
}
