// Stand-in for React Native's com.facebook.react.ReactInstanceManager. The real one loads the JavaScript bundle into
// Hermes through native libraries the JVM can't load. This one builds the ReactApplicationContext and the packages'
// native modules from getPackages(), and, as React Native does, sets the context up on the UI thread and then tells
// the ReactInstanceEventListeners. The host's activity lifecycle is passed on to the context (current activity).
package com.facebook.react;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReactInstanceManager {

    public interface ReactInstanceEventListener {
        void onReactContextInitialized(ReactContext context);
    }

    private final Context applicationContext;
    private final List<ReactPackage> packages;
    private final List<ReactInstanceEventListener> listeners = new CopyOnWriteArrayList<>();
    private volatile ReactContext currentReactContext;
    private boolean hasStartedCreatingInitialContext;
    private Activity currentActivity;
    private DefaultHardwareBackBtnHandler defaultBackButtonImpl;
    private boolean resumed;

    public ReactInstanceManager(Context applicationContext, List<ReactPackage> packages) {
        this.applicationContext = applicationContext;
        this.packages = new ArrayList<>(packages);
    }

    public ReactContext getCurrentReactContext() {
        return currentReactContext;
    }

    public void addReactInstanceEventListener(ReactInstanceEventListener listener) {
        listeners.add(listener);
    }

    public void removeReactInstanceEventListener(ReactInstanceEventListener listener) {
        listeners.remove(listener);
    }

    /**
     * Builds the context and its native modules now and sets it up in a task posted to the UI thread, as React Native
     * does once its bundle has loaded; listeners run there.
     */
    public void createReactContextInBackground() {
        // React Native's manager also asserts that it runs on the UI thread; this one accepts any
        // thread and builds the modules on it.
        if (hasStartedCreatingInitialContext) {
            return;
        }
        hasStartedCreatingInitialContext = true;
        ReactApplicationContext reactContext = new ReactApplicationContext(applicationContext);
        List<NativeModule> modules = new ArrayList<>();
        for (ReactPackage reactPackage : packages) {
            modules.addAll(reactPackage.createNativeModules(reactContext));
        }
        reactContext.initializeWithInstance(new CatalystInstance(modules));
        new Handler(Looper.getMainLooper()).post(() -> setupReactContext(reactContext));
    }

    private void setupReactContext(ReactContext reactContext) {
        currentReactContext = reactContext;
        if (resumed && currentActivity != null) {
            reactContext.onHostResume(currentActivity);
        }
        for (ReactInstanceEventListener listener : listeners) {
            listener.onReactContextInitialized(reactContext);
        }
    }

    public void onHostResume(Activity activity, DefaultHardwareBackBtnHandler defaultBackButtonImpl) {
        this.defaultBackButtonImpl = defaultBackButtonImpl;
        onHostResume(activity);
    }

    public void onHostResume(Activity activity) {
        currentActivity = activity;
        resumed = true;
        if (currentReactContext != null) {
            currentReactContext.onHostResume(activity);
        }
    }

    public void onHostPause(Activity activity) {
        // Only clears the flag; React Native's manager also calls onHostPause on the current
        // context, which this one never does.
        resumed = false;
    }

    public void onHostDestroy(Activity activity) {
        if (activity == currentActivity) {
            currentActivity = null;
            defaultBackButtonImpl = null;
            resumed = false;
            if (currentReactContext != null) {
                currentReactContext.onHostDestroy(activity);
            }
        }
    }

    /**
     * React Native hands the back press to JavaScript, which calls the default handler when no screen takes it. There
     * is no JavaScript here, so the default handler of the resumed activity runs.
     */
    public void onBackPressed() {
        if (defaultBackButtonImpl != null) {
            defaultBackButtonImpl.invokeDefaultOnBackPressed();
        }
    }

    /** No native module here registers an activity event listener, so there is no one to pass the result to. */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    /** Developer support is off (the hosts answer false to getUseDeveloperSupport), so there is no dev menu. */
    public void showDevOptionsDialog() {
    }
}
