// Stand-in for React Native's com.facebook.react.bridge.JavaScriptModule (react-android can't run on the JVM).
package com.facebook.react.bridge;

/**
 * Interface of a JavaScript module that native code calls through ReactContext.getJSModule.
 */
public interface JavaScriptModule {
}
