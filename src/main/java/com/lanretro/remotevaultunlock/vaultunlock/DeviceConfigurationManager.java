/*
 * Sets up remote vault unlock for one device. It creates or reuses an RSA key pair in the Android
 * keystore, using the account GUID as the alias. It then sends the public key, device name, MID
 * and OS to the cloud service. When the reply is not null, it records the GUID with the
 * environment appended in the "remoteunlock.prefs" shared preferences. isConfigured reads that
 * record back, so a device counts as configured only for the account and environment it registered
 * under. A "feature_not_supported" flag in the same preferences, once set, makes every later
 * isConfigured report not supported; nothing in this class clears it.
 */
package com.lanretro.remotevaultunlock.vaultunlock;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;

import com.google.protobuf.ByteString;
import com.lanretro.idsafe.remoteunlock.model.ResponseData;
import com.lanretro.idsc.IdscProperties;
import com.lanretro.mobile.idsc.shared.util.Utils;
import com.lanretro.remotevaultunlock.vaultunlock.RemoteUnlockFeature.RemoteUnlockFeatureStatus;
import com.lanretro.remotevaultunlock.vaultunlock.data.RemoteUnlockAccountProvider;
import com.lanretro.secureenclave.KeyData;
import com.lanretro.secureenclave.KeyDataException;
import com.lanretro.secureenclave.KeyManager;
import com.lanretro.secureenclave.SecureBinary;
import com.lanretro.vault.devices.messages.Devices;

import io.sentry.android.core.SentryLogcatAdapter;

import java.util.HashSet;
import java.util.Set;

/**
 * 1. Generate device key pair using secure enclave
 * 2. Build device data containing the public key
 * 3. Make put call to devices API to upload device data
 */
class DeviceConfigurationManager implements ConfigurationManager {

    private static final String LOG_TAG = "a";
    private RemoteUnlockCloudService cloudService;
    private Context context;
    private RemoteUnlockAccountProvider accountProvider;
    /**
     * Null when the KeyManager constructor fails; getOrCreatePublicKey then returns null and
     * isConfigured reports not supported.
     */
    private KeyManager keyManager;

    DeviceConfigurationManager(Context context, RemoteUnlockAccountProvider accountProvider,
                               RemoteUnlockCloudService cloudService) {
        this.context = context;
        this.cloudService = cloudService;
        this.accountProvider = accountProvider;
        try {
            keyManager = new KeyManager(CryptoConstantUtils.KEY_STORE_PROVIDER);
        } catch (KeyDataException e) {
            SentryLogcatAdapter.e(LOG_TAG, e.getLocalizedMessage());
        }
    }

    /**
     * Starts from an empty set on the first registration and otherwise copies the stored one,
     * because Android does not allow changes to the set returned by getStringSet. The entry is the
     * GUID with the environment appended, so GUID g1 in environment E is stored as "g1E", and one
     * account in two environments gives two entries.
     */
    private void saveNaguid(String naguid) {
        Set<String> naguidList = loadNaguidSet();
        // A copy of the returned set is added to before it is saved again.
        naguidList = naguidList == null ? new HashSet<>() : new HashSet<>(naguidList);
        naguidList.add(naguid + IdscProperties.getEnvironment());
        putPreference("naguid_list", naguidList);
    }

    /**
     * Returns null when nothing has been registered yet; both callers treat null as no
     * registrations.
     */
    private Set<String> loadNaguidSet() {
        SharedPreferences prefs = context.getSharedPreferences("remoteunlock.prefs", Context.MODE_PRIVATE);
        return prefs.getStringSet("naguid_list", null);
    }

    /**
     * Reuses the key pair under alias if the keystore already holds one, and otherwise first
     * generates a 2048-bit RSA pair. Returns null if there is no KeyManager or if any key step
     * throws KeyDataException.
     */
    private SecureBinary getOrCreatePublicKey(String alias) {
        SecureBinary publicKey = null;
        if (keyManager == null) return null;
        try {
            KeyData keyData = CryptoConstantUtils.getAsymmetricKeyData(alias);
            if (!keyManager.isKeyExist(alias)) {
                keyManager.generateAsymmetricKeyPair(keyData);
            }
            publicKey = keyManager.getPublicKey(alias);
        } catch (KeyDataException e) {
            SentryLogcatAdapter.e(LOG_TAG, e.getLocalizedMessage());
        }

        return publicKey;
    }

