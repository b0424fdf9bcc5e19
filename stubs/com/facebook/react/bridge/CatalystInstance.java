// Stand-in for React Native's com.facebook.react.bridge.CatalystInstance. The real one runs the JavaScript bundle on
// Hermes through libreactnativejni, which the JVM can't load. This one holds the native modules that the packages
// made, and plays the JavaScript side of native-to-JavaScript calls: each call made on a module from getJSModule
// (e.g. RCTNativeAppEventEmitter.emit(name, data)) is handed to the listeners registered with addJSCallListener.
package com.facebook.react.bridge;

import java.lang.reflect.Proxy;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * React Native's CatalystInstance is an interface, implemented by CatalystInstanceImpl; here it is
 * a class built straight from the module list.
 */
public class CatalystInstance {

    /** Receives the calls native code makes on JavaScript modules. */
    public interface JSCallListener {
        void onJSCall(Class<? extends JavaScriptModule> module, String method, Object[] args);
    }

    private final Map<Class<? extends NativeModule>, NativeModule> nativeModules = new LinkedHashMap<>();
    private final Map<Class<?>, Object> jsModules = new ConcurrentHashMap<>();
    private final List<JSCallListener> jsCallListeners = new CopyOnWriteArrayList<>();

    public CatalystInstance(List<NativeModule> modules) {
        for (NativeModule module : modules) {
            nativeModules.put(module.getClass(), module);
        }
    }

    public <T extends NativeModule> boolean hasNativeModule(Class<T> nativeModuleInterface) {
        return getNativeModule(nativeModuleInterface) != null;
    }

    public <T extends NativeModule> T getNativeModule(Class<T> nativeModuleInterface) {
        NativeModule module = nativeModules.get(nativeModuleInterface);
        if (module == null) {
            for (NativeModule candidate : nativeModules.values()) {
                if (nativeModuleInterface.isInstance(candidate)) {
                    module = candidate;
                    break;
                }
            }
        }
        return nativeModuleInterface.cast(module);
    }

    public <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
        Object module = jsModules.computeIfAbsent(jsInterface, type -> Proxy.newProxyInstance(
                type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
                    if (method.getDeclaringClass() == Object.class) {
                        switch (method.getName()) {
                            case "equals": return proxy == args[0];
                            case "hashCode": return System.identityHashCode(proxy);
                            default: return type.getName() + " (JavaScript module)";
                        }
                    }
                    Object[] callArgs = args == null ? new Object[0] : args;
                    for (JSCallListener listener : jsCallListeners) {
                        listener.onJSCall(jsInterface, method.getName(), callArgs);
                    }
                    return null;
                }));
        return jsInterface.cast(module);
    }

    public void addJSCallListener(JSCallListener listener) {
        jsCallListeners.add(listener);
    }

    public void removeJSCallListener(JSCallListener listener) {
        jsCallListeners.remove(listener);
    }
}
