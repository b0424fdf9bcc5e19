package com.lanretro.idsc.data.type;

public interface IdscMessage {

    // Error msg
    String IDSC_MESSAGE = "com.lanretro.idsafe.message";
    /**
     * Action strings share the com.lanretro.idsafe prefix; receivers match them exactly.
     */
    String SSL_CERTIFICATE_MESSAGE = "com.lanretro.idsafe.sslcertificate.message";
    String SSL_EXCEPTION_MESSAGE = "com.lanretro.idsafe.sslexception.message";

    String AUTH_EXPIRED_MESSAGE = "com.lanretro.idsafe.authexpire.message";

    /**
     * An int code, not an action string; the value 2 is also unused by the sync codes below.
     */
    int AUTH_EXPIRED_PIN_DELETED_MESSAGE = 2;

    // Vault Reset password
    String VAULT_PASSWORD_CHANGE_MESSAGE = "com.lanretro.idsafe.vault.passwordchange.message";

    // Vault Store Keys
    String VAULT_STOREKEYS_MESSAGE = "com.lanretro.idsafe.vault.StoreKeys.message";
    String VAULT_STOREKEYS_DECRYPT_MESSAGE = "com.lanretro.idsafe.vault.StoreKeys.decrypt.message";
    String VAULT_STOREKEYS_FETCH_MESSAGE = "com.lanretro.idsafe.vault.StoreKeys.fetch.message";

    // Vault Reset Id KeyStore
    String VAULT_KEYSTORE_MESSAGE = "com.lanretro.idsafe.vault.KeyStore.message";

    // Vault Not Found
    String VAULT_NOT_FOUND_MESSAGE = "com.lanretro.idsafe.vault.reset.message";

    // Vault Remote Unlock Requested
    String VAULT_REMOTE_UNLOCK_REQUEST = "com.lanretro.idsafe.vault.remote.unlock.request";

    /**
     * Key names for extras, distinct from the action strings above.
     */
    String DATA_ERROR_MESSAGE =  "idsc_error_message";

    String DATA_FIELD = "idsc_data";

    String TYPE_VAULT_MESSAGE = "vault_message";


    // Vault Sync Result On IDSC  Sever
    // Vault Sync Success
    int MESSAGE_VAULT_SYNCED = 0;

    // Vault Sync Failed
    int MESSAGE_VAULT_SYNC_ERROR = 1;

    // Failed for too many times
    int MESSAGE_VAULT_SYNC_ERROR_MAX_RETRY = 3;

    /**
     * Sync result codes skip 2 and 6; reusing either would need care.
     */
    int MESSAGE_VAULT_SYNC_SUCCESS_PING = 4;

    int MESSAGE_VAULT_SYNC_UNAUTHORIZED = 5;

    int MESSAGE_VAULT_OBFUSCATION_KEY_NULL = 7;

    int MESSAGE_VAULT_RECOVERY_UPDATED = 8;

}
