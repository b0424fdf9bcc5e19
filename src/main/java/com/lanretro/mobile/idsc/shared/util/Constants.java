package com.lanretro.mobile.idsc.shared.util;

/**
 * Additional constants
 */
public interface Constants {
    /**
     * Intent keys; readers must use the same strings, since only the text is matched.
     */
    String INTENT_NA_AUTH_OK = "NAAuthOk";

    String INTENT_OVERRIDE_VAULT_STATUS = "OverrideVaultStatus";

    // Name of the tab manager fragment
    String TAB_MGR_FRAGMENT_NAME = "TabMgr";

    // Max Length of string
    int LIMIT_LENGTH_TWO_FIFTY_SIX = 256;

    // Max Length of string
    int LIMIT_LENGTH_TWO_HUNDRED = 200;

    // Max Length of string
    int LIMIT_LENGTH_ONE_HUNDRED = 100;
    
    // Max Length of string
    int LIMIT_LENGTH_TWO_THOUSAND = 2000;
    
    // Max Length of string
    int LIMIT_LENGTH_ONE_THOUSAND = 1000;

    // Max Length of string
    int LIMIT_LENGTH_FIVE_THOUSAND = 5000;

    // Max limit
    int LIMIT_LENGTH_FIFTY = 50;
}
