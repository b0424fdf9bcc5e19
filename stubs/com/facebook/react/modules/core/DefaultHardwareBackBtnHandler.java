// Stand-in for React Native's com.facebook.react.modules.core.DefaultHardwareBackBtnHandler (react-android can't run
// on the JVM).
package com.facebook.react.modules.core;

/**
 * The back handling used when JavaScript does not handle the back button.
 */
public interface DefaultHardwareBackBtnHandler {
    void invokeDefaultOnBackPressed();
}
