// Stand-in for react-native-gesture-handler's com.swmansion.gesturehandler.react.RNGestureHandlerEnabledRootView
// (not served by any registry): the React root view that routes touches to the gesture handlers of the JavaScript
// app. There is no JavaScript here, so it is a plain ReactRootView.
package com.swmansion.gesturehandler.react;

import android.content.Context;

import com.facebook.react.ReactRootView;

public class RNGestureHandlerEnabledRootView extends ReactRootView {

    public RNGestureHandlerEnabledRootView(Context context) {
        super(context);
    }
}
