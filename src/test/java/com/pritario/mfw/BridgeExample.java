package com.pritario.mfw;

import com.lanretro.mobile.idsafe.AppRunner;

import android.app.Application;
import android.os.Looper;

import com.facebook.react.PackageList;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.defaults.DefaultReactNativeHost;
import com.facebook.react.modules.core.RCTNativeAppEventEmitter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.robolectric.Shadows.shadowOf;

/**
 * The bridge example: plays the JavaScript's part. It starts the app under Robolectric, takes MfwCommAdapter from the
 * React host's packages, sends the JSON message given as -Dbridge.message through handleMessage as the JavaScript
 * would, and prints the values the success/error callbacks receive and the events native code emits.
 *
 *   mvn -o -B -pl app test -Dtest=BridgeExample -Dbridge.message='{"eventType":"appStateEvent","appStateEvent":"isNetworkAvailable"}'
 *
 * -Dbridge.wait=SECONDS (default 5) bounds the wait for a callback.
 */
@RunWith(AppRunner.class)
public class BridgeExample {

    @Test
    public void run() throws Exception {
        String message = System.getProperty("bridge.message");
        if (message == null) {
            throw new IllegalArgumentException("Give the message: -Dbridge.message='{\"eventType\":...}'");
        }
        long waitMillis = (long) (Double.parseDouble(System.getProperty("bridge.wait", "5")) * 1000);

        ReactContext reactContext = startReact();
        MfwCommAdapter commAdapter = reactContext.getNativeModule(MfwCommAdapter.class);
        System.out.println("module " + commAdapter.getName() + ", sending: " + message);
        reactContext.getCatalystInstance().addJSCallListener((module, method, args) -> {
            if (module == RCTNativeAppEventEmitter.class && method.equals("emit")) {
                System.out.println("event " + args[0] + ": " + render(args[1]));
            }
        });

        AtomicBoolean settled = new AtomicBoolean();
        commAdapter.handleMessage(toReadableMap(new JSONObject(message)),
                args -> {
                    settled.set(true);
                    System.out.println("success callback: " + render(args));
                },
                args -> {
                    settled.set(true);
                    System.out.println("error callback: " + render(args));
                });
        long end = System.currentTimeMillis() + waitMillis;
        while (!settled.get() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        if (!settled.get()) {
            System.out.println("no callback within " + waitMillis + " ms");
        }
    }

    /**
     * The React context of the Application's host when the Application is a ReactApplication; else a host built as
     * the app builds it (the autolinked packages and MfwPackage).
     */
    static ReactContext startReact() {
        Application application = RuntimeEnvironment.getApplication();
        ReactNativeHost host;
        if (application instanceof ReactApplication) {
            host = ((ReactApplication) application).getReactNativeHost();
        } else {
            host = new DefaultReactNativeHost(application) {
                @Override
                public boolean getUseDeveloperSupport() {
                    return false;
                }

                @Override
                protected List<ReactPackage> getPackages() {
                    List<ReactPackage> packages = new PackageList(this).getPackages();
                    packages.add(new MfwPackage());
                    return packages;
                }
            };
        }
        ReactInstanceManager instanceManager = host.getReactInstanceManager();
        instanceManager.createReactContextInBackground();
        shadowOf(Looper.getMainLooper()).idle();
        return instanceManager.getCurrentReactContext();
    }

    /** What the React Native bridge does with a JavaScript object: numbers become doubles. */
    public static ReadableMap toReadableMap(JSONObject json) throws JSONException {
        WritableMap map = Arguments.createMap();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = json.get(key);
            if (value == JSONObject.NULL) {
                map.putNull(key);
            } else if (value instanceof JSONObject) {
                map.putMap(key, toReadableMap((JSONObject) value));
            } else if (value instanceof JSONArray) {
                map.putArray(key, toReadableArray((JSONArray) value));
            } else if (value instanceof Boolean) {
                map.putBoolean(key, (Boolean) value);
            } else if (value instanceof Number) {
                map.putDouble(key, ((Number) value).doubleValue());
            } else {
                map.putString(key, value.toString());
            }
        }
        return map;
    }

    private static ReadableArray toReadableArray(JSONArray json) throws JSONException {
        WritableArray array = Arguments.createArray();
        for (int i = 0; i < json.length(); i++) {
            Object value = json.get(i);
            if (value == JSONObject.NULL) {
                array.pushNull();
            } else if (value instanceof JSONObject) {
                array.pushMap(toReadableMap((JSONObject) value));
            } else if (value instanceof JSONArray) {
                array.pushArray(toReadableArray((JSONArray) value));
            } else if (value instanceof Boolean) {
                array.pushBoolean((Boolean) value);
            } else if (value instanceof Number) {
                array.pushDouble(((Number) value).doubleValue());
            } else {
                array.pushString(value.toString());
            }
        }
        return array;
    }

    /** A callback's arguments or an event's data as JSON, the way JavaScript receives them. */
    static String render(Object value) {
        if (value instanceof Object[]) {
            JSONArray array = new JSONArray();
            for (Object item : (Object[]) value) {
                array.put(toJson(item));
            }
            return array.toString();
        }
        return String.valueOf(toJson(value));
    }

    private static Object toJson(Object value) {
        if (value instanceof ReadableMap) {
            return new JSONObject(((ReadableMap) value).toHashMap());
        }
        if (value instanceof ReadableArray) {
            return new JSONArray(((ReadableArray) value).toArrayList());
        }
        return value == null ? JSONObject.NULL : value;
    }
}
