/*
 * Passes event field maps from callers to every registered AutofillPingListener through one shared
 * instance. Listeners are added and removed on the singleton, and each sendPing call walks the
 * listener list in registration order, handing each listener the same map and urgency flag. The
 * listener list is the only mutable state, and it is a plain ArrayList with no locking, so adding
 * or removing listeners while a ping is being delivered interferes with the iteration. The string
 * constants below are key and value names for those maps or for stored counters; nothing in this
 * class reads them.
 */
package com.evtevo.autofill.ping;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PingManager {

    /**
     * Created eagerly when the class loads, so getInstance never races to construct it; nothing in
     * this class reassigns the field.
     */
    private static PingManager sharedInstance = new PingManager();
    /**
     * List order is registration order, which is also delivery order in sendPing; listeners stay
     * strongly referenced until removeAutofillPingListener is called.
     */
    private final List<AutofillPingListener> autofillPingListeners = new ArrayList<>();

    /**
     * Returns the one eagerly built instance; every caller shares the same listener list.
     */
    public static PingManager getInstance() {
        return sharedInstance;
    }

    /**
     * Private so the shared instance is the only one; callers must go through getInstance.
     */
    private PingManager() {

    }

    /**
     * The duplicate check uses equals, so a listener equal to one already present is silently
     * ignored rather than registered twice and called twice per ping.
     */
    public void addAutofillPingListener(AutofillPingListener autofillPingListener) {

        // For preventing duplicates...
        if (!autofillPingListeners.contains(autofillPingListener)) {
            autofillPingListeners.add(autofillPingListener);
        }
    }

    /**
     * Removes the first equal entry and does nothing if the listener is absent; because add
     * refuses duplicates, a single removal fully unregisters it.
     */
    public void removeAutofillPingListener(AutofillPingListener autofillPingListener) {
        autofillPingListeners.remove(autofillPingListener);
    }

    /**
     * Delivery is synchronous on the caller's thread. With no listeners it does nothing. If one
     * listener throws, the exception propagates and later listeners are not called. Every listener
     * receives the same map instance, so if that map is mutable, a change made by one listener is
     * seen by the listeners after it.
     */
    public void sendPing(Map<String, String> eventFields, boolean isUrgent) {
        // The enhanced for loop uses the ArrayList iterator, so adding or removing a listener from
        // inside onEvent can throw ConcurrentModificationException.
        for (AutofillPingListener autofillPingListener : autofillPingListeners) {
            autofillPingListener.onEvent(eventFields, isUrgent);
        }
    }

    /**
     * Callback contract for pings: eventFields carries the event's key/value pairs, and isUrgent
     * is passed through unchanged from sendPing.
     */
    public interface AutofillPingListener {
        void onEvent(Map<String, String> eventFields, boolean isUrgent);
    }

    /**
     * Names for user actions in the login list, search and keyboard flows.
     */
    public static final String PREFERENCE_USER_ADDED_NEW_LOGIN_AND_FILLED_IT = "user_added_new_login_and_filled_it";
    public static final String PREFERENCE_USER_TAPPED_ADD_LOGIN_FROM_LIST_SCREEN = "user_tapped_add_login_from_list_screen";
    public static final String PREFERENCE_USER_FILLED_LOGIN_FROM_SEARCH_RESULTS = "user_filled_login_from_search_results";
    public static final String PREFERENCE_USER_FILLED_LOGIN_FROM_LIST_SCREEN = "user_filled_login_from_list_screen";
    public static final String PREFERENCE_USER_TAPPED_ADD_LOGIN_FROM_KEYBOARD = "user_tapped_add_login_from_keyboard";
    public static final String PREFERENCE_USER_TAPPED_SEARCH_LOGIN_FROM_KEYBOARD = "user_tapped_search_login_from_keyboard";

    /**
     * Names tied to the promotion UI and to enabling autofill from it.
     */
    public static final String PREFERENCE_PROMOTION_UI_NO_OF_CLICKS_ON_ENABLE_NOW = "promotion_ui_no_of_clicks_on_enable_autofill";
    public static final String PREFERENCE_PROMOTION_UI_NO_OF_CLICKS_ON_GOT_IT = "ime_promotion_ui_no_of_clicks_got_it";
    public static final String PREFERENCE_PROMOTION_UI_SHOWN_WITH_GOT_IT = "ime_promotion_ui_got_it";
    public static final String PREFERENCE_PROMOTION_UI_SHOWN_WITH_ENABLE_AUTOFILL = "ime_promotion_ui_shown_with_enable_autofill";
    public static final String PREFERENCE_NO_OF_USERS_SET_NPW_AS_AUTOFILL_SERVICE_FROM_ENABLE_NOW = "no_of_users_set_npw_as_autofill_service_from_enable_npw";
    public static final String PREFERENCE_AUTOFILL_ENABLED_FROM_PROMOTION = "autofill_enabled_from_promo";
    /**
     * Names for fill and save outcomes by entry point (IME, drop-down, drop-down window) and for
     * save failures.
     */
    public static final String PREFERENCE_TPA_AUTO_FILL_LOGIN_SUCCESS_USING_IME = "tpa_auto_fill_login_success_using_ime";
    public static final String PREFERENCE_TPA_AUTO_FILL_LOGIN_SUCCESS_USING_DROP_DOWN = "tpa_auto_fill_login_success_using_drop_down";
    public static final String PREFERENCE_TPA_AUTO_FILL_LOGIN_SUCCESS_USING_DROP_DOWN_WINDOW = "tpa_auto_fill_login_success_using_drop_down_window";
    public static final String PREFERENCE_TPA_AUTO_SAVE_REQUEST = "tpa_auto_save_request";
    public static final String PREFERENCE_TPA_AUTO_SAVE_SUCCESS = "auto_save_success";
    public static final String PREFERENCE_TPA_AUTO_SAVE_FAILURE = "auto_save_failure";
    public static final String PREFERENCE_TPA_AUTO_SAVE_FAILURE_FROM_AUTO_FILL_SERVICE_KIT = "tpa_auto_save_failure_auto_fill_service_kit";
    public static final String PREFERENCE_BROWSER_PACKAGE = "browser_package";
    /**
     * Accessibility-path counter names; several string values differ in spelling from their
     * constant names, so match on the value, not the name.
     */
    public static final String PREFERENCE_TPA_ACCESSIBITY_MULT_DISP_COUNT = "tpa_accessibilty_mult_disp_count";
    public static final String PREFERENCE_TPA_ACCESSIBILTY_MULT_SELECT_COUNT = "tpa_accessibilty_multi_select_count";
    public static final String PREFERENCE_TPA_ACCESSIBILITY_MULT_CANCEL_COUNT = "tpa_accessibilty_multi_cancel_count";
    public static final String PREFERENCE_TPA_ACCESSIBILITY_USERNAME_SUCCESS_COUNT = "tpa_accessibility_username_success_count";
    public static final String PREFERENCE_TPA_ACCESSIBILITY_USERNAME_FAILURE_COUNT = "tpa_accessibilty_username_failure_count";
    public static final String PREFERENCE_TPA_ACCESSIBILITY_PASSWORD_SUCCESS_COUNT = "tpa_accessibility_password_success_count";
    public static final String PREFERENCE_TPA_ACCESSIBILITY_PASSWORD_FAILURE_COUNT = "tpa_accessibilty_passowrd_failure_count";
    public static final String PREFERENCE_TPA_ACCESSIBILITY_YES_COUNT = "tpa_accessibility_yes_count";
    public static final String PREFERENCE_TPA_ACCESSIBILITY_NO_COUNT = "tpa_accessibility_no_count";
    public static final String PREFERENCE_TPA_ACCESSIBILITY_CLICK_NORTON_ICON = "tpa_accessibilty_click_norton_icon";

    /**
     * Vault open and close counter names for the accessibility path.
     */
    public static final String PREFERENCE_TPA_ACCESSIBILITY_VAULT_OPEN_COUNT = "accessibility_vault_open_count";
    public static final String PREFERENCE_TPA_ACCESSIBILITY_VAULT_CLOSED_COUNT = "accessibility_vault_closed_count";


    /**
     * Name for the promotion UI being shown.
     */
    public static final String PREFERENCE_PROMOTION_UI_SHOWN = "ime_promotion_ui_shown";

    /**
     * Browser-specific copies of the accessibility counters above, with distinct string values so
     * the two sets never collide.
     */
    public static final String PREFERENCE_TPA_CHROME_ACCESSIBITY_MULT_DISP_COUNT = "tpa_chrome_accessibilty_mult_disp_count";
    public static final String PREFERENCE_TPA_CHROME_ACCESSIBILTY_MULT_SELECT_COUNT = "tpa_chrome_accessibilty_multi_select_count";
    public static final String PREFERENCE_TPA_CHROME_ACCESSIBILITY_MULT_CANCEL_COUNT = "tpa_chrome_accessibilty_multi_cancel_count";
    public static final String PREFERENCE_TPA_CHROME_ACCESSIBILITY_USERNAME_SUCCESS_COUNT = "tpa_chrome_accessibility_username_success_count";
    public static final String PREFERENCE_TPA_CHROME_ACCESSIBILITY_USERNAME_FAILURE_COUNT = "tpa_chrome_accessibilty_username_failure_count";
    public static final String PREFERENCE_TPA_CHROME_ACCESSIBILITY_PASSWORD_SUCCESS_COUNT = "tpa_chrome_accessibility_password_success_count";
    public static final String PREFERENCE_TPA_CHROME_ACCESSIBILITY_PASSWORD_FAILURE_COUNT = "tpa_chrome_accessibilty_passowrd_failure_count";
    public static final String PREFERENCE_TPA_CHROME_ACCESSIBILITY_YES_COUNT = "tpa_chrome_accessibility_yes_count";
    public static final String PREFERENCE_TPA_CHROME_ACCESSIBILITY_NO_COUNT = "tpa_chrome_accessibility_no_count";
    public static final String PREFERENCE_TPA_CHROME_ACCESSIBILITY_CLICK_NORTON_ICON = "tpa_chrome_accessibilty_click_norton_icon";
    public static final String PREFERENCE_TPA_CHROME_ACCESSIBILITY_VAULT_OPEN_COUNT = "accessibility_chrome_vault_open_count";
    public static final String PREFERENCE_TPA_CHROME_ACCESSIBILITY_VAULT_CLOSED_COUNT = "accessibility_chrome_vault_closed_count";
    /**
     * Name for the user acknowledging autofill.
     */
    public static final String PREFERENCE_TPA_AUTOFILL_USER_ACKNOWLEDGE = "tpa_autofill_user_acknowledge";

    /**
     * Event name and field keys for autofill pings; the AUTO_FILL_OFFERED_CONTEXT_* values name
     * the accessibility, drop-down and IME contexts.
     */
    public static final String AUTOFILL_EVENT = "autofill_event";
    public static final String AUTO_FILL_DOMAIN = "AutofillDomain";
    public static final String AUTO_FILL_SUB_DOMAIN = "AutofillSubDomain";
    public static final String AUTO_FILL_OFFERED_CATEGORY = "AutofillOfferedCategory";
    public static final String AUTO_FILL_OFFERED_TYPE = "AutofillOfferedType";
    public static final String AUTO_FILL_ITEM_FILL_DISPLAYED = "Item Fill Displayed";
    public static final String AUTO_FILL_ITEM_USED = "Item Used";
    public static final String AUTO_FILL_SAVE_USED = "Autofill Save Used";
    /**
     * Key under which a ping's value is placed.
     */
    public static final String PING_VALUE = "ping_value";
    public static final String AUTO_FILL_OFFERED = "AutofillOffered";
    public static final String AUTO_FILL_OFFERED_CONTEXT_ACCESSIBILITY = "AutofillOfferedContextAccessibility";
    public static final String AUTO_FILL_OFFERED_CONTEXT_DROPDOWN = "AutofillOfferedContextDropDown";
    public static final String AUTO_FILL_OFFERED_CONTEXT_IME = "AutofillOfferedContextIME";
    /**
     * Key naming the context in which autofill was offered.
     */
    public static final String AUTO_FILL_OFFERED_CONTEXT = "AutofillOfferedContext";
}
