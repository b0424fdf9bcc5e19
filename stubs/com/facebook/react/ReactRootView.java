// Stand-in for React Native's com.facebook.react.ReactRootView (react-android can't run on the JVM): the view that
// React Native renders the JavaScript app into. There is no JavaScript here, so it stays an empty FrameLayout; starting
// an app on it starts the instance manager's context.
package com.facebook.react;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

public class ReactRootView extends FrameLayout {

    private ReactInstanceManager reactInstanceManager;

    public ReactRootView(Context context) {
        super(context);
    }

    public void startReactApplication(ReactInstanceManager reactInstanceManager, String moduleName, Bundle initialProperties) {
        // Ignores moduleName and initialProperties, which React Native uses to render that
        // component into this view.
        this.reactInstanceManager = reactInstanceManager;
        reactInstanceManager.createReactContextInBackground();
    }

    public void unmountReactApplication() {
        reactInstanceManager = null;
    }
}
