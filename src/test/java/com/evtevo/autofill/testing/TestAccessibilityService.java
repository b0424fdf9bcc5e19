package com.evtevo.autofill.testing;

import com.evtevo.autofill.R;
import com.evtevo.autofill.accessibility.AccessibilityInterface;
import com.evtevo.autofill.accessibility.PwmAccessibilityService;
import com.evtevo.autofill.model.AutofillConfig;
import com.evtevo.autofill.model.VaultStatus;

/** The vault application's side of the accessibility service: its vault, state, badge and auth activity. */
public class TestAccessibilityService extends PwmAccessibilityService implements AccessibilityInterface {

    @Override
    protected AccessibilityInterface getAccessibilityInterface() {
        return this;
    }

    @Override
    protected boolean isServiceEnabled() {
        return true;
    }

    @Override
    protected boolean shouldProcessEvent() {
        return true;
    }

    @Override
    protected void onError(int errorCode) {
    }

    @Override
    public AutofillConfig getAutofillConfig() {
        AutofillConfig config = new AutofillConfig();
        config.setFormFloatingIcon(R.drawable.search_icon_ime);
        config.setVaultInterface(TestAutofillService.vault);
        config.setAuthActivity(TestAuthActivity.class);
        return config;
    }

    @Override
    public VaultStatus isAuthenticated() {
        return TestAutofillService.status;
    }
}
