/*
 * Shared constants: argument keys, a preference file name, local action strings, URL scheme
 * prefixes, dialog result codes, API level numbers and color channel values.
 */
package com.lanretro.mobile.safebrowser;

public interface Constants {

    String ARG_FLOAT_TITLE_BAR = "arg_hide_title_bar";
    String ARG_IS_PRIVATE = "is_private";
    String ARG_LOGIN_GUID = "guid";
    String ARG_TAB_TAG = "tab_tag";
    String ARG_TAB_TITLE = "arg_tab_title";
    String ARG_URL = "url";
    String ARG_WEBVIEW_TRANSPORT_MESSAGE = "arg_webview_transport_message";
    /**
     * Three distinct codes for the allow, deny and dismiss outcomes of a dialog.
     */
    int DIALOG_ALLOW = 1, DIALOG_DENY = 2, DIALOG_DISMISS = 3;
    String LOCATION_PREFERENCE_FILE = "location_pref";
    String NAMESPACES = "http://xml.org/sax/features/namespaces";
    String URL_GEO = "geo:", URL_TELEPHONE = "tel:", URL_MAILTO = "mailto:";
    String UTF_8 = "UTF-8";

    interface LocalAction {
        String IDSAFEBUTTON = "com.lanretro.mobile.safebrowser.IDSAFEBUTTON";
        String LOGIN = "com.lanretro.mobile.safebrowser.LOGIN";
    }

    interface Platform {
        int HONEY_COMB = 11;
        int ICS = 15;
        int Jelly_Bean = 16;
    }

    interface URLColor {
        int COLOR_BLUE = 0;
        /**
         * Channel values in the 0 to 255 range; green 0x7F is 127.
         */
        int COLOR_GREEN = 0x7F;
        int COLOR_RED = 0xFF;

    }
}
