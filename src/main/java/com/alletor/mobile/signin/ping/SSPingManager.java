/*
 * Eagerly created singleton that passes sign-in events, given as an action and a status, to every
 * registered listener. sendPing calls the listeners one by one, in the order they were added, on
 * the caller's thread. The public constants are action names that callers can send.
 */
package com.alletor.mobile.signin.ping;

import java.util.ArrayList;
import java.util.List;

public class SSPingManager {
    public static final String SEAMLESS_ON_BOARD_CREDENTIAL_FILLED_FOR_AUTO_FILL = "seamless_on_board_credential_filled_for_auto_fill";
    public static final String SEAMLESS_ON_BOARD_CREDENTIAL_FILLED_FOR_AUTO_CREATE = "seamless_on_board_credential_filled_for_auto_create";
    public static final String SEAMLESS_ON_BOARD_USER_NAME_FILLED_FOR_AUTO_FILL = "seamless_on_board_user_name_filled_for_auto_fill";
    public static final String SEAMLESS_ON_BOARD_ERROR_ON_AUTO_CREATE = "seamless_on_board_error_on_auto_create";

    private static SSPingManager instance = new SSPingManager();
    private final List<SSSignInSDKPingListener> listeners = new ArrayList<SSSignInSDKPingListener>();

    private SSPingManager() {

    }

    public static SSPingManager getInstance() {
        return instance;
    }

    public interface SSSignInSDKPingListener {
        public void onEvent(String action, String status);
    }

    public void addSignInSDKPingListener(SSSignInSDKPingListener listener) {
        // contains uses equals, so adding an equal listener again is ignored and each listener
        // gets every ping only once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeSignInSDKPingListener(SSSignInSDKPingListener listener) {
        // Removing a listener that was never added has no effect.
        listeners.remove(listener);
    }

    public void sendPing(String action, String status) {
        for (SSSignInSDKPingListener listener : listeners) {
            listener.onEvent(action, status);
        }
    }
}
