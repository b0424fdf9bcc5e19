package com.evtevo.autofill.testing;

import com.evtevo.autofill.autofillservice.PwmAutofillService;
import com.evtevo.autofill.model.AutofillConfig;
import com.evtevo.autofill.model.VaultStatus;

/** The vault application's side of the autofill service: its vault, state and auth activity. */
public class TestAutofillService extends PwmAutofillService {
    public static FakeVault vault = new FakeVault();
    public static VaultStatus status = VaultStatus.VAULT_AUTH_OK;

    @Override
    public boolean isServiceEnabled() {
        return true;
    }

    @Override
    public VaultStatus isAuthenticated() {
        return status;
    }

    @Override
    public AutofillConfig getAutofillConfig() {
        AutofillConfig config = new AutofillConfig();
        config.setVaultInterface(vault);
        config.setAuthActivity(TestAuthActivity.class);
        return config;
    }
}
