// Stand-in for React Native's com.facebook.react.modules.core.RCTNativeAppEventEmitter (react-android can't run on
// the JVM). Calls on it reach the listeners of CatalystInstance.addJSCallListener.
package com.facebook.react.modules.core;

import com.facebook.react.bridge.JavaScriptModule;

/**
 * JavaScript module through which native code emits app events that JavaScript subscribes to by name.
 */
public interface RCTNativeAppEventEmitter extends JavaScriptModule {
    void emit(String eventName, Object data);
}
