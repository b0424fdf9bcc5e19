/*
 * Drives the app's autofill service as Android would. Each test signs in through the base class
 * with a vault of three logins, then sends either fill requests built from a login screen's view
 * structure or save requests for credentials typed on that screen. Fill answers are reduced by
 * offered to a map from dataset id to first filled value. Saves are checked through the vault
 * manager's login list and through the rows the app writes to its event and ping databases, which
 * are polled because the service works in the background.
 */
package com.lanretro.mobile.idsafe.autofillservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.service.autofill.Dataset;
import android.service.autofill.FillContext;
import android.service.autofill.FillResponse;
import android.service.autofill.ISaveCallback;
import android.service.autofill.SaveCallback;
import android.service.autofill.SaveRequest;
import android.view.autofill.AutofillValue;

import com.evtevo.autofill.testing.LoginScreen;
import com.evtevo.autofill.testing.Wait;
import com.lanretro.helper.IdscLoginItem;
import com.lanretro.mobile.idsafe.AppRunner;
import com.lanretro.mobile.idsafe.ping.PingMonitor;
import com.lanretro.vault.VaultManager;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/** Android's fill and save requests to the manifest's AppsAutofillService, with a signed-in user's vault. */
@RunWith(AppRunner.class)
public class AppsAutofillServiceTest extends AutofillTestBase {

    /** Each dataset's login (its id) and the user name it fills; the password comes when the user picks it. */
    private static Map<String, AutofillValue> offered(FillResponse response) {
        Map<String, AutofillValue> offered = new HashMap<>();
        for (Dataset dataset : response.getDatasets()) {
            // Only the first non-null field value is kept, so a dataset filling user name then
            // password maps to the user name; a dataset with no values maps to null, and datasets
            // sharing an id collapse to one entry.
            offered.put(dataset.getId(), dataset.getFieldValues().stream().filter(Objects::nonNull).findFirst().orElse(null));
        }
        return offered;
    }

    @Test
    public void appAndBrowserPageGetTheLoginsOfTheirSiteFromTheVault() throws Exception {
        // Must run first: it starts the app and fills guids, both of which the checks below read.
        signInWithVault();

        Map<String, AutofillValue> expected = new HashMap<>();
        expected.put(guids.get("ann"), AutofillValue.forText("ann"));
        expected.put(guids.get("ann.work"), AutofillValue.forText("ann.work"));
        // A package with no web domain is matched to the two logins stored for its site; each
        // entry is keyed by the GUID the vault returned when that login was added.
        assertEquals(expected, offered(fill(new LoginScreen("com.twitter.android", null).structure())));
        // A browser screen is matched by its web domain rather than its package, and that domain
        // yields only the third login.
        assertEquals(Collections.singleton(guids.get("ann.fb")),
                offered(fill(new LoginScreen("com.android.chrome", "https://m.facebook.com").structure())).keySet());
        // Offering two datasets in one answer is reported as multiple items; awaitRows polls until
        // that event row is written.
        assertTrue(awaitRows("mixpanel", "SELECT data FROM events", "Item Fill Displayed").contains("Multiple Items"));

        // Reinstalling the same package under a different certificate makes the service answer
        // null, so matching depends on the signature as well as the package name.
        install("com.twitter.android", "not-twitter-cert");
        assertNull(fill(new LoginScreen("com.twitter.android", null).structure()));
    }

    /** The user taps save on the screen that holds the user name and password. */
    private void save(String username, String password) throws Exception {
        LoginScreen screen = new LoginScreen("com.twitter.android", null);
        screen.activity.username.setText(username);
        screen.activity.password.setText(password);
        // A one-element array lets the anonymous callback set a flag that the polling lambda
        // reads.
        boolean[] done = new boolean[1];
        ISaveCallback callback = new ISaveCallback.Default() {
            @Override
            public void onSuccess(IntentSender intentSender) {
                done[0] = true;
            }
        };
        // The SaveCallback constructor taking the binder callback is reached by reflection and
        // made accessible; the wrapper then forwards success to the callback above.
        Constructor<SaveCallback> constructor = SaveCallback.class.getDeclaredConstructor(ISaveCallback.class);
        constructor.setAccessible(true);
        // A single fill context whose focused id is the user name field.
        SaveRequest request = new SaveRequest(
                new ArrayList<>(Collections.singletonList(new FillContext(1, screen.structure(), screen.activity.username.getAutofillId()))),
                new Bundle(), new ArrayList<>());
        service().onSaveRequest(request, constructor.newInstance(callback));
        // Only onSuccess is overridden, so only success sets the flag that ends this wait.
        Wait.until(() -> done[0]);
    }

    /** The vault's logins as the app lists them: the password by user name and site. */
    private static Map<String, String> vaultLogins() {
        Map<String, String> logins = new HashMap<>();
        for (IdscLoginItem login : VaultManager.Companion.getInstance().getAllLogins()) {
            // Keys join user name and URL with a space, so two logins with the same pair would
            // overwrite each other here.
            logins.put(login.getUserName() + " " + login.getUrl(), login.getPassword());
        }
        return logins;
    }

    @Test
    public void saveStoresANewLoginUpdatesAKnownOneAndCountsBoth() throws Exception {
        signInWithVault();

        // The first save is a user name the vault lacks; the second reuses an existing user name
        // for the same app, so it changes that login's password.
        save("new.user", "N3w-pass!");
        save("ann", "tw-pw-changed");

        Map<String, String> logins = vaultLogins();
        // Three logins from sign-in plus the one new login: the update did not add an entry.
        assertEquals(4, logins.size());
        assertEquals("N3w-pass!", logins.get("new.user https://twitter.com"));
        assertEquals("tw-pw-changed", logins.get("ann https://twitter.com"));
        // Waits for the update event, the later of the two saves, then checks the other events in
        // the same text.
        String telemetry = awaitRows("mixpanel", "SELECT data FROM events", "\"Update\"");
        assertTrue(telemetry, telemetry.contains("Autofill Save Used") && telemetry.contains("\"Save\""));
        // the daily alarm queues the counted save requests (Y) and saves (W) in the auto-save ping
        new PingMonitor().onReceive(app, new Intent(app, PingMonitor.class));
        // Picks the row whose &-separated fields include T=31 exactly, so a field such as T=310
        // does not match, unlike the plain contains test inside awaitRows.
        String ping = Arrays.stream(awaitRows("Ping.db", "SELECT content FROM task", "T=31").split("\n"))
                .filter(row -> Arrays.asList(row.split("&")).contains("T=31")).findFirst().orElse("");
        // Both save requests are counted and both saves, the update included.
        assertTrue(ping, Arrays.asList(ping.split("&")).containsAll(Arrays.asList("Y=2", "W=2")));
    }
}
