// Stand-in for React Native's com.facebook.react.bridge.ReactApplicationContext (react-android can't run on the JVM).
package com.facebook.react.bridge;

import android.content.Context;

/**
 * The React context wrapping the Application.
 */
public class ReactApplicationContext extends ReactContext {

    public ReactApplicationContext(Context context) {
        super(context.getApplicationContext());
    }
}
