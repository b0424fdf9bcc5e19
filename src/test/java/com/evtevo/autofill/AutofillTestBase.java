package com.evtevo.autofill;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.service.autofill.FillCallback;
import android.service.autofill.FillContext;
import android.service.autofill.FillRequest;
import android.service.autofill.FillResponse;
import android.service.autofill.IFillCallback;
import android.os.Bundle;
import android.os.ICancellationSignal;
import android.app.assist.AssistStructure;

import com.evtevo.autofill.model.VaultStatus;
import com.evtevo.autofill.room.PWMRoomDatabase;
import com.evtevo.autofill.testing.FakeVault;
import com.evtevo.autofill.testing.TestAutofillService;
import com.evtevo.autofill.testing.Wait;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;

/** Sets the SDK up as the vault application does and installs the apps of the domain database. */
public abstract class AutofillTestBase {
    protected Application app;
    protected FakeVault vault;

    @Before
    public void setUpSdk() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AutofillSDK.Companion.setAppInstance(app);
        vault = new FakeVault();
        TestAutofillService.vault = vault;
        TestAutofillService.status = VaultStatus.VAULT_AUTH_OK;
        install("com.twitter.android", "twitter-cert");
        // the domain database loads from raw/domain_db on the first use of the autofill helper
        com.evtevo.autofill.autofillservice.AutofillHelper.INSTANCE.getTAG();
        Wait.until(() -> {
            try {
                return !Wait.offMain(() -> PWMRoomDatabase.Companion.getDatabase(app).domainMappingDao()
                        .getPackagesByPackageName("com.twitter.android")).isEmpty();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    protected void install(String packageName, String certificate) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.signatures = new Signature[]{new Signature(certificate.getBytes())};
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    protected TestAutofillService startService() {
        return Robolectric.buildService(TestAutofillService.class).create().get();
    }

    /** Asks the service to fill the screen and waits for its answer. */
    protected FillResponse fill(TestAutofillService service, AssistStructure structure) {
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
                answered[0] = true;
            }

            @Override
            public void onCancellable(ICancellationSignal cancellation) {
            }
        };
        FillContext context = new FillContext(1, structure, structure.getWindowNodeAt(0).getRootViewNode().getAutofillId());
        FillRequest request = new FillRequest(1, new ArrayList<>(Collections.singletonList(context)),
                new ArrayList<>(), new Bundle(), 0, null, null);
        service.onFillRequest(request, new android.os.CancellationSignal(), new FillCallback(callback, 1));
        Wait.until(() -> answered[0]);
        return answer[0];
    }
}
