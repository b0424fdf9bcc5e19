/*
 * Builds property maps for MixPanel events and sends them through Telemetry. Each public method
 * starts from the onboarding-shown flag, read from OnboardingWrapper. It then adds event-specific
 * properties: the sign-in method and provider derived from an account type, a user type, a screen
 * type, or pairs the caller supplies. The account type comes from the current SSOAccountInfo,
 * except in sendNSLEvent, which first tries to resolve a type from a string.
 */
package com.lanretro.mobile.idsafe.ping;

import com.pritario.telemetry.ServiceType;
import com.pritario.telemetry.Telemetry;
import com.lanretro.mobile.idsafe.cloudconnect.SSOAccountInfo;
import com.lanretro.mobile.idsafe.wrapper.OnboardingWrapper;
import com.lanretro.mobile.idsafe.wrapper.ReactWrapperManager;

import java.util.HashMap;
import java.util.Map;

public class NSLMixPanelEventUtils {

    private static Map<String, String> getAccountProperties(
            SSOAccountInfo.AccountType accountType) {
        // A null type yields an empty map, so no sign-in keys are added.
        if (accountType == null) {
            return new HashMap<>();
        }
        // Types not matched below keep both values empty, so both keys are still sent with "".
        String sign_in_method = "";
        String sign_in_provider = "";
        if (accountType == SSOAccountInfo.AccountType.APP_ACCOUNT) {
            sign_in_provider = "Avast";
            sign_in_method = "Email";
        } else if (accountType == SSOAccountInfo.AccountType.BT) {
            sign_in_provider = "BT";
            sign_in_method = "Partner";
        } else if (accountType == SSOAccountInfo.AccountType.EE) {
            sign_in_provider = "EE";
            sign_in_method = "Partner";
        } else if (accountType == SSOAccountInfo.AccountType.LENOVO) {
            sign_in_provider = "Lenovo";
            sign_in_method = "Partner";
        } else if (accountType == SSOAccountInfo.AccountType.GOOGLE) {
            sign_in_provider = "Google";
            sign_in_method = "SSO";
        } else if (accountType == SSOAccountInfo.AccountType.APPLE) {
            sign_in_provider = "Apple";
            sign_in_method = "SSO";
        } else if (accountType == SSOAccountInfo.AccountType.FACEBOOK) {
            sign_in_provider = "Facebook";
            sign_in_method = "SSO";
        }

        Map<String, String> accountProperties = new HashMap<>();
        accountProperties.put("Sign In Method", sign_in_method);
        accountProperties.put("Sign In Provider", sign_in_provider);
        return accountProperties;
    }

    private static Map<String, String> getOnboardingProperties() {
        Map<String, String> mMsponPropertiesParam = new HashMap<>();
        mMsponPropertiesParam.put("Onboarding", String.valueOf(
                ReactWrapperManager.getWrapper(OnboardingWrapper.class).getOnboardingShown()));
        return mMsponPropertiesParam;
    }

    public static void loginCompletedEvent(String event, String userType) {
        Map<String, String> mPropertiesParam = getOnboardingProperties();
        Map<String, String> accountProperties = getAccountProperties(SSOAccountInfo.INSTANCE.getAccountType());
        // The map being filled is created fresh by getOnboardingProperties on each call.
        mPropertiesParam.putAll(accountProperties);
        mPropertiesParam.put("User Type", userType);
        Telemetry.INSTANCE.track(ServiceType.MixPanel, event, mPropertiesParam, true);
    }

    public static void processEventAndSend(String event, HashMap<String, String> mpPropParam) {
        // A null map is replaced so the event still carries the onboarding flag. A non-null map is
        // the caller's own and is modified in place.
        if (mpPropParam == null) {
            mpPropParam = new HashMap<>();
        }
        Map<String, String> onboardingParam = getOnboardingProperties();
        // The onboarding flag is added last, so it overrides any "Onboarding" key the caller
        // passed.
        mpPropParam.putAll(onboardingParam);
        Telemetry.INSTANCE.track(ServiceType.MixPanel, event, mpPropParam, true);
    }

    public static void sendNSLEvent(String event, String accountTypeStr) {
        Map<String, String> msponPropertiesParam = getOnboardingProperties();
        // If the string resolves to no type, the current account's type is used. If that is also
        // null, no sign-in keys are sent.
        SSOAccountInfo.AccountType accountType = SSOAccountInfo.AccountType.Companion.getAccountType(accountTypeStr);
        if (accountType == null) { // fall back to the current account type
            accountType = SSOAccountInfo.INSTANCE.getAccountType();
        }
        Map<String, String> accountProperties = NSLMixPanelEventUtils.getAccountProperties(accountType);
        msponPropertiesParam.putAll(accountProperties);
        Telemetry.INSTANCE.track(ServiceType.MixPanel, event, msponPropertiesParam, true);
    }

    public static void sendNSLScreenShown(String screenType) {
        Map<String, String> mMsponPropertiesParam = getOnboardingProperties();
        mMsponPropertiesParam.put("Screen Type", screenType);
        Telemetry.INSTANCE.track(ServiceType.MixPanel, "NSL Screen Shown", mMsponPropertiesParam, true);
    }
}