    /**
     * Picks the editor method by the runtime type of value. A Set is stored as a string set
     * without checking its elements, and null or any other type throws. A null context skips the
     * write, and apply saves in the background.
     */
    private <T> void putPreference(String key, T value) {
        if(context == null) return;
        SharedPreferences.Editor editor = context.getSharedPreferences("remoteunlock.prefs", Context.MODE_PRIVATE).edit();
        if (value instanceof String) editor.putString(key, (String) value);
        else if (value instanceof Long) editor.putLong(key, (long) value);
        else if (value instanceof Boolean) editor.putBoolean(key, (boolean) value);
        else if (value instanceof Integer) editor.putInt(key, (int) value);
        else if (value instanceof Set) editor.putStringSet(key, (Set<String>) value);
        else throw new RuntimeException("TODO: add type support");

        editor.apply();
    }

    public RemoteUnlockFeatureStatus isConfigured() {
        if (keyManager == null) return RemoteUnlockFeatureStatus.FEATURE_NOT_SUPPORTED;
        try {
            // The support checks run before the registration lookup. A flagged device, one below
            // Android M, or one without secure keystore hardware returns not supported and is
            // flagged, even if it was registered earlier.
            if (!isFeatureSupported() || Utils.getAndroidSDKVersion() < Build.VERSION_CODES.M
                    || !keyManager.isSecureHardwarePresent()) {
                putPreference("feature_not_supported", Boolean.TRUE);
                return RemoteUnlockFeatureStatus.FEATURE_NOT_SUPPORTED;
            }
        } catch (KeyDataException e) {
            SentryLogcatAdapter.e(LOG_TAG, e.getLocalizedMessage());
            return RemoteUnlockFeatureStatus.FEATURE_NOT_SUPPORTED;
        }

        Set<String> volDeviceSet  = loadNaguidSet();

        // Must build the entry exactly as saveNaguid does (GUID plus environment), or a registered
        // device would read as not configured.
        if(volDeviceSet == null ||
                !volDeviceSet.contains(accountProvider.getNortonAccountGUID() + IdscProperties.getEnvironment()))
            return RemoteUnlockFeatureStatus.FEATURE_NOT_CONFIGURED;

        return RemoteUnlockFeatureStatus.FEATURE_CONFIGURED;

    }

    public boolean isFeatureSupported() {
        SharedPreferences prefs = context.getSharedPreferences("remoteunlock.prefs", Context.MODE_PRIVATE);
        return !prefs.getBoolean("feature_not_supported", false);
    }

    public ResponseData updateFeatureConfiguration() throws Exception {
        //Generating device specific key pair
        SecureBinary publicKey = getOrCreatePublicKey(accountProvider.getNortonAccountGUID());
        // A null key means no KeyManager or a keystore failure, so registration stops before any
        // network call.
        if (publicKey == null) throw new UnsupportedOperationException("Unsupported device Exception");

        String deviceName = Settings.Global.getString(context.getContentResolver(), Settings.Global.DEVICE_NAME);
        String deviceModel = Utils.getAndroidBuildModel();
        // If the device-name setting differs from the model, ignoring case, the model is added in
        // parentheses, so name "Kitchen" and model "X1" give "Kitchen (X1)". If they match,
        // Build.MODEL is used on its own.
        if(!deviceModel.equalsIgnoreCase(deviceName))
            deviceName += " (" + Utils.getAndroidBuildModel() + ")";
        else
            deviceName = Build.MODEL;

        // Preparing request object to be serialized and posted to devices API
        Devices.Device deviceData = Devices.Device.newBuilder()
                .setName(deviceName)
                .setId(accountProvider.getMID())
                .setOs("Android")
                .setPubKey(ByteString.copyFrom(publicKey.getData()))
                .build();
        // If registerDevice throws, the exception reaches the caller and no GUID is saved, so the
        // device stays not configured.
        ResponseData responseData = cloudService.registerDevice(deviceData);

        // Only a non-null reply marks the device configured; a null reply is still returned to the
        // caller.
        if(responseData != null)
            saveNaguid(accountProvider.getNortonAccountGUID());

        return responseData;
    }
}
