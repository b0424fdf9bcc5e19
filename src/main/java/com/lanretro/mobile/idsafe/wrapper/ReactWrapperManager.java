/*
 * Builds one instance of each React wrapper once a React context exists and keeps them in a static
 * map keyed by class for getWrapper. init records the instance manager, then either creates the
 * wrappers at once or waits for the context-initialized event; that one-shot event listener
 * removes itself after use. After creation the ready flag is set and the registered
 * ReactReadyListeners are called in registration order. A listener added after that notification
 * is not called until the wrappers are created again.
 */
package com.lanretro.mobile.idsafe.wrapper;

import android.util.Log;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.ReactContext;
import com.lanretro.mobile.idsafe.vaultsdk.VaultSDKWrapper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Helper class to initiate ReactNative Wrapper Classes
 */
public class ReactWrapperManager {
    private static final String TAG = "ReactWrapperManager";
    /**
     * Public and static; replaced on every init call.
     */
    public static ReactInstanceManager reactInstanceManager;
    /**
     * Keyed by wrapper class, so a second creation pass replaces each entry with a new instance.
     */
    private static Map<Class<? extends BaseReactWrapper>, BaseReactWrapper> wrappers = new HashMap<>();
    /**
     * Copy-on-write, so notifyReactReady loops over a snapshot, and a listener that registers
     * another listener during notification does not disturb the loop.
     */
    private static List<ReactReadyListener> readyListeners = new CopyOnWriteArrayList<>();
    /**
     * False from the start of init until createWrappers has filled the map.
     */
    private static boolean ready;

    static String getTag() {
        return TAG;
    }

    public interface ReactReadyListener {
        void onReactReady();
    }

    /**
     * A listener already present (by equals) is not added twice, so it is notified once per
     * creation pass.
     */
    public static void addReactReadyListeners(ReactReadyListener listener) {
        if (!readyListeners.contains(listener)) {
            readyListeners.add(listener);
        }
    }

    static void initWrappers(ReactContext reactContext) {
        createWrappers(reactContext);
    }

    /**
     * Each constructor registers its own message listeners. BaseReactWrapper throws
     * IllegalStateException when the comm module is missing, which stops the remaining creations
     * and leaves ready false. Ready is set and listeners notified only after every entry is in the
     * map, so onReactReady handlers can call getWrapper for any listed class.
     */
    private static void createWrappers(ReactContext reactContext) {
        wrappers.put(VaultSDKWrapper.class, new VaultSDKWrapper(reactContext));
        wrappers.put(SecureStorageWrapper.class, new SecureStorageWrapper(reactContext));
        wrappers.put(VaultWrapper.class, new VaultWrapper(reactContext));
        wrappers.put(ReactNativeNavigationWrapper.class, new ReactNativeNavigationWrapper(reactContext));
        wrappers.put(SettingsWrapper.class, new SettingsWrapper(reactContext));
        wrappers.put(AccountsWrapper.class, new AccountsWrapper(reactContext));
        wrappers.put(TelemetryWrapper.class, new TelemetryWrapper(reactContext));
        wrappers.put(BiometricWrapper.class, new BiometricWrapper(reactContext));
        wrappers.put(AppStateWrapper.class, new AppStateWrapper(reactContext));
        wrappers.put(AutofillWrapper.class, new AutofillWrapper(reactContext));
        wrappers.put(VaultPasswordWrapper.class, new VaultPasswordWrapper(reactContext));
        wrappers.put(DeviceInfoWrapper.class, new DeviceInfoWrapper(reactContext));
        wrappers.put(OnboardingWrapper.class, new OnboardingWrapper(reactContext));
        wrappers.put(VaultRemoteUnlockWrapper.class, new VaultRemoteUnlockWrapper(reactContext));
        wrappers.put(AppWrapper.class, new AppWrapper(reactContext));
        setReady(true);
        notifyReactReady();
    }

    private static void notifyReactReady() {
        for (ReactReadyListener listener : readyListeners) {
            listener.onReactReady();
        }

    }

    private static void setReady(boolean isReactReady) {
        ready = isReactReady;
    }

    @SuppressWarnings("unchecked")
    public static <T extends BaseReactWrapper> T getWrapper(Class<T> wrapperClazz) {
        // Throws for a class not yet created, which covers every class before the React context is
        // ready.
        if (!wrappers.containsKey(wrapperClazz)) {
            throw new IllegalArgumentException("No Wrapper found with " + wrapperClazz.getSimpleName());
        }
        return (T) wrappers.get(wrapperClazz);
    }

    public static void init(final ReactInstanceManager manager) {
        setReady(false);
        reactInstanceManager = manager;
        // With a context already present, the wrappers are created synchronously in this call;
        // otherwise creation happens inside the event callback.
        if (manager.getCurrentReactContext() != null) {
            Log.d(TAG, "React context ready");
            createWrappers(manager.getCurrentReactContext());
        } else {
            Log.d(TAG, "React context not ready, adding React Instance Event Listener");
            manager.addReactInstanceEventListener(new ReactInstanceManager.ReactInstanceEventListener() {
                @Override
                public void onReactContextInitialized(ReactContext context) {
                    Log.d(getTag(), "React context ready");
                    initWrappers(context);
                    // Because the listener removes itself after the first event, a later context
                    // initialization does not recreate the wrappers through it.
                    manager.removeReactInstanceEventListener(this);
                }
            });
        }
    }

    public static boolean isReady() {
        return ready;
    }
}
