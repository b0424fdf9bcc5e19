/*
 * A process-wide key-value store held in a single eagerly created instance; the string constants
 * are the keys used with it across the app.
 */
package com.lanretro.mobile.idsafe.util;

import java.util.HashMap;
import java.util.Map;

public class DataHolder {

    public static final String PUBLIC_KEY_FROM_ONBOARDING_REQUEST
            = "public_key_from_onboarding_request";
    public static final String ENTITY_ID_FROM_ONBOARDING_REQUEST
            = "entityid_from_onboarding_request";
    public static final String NA_GUID_FOR_AUTO_FILL_CCT = "na_guid_for_auto_fill_cct";
    public static final String COMES_FROM_CCT_LOGIN = "comes_from_cct_login";
    public static final String IS_WAITING_FOR_NOTIFICATION_PERMISSION = "is_waiting_for_notification_permission";
    public static final String IS_FROM_RESET_VAULT = "is_from_reset_vault";
    public static final String IS_FROM_ON_AUTO_CREATE_VAULT_FAILURE = "is_from_on_auto_create_vault_failure";
    public static final String IS_SOME_PROMOTION_SHOWING = "isSomePromotionShowing";


    private static final DataHolder instance = new DataHolder();
    /**
     * A plain HashMap with no synchronization; saving an existing key overwrites its value.
     */
    Map<String, Object> data = new HashMap<>();

    public static DataHolder getInstance() {
        return instance;
    }

    /**
     * Returns null both for a missing key and for a key saved with null.
     */
    public Object retrieve(String key) {
        Object o = data.get(key);
        if (o == null) {
            return null;
        } else {
            return o;
        }
    }

    /**
     * Null keys and null values are both accepted, since HashMap permits them.
     */
    public void save(String key, Object o) {
        data.put(key, o);
    }
}
