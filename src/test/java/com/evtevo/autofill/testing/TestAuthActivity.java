package com.evtevo.autofill.testing;

import com.evtevo.autofill.autofillservice.auth.AutoFillBaseAuthActivity;
import com.evtevo.autofill.autofillservice.auth.AutofillVaultInterface;
import com.evtevo.autofill.model.VaultStatus;

/** The vault application's auth activity: unlocking is one call, the vault the service's. */
public class TestAuthActivity extends AutoFillBaseAuthActivity {
    public String shown;

    @Override
    public void authenticate() {
        // the user unlocks the vault
        TestAutofillService.status = VaultStatus.VAULT_AUTH_OK;
        onSuccess();
    }

    @Override
    public AutofillVaultInterface getVaultInterface() {
        return TestAutofillService.vault;
    }

    @Override
    public VaultStatus isAuthenticated() {
        return TestAutofillService.status;
    }

    @Override
    public void showAddLoginDialog(String url) {
        shown = "add " + url;
    }

    @Override
    public void showError(int errorCode) {
        shown = "error " + errorCode;
    }

    @Override
    public void showSearchDialog(String url) {
        shown = "search " + url;
    }

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light);
        super.onCreate(savedInstanceState);
        onInitCompleted();
    }
}
