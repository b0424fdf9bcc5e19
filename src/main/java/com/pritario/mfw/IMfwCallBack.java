package com.pritario.mfw;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;

/**
 * Receives one message from React Native and its two callbacks.
 */
public interface IMfwCallBack {
    /**
     * @param readableMap - the data object sent from react
     * @param successCallback - callback for resolving promise in react
     * @param errorCallback - callback for rejecting promise in react
     */
    void onMfwEvent(ReadableMap readableMap, Callback successCallback, Callback errorCallback);
}
