package com.lanretro.mobile.idsafe.wrapper;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.lanretro.mobile.idsafe.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

@RunWith(AppRunner.class)
public class VaultPasswordWrapperTest {

    static WritableMap vaultPasswordMessage(String event, String password, boolean forReset) {
        WritableMap data = JsSide.map("password", password, "hint", "my hint");
        data.putBoolean("shouldValidateForReset", forReset);
        WritableMap message = JsSide.map("eventType", "changeOrCreateVaultEvent", "changeOrCreateVaultEvent", event);
        message.putMap("DATA", data);
        return message;
    }

    @Test
    public void validatePasswordAnswersAndMissingDataFails() throws Exception {
        JsSide.signIn("password.wrapper@example.com", "signin-secret");
        JsSide.online();
        JsSide js = new JsSide();

        ReadableMap answer = (ReadableMap) js.ask(vaultPasswordMessage("validatePassword", "weak", false))[0];
        assertFalse(answer.getBoolean("isMatchingNAPassword"));
        assertFalse(answer.getBoolean("isMatchingOldPassword"));

        assertArrayEquals(new Object[] {"error: missingData"},
                js.ask("eventType", "changeOrCreateVaultEvent", "changeOrCreateVaultEvent", "validatePassword"));
    }
}
