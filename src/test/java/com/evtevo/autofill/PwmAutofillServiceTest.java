package com.evtevo.autofill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Intent;
import android.service.autofill.Dataset;
import android.service.autofill.FillContext;
import android.service.autofill.FillResponse;
import android.service.autofill.ISaveCallback;
import android.service.autofill.SaveCallback;
import android.service.autofill.SaveRequest;
import android.content.IntentSender;
import android.os.Bundle;
import android.view.autofill.AutofillId;
import android.view.autofill.AutofillValue;

import com.evtevo.autofill.model.IForm;
import com.evtevo.autofill.model.VaultStatus;
import com.evtevo.autofill.testing.LoginScreen;
import com.evtevo.autofill.testing.TestAuthActivity;
import com.evtevo.autofill.testing.TestAutofillService;
import com.evtevo.autofill.testing.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import android.app.Application;
import org.robolectric.annotation.Config;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PwmAutofillServiceTest extends AutofillTestBase {

    private void assertFillsTwitterLogin(FillResponse response, LoginScreen screen) {
        assertNotNull(response);
        List<Dataset> datasets = response.getDatasets();
        assertEquals(1, datasets.size());
        Dataset dataset = datasets.get(0);
        Map<AutofillId, AutofillValue> filled = new HashMap<>();
        for (int i = 0; i < dataset.getFieldIds().size(); i++) {
            filled.put(dataset.getFieldIds().get(i), dataset.getFieldValues().get(i));
        }
        Map<AutofillId, AutofillValue> expected = new HashMap<>();
        expected.put(screen.activity.username.getAutofillId(), AutofillValue.forText("jdoe"));
        expected.put(screen.activity.password.getAutofillId(), AutofillValue.forText("tw-secret"));
        assertEquals(expected, filled);
    }

    @Test
    public void appLoginScreenGetsTheLoginsOfTheDomainsMappedToThePackage() {
        vault.add("g1", "https://twitter.com", "jdoe", "tw-secret");
        vault.add("g2", "https://facebook.com", "jdoe-fb", "fb-secret");
        LoginScreen screen = new LoginScreen("com.twitter.android", null);

        FillResponse response = fill(startService(), screen.structure());

        assertTrue(vault.askedDomains.containsAll(Arrays.asList("twitter.com", "mobile.twitter.com")));
        assertFillsTwitterLogin(response, screen);
    }

    @Test
    public void browserPageGetsTheLoginsOfItsDomain() {
        vault.add("g1", "https://twitter.com", "jdoe", "tw-secret");
        vault.add("g2", "https://facebook.com", "jdoe-fb", "fb-secret");
        LoginScreen screen = new LoginScreen("com.android.chrome", "https://mobile.twitter.com");

        assertFillsTwitterLogin(fill(startService(), screen.structure()), screen);
    }

    @Test
    public void appSignedByAnotherCertificateGetsNothing() {
        install("com.twitter.android", "not-twitter-cert");
        vault.add("g1", "https://twitter.com", "jdoe", "tw-secret");

        assertNull(fill(startService(), new LoginScreen("com.twitter.android", null).structure()));
    }

    @Test
    public void lockedVaultAnswersWithTheAuthenticationThatOpensTheAuthActivity() {
        TestAutofillService.status = VaultStatus.VAULT_AUTH_NOT_OK;
        vault.add("g1", "https://twitter.com", "jdoe", "tw-secret");
        LoginScreen screen = new LoginScreen("com.twitter.android", null);

        FillResponse response = fill(startService(), screen.structure());

        assertNotNull(response.getAuthentication());
        assertNull(response.getDatasets());
        assertEquals(new HashSet<>(Arrays.asList(screen.activity.username.getAutofillId(), screen.activity.password.getAutofillId())),
                new HashSet<>(Arrays.asList(response.getAuthenticationIds())));
        PendingIntent pending = PendingIntent.getActivity(app, 0, new Intent(app, TestAuthActivity.class),
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        Intent opened = shadowOf(pending).getSavedIntent();
        assertEquals("auth_type_vault", opened.getStringExtra("data_auth_type"));
        assertEquals("com.twitter.android", opened.getStringExtra("data_packagename"));
    }

    @Test
    public void saveRequestReachesTheVault() throws Exception {
        LoginScreen screen = new LoginScreen("com.twitter.android", null);
        screen.activity.username.setText("new.user");
        screen.activity.password.setText("N3w-pass!");
        boolean[] done = new boolean[1];
        ISaveCallback callback = new ISaveCallback.Default() {
            @Override
            public void onSuccess(IntentSender intentSender) {
                done[0] = true;
            }
        };
        Constructor<SaveCallback> constructor = SaveCallback.class.getDeclaredConstructor(ISaveCallback.class);
        constructor.setAccessible(true);
        SaveRequest request = new SaveRequest(
                new ArrayList<>(Collections.singletonList(new FillContext(1, screen.structure(), screen.activity.username.getAutofillId()))),
                new Bundle(), new ArrayList<>());

        startService().onSaveRequest(request, constructor.newInstance(callback));
        Wait.until(() -> done[0]);

        assertEquals(1, vault.saved.size());
        IForm saved = vault.saved.get(0);
        assertEquals("https://twitter.com", saved.getUrl());
        assertEquals("new.user", saved.getProperty("username"));
        assertEquals("N3w-pass!", saved.getProperty("password"));
    }
}
