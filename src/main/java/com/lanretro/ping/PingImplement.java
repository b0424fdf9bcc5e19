package com.lanretro.ping;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.format.DateUtils;
import android.util.Log;

import com.microsoft.appcenter.analytics.Analytics;
import com.pritario.telemetry.ServiceType;
import com.pritario.telemetry.Telemetry;
import com.lanretro.android.mid.FingerprintManager;
import com.lanretro.biometric.utils.BiometricUtils;
import com.lanretro.idsc.IdscClientFactory;
import com.lanretro.idsc.IdscPreference;
import com.lanretro.mobile.idsc.shared.config.ConfigurationManager;
import com.lanretro.mobile.idsc.shared.util.RootDetectUtil;
import com.lanretro.mobile.idsc.shared.util.Utils;
import com.lanretro.vault.NAInterface;
import com.lanretro.vault.VaultManager;
import com.lanretro.vault.data.VaultRecoveryKit;

import io.sentry.android.core.SentryLogcatAdapter;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Singleton class that implements different types of Pings supported by the library
 * and sends them through the Ping api.
 */
public class PingImplement {
    public static final String TAG = "PingImplement";
    private static final String ACTIVE_DAILY_PING_LAST_SENT = "active_ping_last_Sent";
    private static final String HEART_BEAT_PING_LAST_SENT = "heart_beat_ping_last_Sent";
    private static final String VAULT_UNLOCK_PING_LAST_SENT = "vault_unlock_ping_last_Sent";
    private static final String PING_SHARED_PREF_FILE = "idsc.ping.pref";
    /**
     * Bit masks passed to BiometricUtils; 255 covers every bit of 15, so the strong check is a
     * subset of the weak one.
     */
    private static final int BIOMETRIC_BASIC_STRONG = 15;
    private static final int BIOMETRIC_BASIC_STRONG_AND_WEAK = 255;

    /**
     * Lazy singleton with no locking; two threads calling first at once may each make an instance.
     */
    private static PingImplement instance;
    private Context context;
    private NAInterface naInterface;

    /**
     * init must run before any ping method, since they read context and naInterface set there.
     */
    public static PingImplement getInstance() {
        if (instance == null){
            instance = new PingImplement();
        }
        return instance;
    }

    /**
     * Sends the daily active ping at most once a day,
     * followed by the heart beat ping.
     * @param context app context
     */
    public void checkAndSendActivePing(Context context) {
        // A missing value reads as 0, which is never today, so the first call always sends.
        long lastPingTime = getLastPingTime(context, ACTIVE_DAILY_PING_LAST_SENT);
        // DateUtils.isToday works on the local calendar day, so the once-a-day limit resets at
        // local midnight, not after 24 hours.
        if(DateUtils.isToday(lastPingTime)) {
            Log.d(TAG, "Daily active ping already sent for today");
        } else {
            Log.d(TAG, "Sending Daily active ping");
            // A failed send is only logged, yet the time is still saved, so no retry happens until
            // tomorrow.
            sendPingSafely(buildPingParams("A"));
            Analytics.trackEvent("Active");
            saveLastPingTime(context, ACTIVE_DAILY_PING_LAST_SENT, new Date().getTime());

            // Also Send Heart beat ping
            checkAndSendHeartbeatPing(context);
        }
    }

    /**
     * Sends the heart beat ping at most once a day.
     * @param context app context
     */
    public void checkAndSendHeartbeatPing(Context context) {
        long lastPingTime = getLastPingTime(context, HEART_BEAT_PING_LAST_SENT);
        if(DateUtils.isToday(lastPingTime)) {
            Log.d(TAG, "heart beat ping already sent for today");
        } else{
            Log.d(TAG, "Sending heartbeat ping");
            sendPingSafely(buildPingParams("C"));
            Map<String, String> pingItem = new HashMap<>();
            pingItem.put("Vault Recovery Setup", String.valueOf(isVaultRecoverySetUp()));
            // The heartbeat also goes to Mixpanel and App Center, not just the Ping endpoint.
            Telemetry.INSTANCE.track(ServiceType.MixPanel, "Heartbeat", pingItem, true);
            Analytics.trackEvent("HeartBeat");
            saveLastPingTime(context, HEART_BEAT_PING_LAST_SENT, new Date().getTime());
        }
    }

