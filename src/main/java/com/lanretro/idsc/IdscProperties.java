/*
 * Holds every setting in static fields that start at the defaults below. setProperties overwrites
 * them in one locked pass, and each key falls back to the field's current value. A second call
 * with a sparser file therefore keeps earlier values rather than resetting them. Getters read the
 * fields without the lock, so only setProperties and the two setters exclude one another.
 */
package com.lanretro.idsc;

import java.util.Properties;

/**
 * The SDK's settings: server URLs, ids and push timings. VaultManager.init fills them once from the
 * properties file that ConfigurationManager loads from assets (app_default.properties); a key the file
 * lacks keeps the default below. The push timings can be changed later by the live-update settings.
 */
public final class IdscProperties {

    /**
     * Every string default is non-null and getProperty is given the current value as fallback, so
     * these getters never return null; an unset URL reads as "".
     */
    private static String ssoURL = "";
    private static String clientId = "";
    private static String dataStoreURL = "";
    private static String dataStoreV2URL = "";
    private static String challengeV2Url = "";
    private static String accountManagementURL = "";
    private static String nksURL = "";
    private static String spocURL = "";
    private static String spocFcmURL = "";
    private static String tenantId = "";
    private static String traceIDPrefix = "";
    private static String environment = "";
    private static String faviconURL = "";
    private static String idSafeDomain = "";
    private static String awsIdentityPool = "";
    private static String cctV3URL = "";
    private static String seamlessOnBoardURL = "";
    private static String cloudConnectUserAgentPrefix = "";
    /**
     * The ping intervals are kept as text; turning them into numbers is up to their readers.
     */
    private static String dayInterval = "";
    private static String weekInterval = "";
    private static boolean useSha2 = true;
    private static int spocConnectionTimeout = 30000;
    private static int spocSocketReadTimeout = 60000;
    private static int spocInitialDelay = 0;
    private static int spocRetryDelay = 5000;
    private static int spocMaxRetryDelay = 300000;
    private static int spocMaxSyncsPerHour = 60;
    private static int spocRateLimitSleep = 60000;

    private IdscProperties() {
    }

    /**
     * A key that is present but empty sets its string setting to "", not to the default.
     */
    public static synchronized void setProperties(Properties p) {
        ssoURL = p.getProperty("idsc.sso.url", ssoURL);
        clientId = p.getProperty("idsc.client.id", clientId);
        dataStoreURL = p.getProperty("idsc.datastore.url", dataStoreURL);
        dataStoreV2URL = p.getProperty("idsc.datastore.v2.url", dataStoreV2URL);
        challengeV2Url = p.getProperty("idsc.challenge.v2.url", challengeV2Url);
        accountManagementURL = p.getProperty("idsc.account.management.url", accountManagementURL);
        nksURL = p.getProperty("idsc.nks.url", nksURL);
        spocURL = p.getProperty("idsc.spoc.url", spocURL);
        spocFcmURL = p.getProperty("idsc.spoc.fcm.url", spocFcmURL);
        tenantId = p.getProperty("idsc.tenant.id", tenantId);
        traceIDPrefix = p.getProperty("idsc.trace.id.prefix", traceIDPrefix);
        environment = p.getProperty("idsc.environment", environment);
        faviconURL = p.getProperty("idsc.favicon.url", faviconURL);
        idSafeDomain = p.getProperty("idsc.idsafe.domain", idSafeDomain);
        awsIdentityPool = p.getProperty("idsc.aws.identity.pool", awsIdentityPool);
        cctV3URL = p.getProperty("idsc.cct.v3.url", cctV3URL);
        seamlessOnBoardURL = p.getProperty("idsc.seamless.onboard.url", seamlessOnBoardURL);
        cloudConnectUserAgentPrefix = p.getProperty("idsc.cloudconnect.useragent.prefix", cloudConnectUserAgentPrefix);
        dayInterval = p.getProperty("idsc.ping.day.interval", dayInterval);
        weekInterval = p.getProperty("idsc.ping.week.interval", weekInterval);
        // parseBoolean gives true only for "true" in any case. "yes" or "1" give false, so a
        // mistyped value turns SHA-2 off instead of keeping the default.
        useSha2 = Boolean.parseBoolean(p.getProperty("idsc.use.sha2", String.valueOf(useSha2)));
        // Malformed or absent numbers keep the current value; see intValue.
        spocConnectionTimeout = intValue(p, "idsc.spoc.connection.timeout", spocConnectionTimeout);
        spocSocketReadTimeout = intValue(p, "idsc.spoc.socket.read.timeout", spocSocketReadTimeout);
        spocInitialDelay = intValue(p, "idsc.spoc.initial.delay", spocInitialDelay);
        spocRetryDelay = intValue(p, "idsc.spoc.retry.delay", spocRetryDelay);
        spocMaxRetryDelay = intValue(p, "idsc.spoc.max.retry.delay", spocMaxRetryDelay);
        spocMaxSyncsPerHour = intValue(p, "idsc.spoc.max.syncs.per.hour", spocMaxSyncsPerHour);
        spocRateLimitSleep = intValue(p, "idsc.spoc.rate.limit.sleep", spocRateLimitSleep);
    }

