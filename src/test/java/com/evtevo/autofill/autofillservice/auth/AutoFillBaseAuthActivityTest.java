package com.evtevo.autofill.autofillservice.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.service.autofill.Dataset;
import android.service.autofill.FillResponse;
import android.view.autofill.AutofillManager;
import android.view.autofill.AutofillValue;

import com.evtevo.autofill.AutofillTestBase;
import com.evtevo.autofill.model.VaultStatus;
import com.evtevo.autofill.testing.LoginScreen;
import com.evtevo.autofill.testing.TestAuthActivity;
import com.evtevo.autofill.testing.TestAutofillService;
import com.evtevo.autofill.testing.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import android.app.Application;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.HashSet;
import java.util.Arrays;

/** The vault application's auth activity opened by a locked fill response, then unlocked. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AutoFillBaseAuthActivityTest extends AutofillTestBase {

    @Test
    public void unlockingAnswersTheLockedResponseWithTheMatchingLogins() {
        TestAutofillService.status = VaultStatus.VAULT_AUTH_NOT_OK;
        vault.add("g1", "https://twitter.com", "jdoe", "tw-secret");
        vault.add("g2", "https://facebook.com", "jdoe-fb", "fb-secret");
        LoginScreen screen = new LoginScreen("com.twitter.android", null);
        startService();
        // what the locked response's authentication carries, plus the structure the system adds
        Intent intent = new Intent(app, TestAuthActivity.class)
                .putExtra("data_auth_type", "auth_type_vault")
                .putExtra("data_call_from", "from_autofill")
                .putExtra("data_packagename", "com.twitter.android")
                .putExtra(AutofillManager.EXTRA_ASSIST_STRUCTURE, screen.structure());

        Activity activity = Robolectric.buildActivity(TestAuthActivity.class, intent).setup().get();
        Wait.until(activity::isFinishing);

        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        FillResponse response = shadow.getResultIntent().getParcelableExtra(AutofillManager.EXTRA_AUTHENTICATION_RESULT);
        assertEquals(1, response.getDatasets().size());
        Dataset dataset = response.getDatasets().get(0);
        assertEquals(new HashSet<>(Arrays.asList(AutofillValue.forText("jdoe"), AutofillValue.forText("tw-secret"))),
                new HashSet<>(dataset.getFieldValues()));
    }

    @Test
    public void lockedLoginDatasetIsFilledAfterUnlocking() {
        TestAutofillService.status = VaultStatus.VAULT_AUTH_NOT_OK;
        vault.add("g1", "https://twitter.com", "jdoe", "tw-secret");
        LoginScreen screen = new LoginScreen("com.twitter.android", null);
        startService();
        Intent intent = new Intent(app, TestAuthActivity.class)
                .putExtra("data_auth_type", "auth_type_user")
                .putExtra("data_item_id", "g1")
                .putExtra("data_call_from", "from_autofill")
                .putExtra(AutofillManager.EXTRA_ASSIST_STRUCTURE, screen.structure());

        Activity activity = Robolectric.buildActivity(TestAuthActivity.class, intent).setup().get();

        assertTrue(activity.isFinishing());
        Dataset dataset = shadowOf(activity).getResultIntent().getParcelableExtra(AutofillManager.EXTRA_AUTHENTICATION_RESULT);
        assertEquals(new HashSet<>(Arrays.asList(screen.activity.username.getAutofillId(), screen.activity.password.getAutofillId())),
                new HashSet<>(dataset.getFieldIds()));
    }
}