    /**
     * Sends the vault unlock ping at most once a day.
     * @param context app context
     */
    public void checkAndSendVaultUnlockPing(Context context) {
        long lastPingTime = getLastPingTime(context, VAULT_UNLOCK_PING_LAST_SENT);
        if(DateUtils.isToday(lastPingTime)) {
            Log.d(TAG, "Vault active ping already sent for today");
        } else{
            Log.d(TAG, "Sending Vault active ping");
            sendPingSafely(buildPingParams("B"));
            saveLastPingTime(context, VAULT_UNLOCK_PING_LAST_SENT, new Date().getTime());
        }
    }

    public void init(Context context) {
        this.context = context;
        this.naInterface = VaultManager.Companion.getInstance().getNaInterface();
    }

    public void sendAppOpenPing(String screenName, String action){
        Map<String, String> pingItem = new HashMap<>();
        pingItem.put("Vault Recovery Setup", String.valueOf(isVaultRecoverySetUp()));
        pingItem.put("Context Screen", screenName);
        pingItem.put("Context Action", action);
        Telemetry.INSTANCE.track(ServiceType.MixPanel, "App Open", pingItem, true);
    }

    public void sendInstantErrorPing(String errorCode, String errorMessage, String errorDescription) {
        HashMap<String, String> params = new HashMap<>();

        // Adding common params to post param
        addCommonParams(params);

        // T identifies the ping kind: 5 for instant errors, 30 for daily pings, 29 for stack
        // traces.
        params.put("T", "5");

        /**
         * Setting up other individual params
         */

        //error code
        params.put("L", errorCode);

        //error message
        params.put("M", errorMessage);

        //error description
        params.put("N", errorDescription);

        sendPingSafely(params);
    }

    public void sendStackTrace(String methodName, String stackTrace) {
        HashMap<String, String> params = buildStackTraceParams(methodName, stackTrace);
        sendPingSafely(params);
    }

    /**
     * Gets last ping time from shared pref
     * @param context app context
     * @param pingKey ping key for shared pref
     * @return long value
     */
    private long getLastPingTime(Context context, String pingKey) {
        SharedPreferences pref = context.getSharedPreferences(PING_SHARED_PREF_FILE, Context.MODE_PRIVATE);
        return pref.getLong(pingKey, 0);
    }

    /**
     * Builds params for ping
     * @param pingTypeAttributeKey key value pair unique identifier for particular type of ping
     * @return HashMap params
     */
    private HashMap<String, String> buildPingParams(String pingTypeAttributeKey) {
        String biometricStatus;
        // Checked from widest to narrowest: no hardware, then strong, then weak, else hardware but
        // nothing enrolled.
        if (!BiometricUtils.isBiometricSupported(context, BIOMETRIC_BASIC_STRONG_AND_WEAK)) {
            biometricStatus = "no_biometric_supported";
        } else if (BiometricUtils.canAuthenticate(context, BIOMETRIC_BASIC_STRONG)) {
            biometricStatus = "biometric_strong";
        } else if (BiometricUtils.canAuthenticate(context, BIOMETRIC_BASIC_STRONG_AND_WEAK)) {
            biometricStatus = "biometric_weak";
        } else {
            biometricStatus = "biometric_none_enrolled";
        }


        HashMap<String, String> postParams = new HashMap<>();
        postParams.put("T", "30");
        // The single-letter key (A, B or C) flags which daily ping this is, with the value always
        // 1.
        postParams.put(pingTypeAttributeKey, "1");

        //devices root status and 0 for not rooted 1 for rooted

        String rooted = "0";
        if (RootDetectUtil.INSTANCE.isDeviceRooted(context)){
            rooted = "1";
        }
        postParams.put("D", rooted);

        // getting installer package name
        String installerPackageName = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        postParams.put("E", installerPackageName);

        // getting biometric status
        postParams.put("F", biometricStatus);

        // account GUID
        postParams.put("naguid", IdscPreference.getNaGuid());

        //extra params
        //language,module Name,MID, OS, Version, AA
        addCommonParams(postParams);
        // Common params go in after the ping keys, so a clash would keep the common value.
        return postParams;
    }