    /**
     * Trims the value before parsing, so " 45000 " gives 45000. "45s", or a number too large for
     * an int, throws NumberFormatException and the current value is kept. Negative numbers are
     * accepted as written.
     */
    private static int intValue(Properties p, String key, int defaultValue) {
        String value = p.getProperty(key);
        if (value == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static String getSsoURL() { return ssoURL; }
    public static String getClientId() { return clientId; }
    public static String getDataStoreURL() { return dataStoreURL; }
    public static String getDataStoreV2URL() { return dataStoreV2URL; }
    public static String getChallengeV2Url() { return challengeV2Url; }
    public static String getAccountManagementURL() { return accountManagementURL; }
    public static String getNksURL() { return nksURL; }
    public static String getSpocURL() { return spocURL; }
    /** The push registration URL (HTTPS, ends in "/"): the FCM client appends its API name to it. */
    public static String getSpocFcmURL() { return spocFcmURL; }
    public static String getTenantId() { return tenantId; }
    public static String getTraceIDPrefix() { return traceIDPrefix; }
    public static String getEnvironment() { return environment; }
    public static String getFaviconURL() { return faviconURL; }
    public static String getIdSafeDomain() { return idSafeDomain; }
    public static String getAwsIdentityPool() { return awsIdentityPool; }
    public static String getCCTV3URL() { return cctV3URL; }
    public static String getSeamlessOnBoardURL() { return seamlessOnBoardURL; }
    public static String getCloudConnectUserAgentPrefix() { return cloudConnectUserAgentPrefix; }
    public static String getDayInterval() { return dayInterval; }
    public static String getWeekInterval() { return weekInterval; }
    public static boolean canUseSha2() { return useSha2; }
    public static int getSpocConnectionTimeout() { return spocConnectionTimeout; }
    public static int getSpocSocketReadTimeout() { return spocSocketReadTimeout; }
    public static int getSpocInitialDelay() { return spocInitialDelay; }
    public static int getSpocRetryDelay() { return spocRetryDelay; }
    public static int getSpocMaxRetryDelay() { return spocMaxRetryDelay; }
    public static int getSpocMaxSyncsPerHour() { return spocMaxSyncsPerHour; }
    public static int getSpocRateLimitSleep() { return spocRateLimitSleep; }

    /**
     * A value set here survives a later setProperties call only if that call's file lacks the key,
     * because the fallback is the current value.
     */
    public static synchronized void setSpocSocketReadTimeout(int timeout) { spocSocketReadTimeout = timeout; }
    public static synchronized void setSpocRetryDelay(int delay) { spocRetryDelay = delay; }
}
