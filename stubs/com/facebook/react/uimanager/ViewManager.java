// Stand-in for React Native's com.facebook.react.uimanager.ViewManager (react-android can't run on the JVM).
package com.facebook.react.uimanager;

import android.view.View;

/**
 * Makes the native views that JavaScript places by name.
 */
public abstract class ViewManager<T extends View, C> {
    public abstract String getName();
}