    private HashMap<String, String> buildStackTraceParams(String methodName, String stackTrace) {
        HashMap<String, String> params = new HashMap<>();

        params.put("T", "29");

        /**
         * Setting up Device part
         */
        //timezone
        params.put("A", DeviceInfo2.INSTANCE.getTimezone());

        //device hardware code
        params.put("B", Build.DEVICE);

        //0S build number
        params.put("C", Build.DISPLAY);

        //OS build host
        params.put("D", Build.HOST);

        //device manufacturer name
        params.put("E", Build.MANUFACTURER);

        //device model name
        params.put("F", Build.MODEL);

        //device product name
        params.put("G", Build.PRODUCT);

        // Adding common params to post param
        addCommonParams(params);

        /**
         * Setting up other individual params
         */

        //exception stack trace
        params.put("stackTrace", stackTrace);

        //method name
        params.put("methodName", methodName);

        return params;
    }

    /**
     * Saves last ping time into shared pref
     * @param context app context
     * @param pingKey ping key for shared pref
     * @param pingTime ping time to store in shared pref
     */
    private void saveLastPingTime(Context context, String pingKey, long pingTime) {
        SharedPreferences pref = context.getSharedPreferences(PING_SHARED_PREF_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit() ;
        editor.putLong(pingKey, pingTime) ;
        // commit writes synchronously, so the saved time is on disk before the method returns.
        editor.commit();
    }

    private boolean isVaultRecoverySetUp() {
        boolean isVaultRecoverySetUp = false;
        try {
            VaultRecoveryKit vaultRecoveryKit = IdscClientFactory.getIdscClient(context).getRecoveryKitV2(false);
            //sanity check
            if(vaultRecoveryKit != null && vaultRecoveryKit.getLastUpdate() > 0
                    && !vaultRecoveryKit.getSourceType().isEmpty()){
                isVaultRecoverySetUp = true;
            }
        } catch (Exception recoverException) {
            Log.d(TAG, "Failed to get recovery");
        }
        return isVaultRecoverySetUp;
    }

    /**
     * This method add common params which are necessary for every ping
     * @param params hash map parameter to add common params
     */
    private void addCommonParams(HashMap<String, String> params) {
        //Version
        params.put("version", Utils.getVersion(context));

        //Product
        params.put("product", ConfigurationManager.getInstance().getPingProductName());

        //Language
        String languageCode = DeviceInfo2.INSTANCE.getLanguage();
        params.put("language", languageCode);

        //Module Name
        params.put("module", "12100");

        //MID
        params.put("MID", FingerprintManager.getInstance().getMid().toString());

        //OS
        params.put("OS", DeviceInfo2.INSTANCE.getOS());

        //AA
        if (naInterface.getAccountType() != null) {
            params.put("AA", naInterface.getAccountType());
        }
    }

    /**
     * this method sends the params through Ping with a catch block
     * to catch exceptions from ping library methods
     * @param params hash map parameter to send ping
     */
    private void sendPingSafely(HashMap<String, String> params){
        try {
            // Any exception, including Ping not yet initialized, is caught and logged, not passed
            // on.
            Ping.getInstance(context).sendPingNow(params);
            Log.d(TAG, "Sending Ping : " + params.toString());
        }catch (Exception exception){
            SentryLogcatAdapter.e(TAG, "Exception while transfering data to ping server : ", exception);
        }
    }
}
