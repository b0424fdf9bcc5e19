/*
 * Exposes annotated methods of app-supplied handler objects to a WebView page and sends their
 * results back as script calls. The constructor asks the Listener for handlers and indexes their
 * Api-annotated methods by name. Only when at least one name exists does it add itself to the
 * WebView as a JavaScript interface. Page calls arrive at onRequestFromJavaScript on a WebView
 * thread and are posted to the main looper. There the Listener vets them and executeApi dispatches
 * them. Each result, or an error code, goes back through respondToJavaScript, keyed by the page's
 * callback id. Construction and destroy must run on the main thread, and destroy stops all later
 * dispatch and responses.
 */
package com.lanretro.javascriptbridge;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;
import androidx.collection.ArrayMap;
import androidx.core.util.Pair;

import com.lanretro.symlog.SymLog;

import java.io.UnsupportedEncodingException;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>Used to enable communication between your Android app and the JavaScript element in your
 * WebView.</p>
 *
 */
public class JavaScriptBridge {

    private static final String TAG = "JavaScriptBridge";
    /**
     * Name under which the bridge object is visible to page scripts; destroy removes the interface
     * by this same name, so both must agree.
     */
    private static final String INTERFACE_OBJECT_NAME = "_JavaScriptCommunicator";

    /**
     * Negative codes sent in the response's code field when the bridge itself fails; any other
     * code reaches the page only as passed by an API method through ApiCallback.
     */
    private static final int ERROR_JS_API_NOT_FOUND = -1;
    private static final int ERROR_PARSING_DATA = -2;
    private static final int ERROR_ACCESS_API = -3;
    private static final int ERROR_INVALID_API = -4;

    /**
     * Maps each exposed API name to the handler object and the reflected method to invoke on it;
     * filled only during construction and only read afterwards.
     */
    private Map<String, Pair<Object, Method>> apiMethods;
    private WebView webView;
    private Listener listener;
    /**
     * Main-looper handler used to move page requests onto the main thread before any API runs.
     */
    private Handler handler;
    /**
     * Set by destroy; checked on the main thread before a request is dispatched and before any
     * response is sent.
     */
    private boolean destroyed;

    /**
     * <p>Creates a JavaScript bridge object, if
     * {@link Listener#getJavaScriptApiHandlers()} returns an empty list it will not add the
     * JavaScript interface to the WebView. The application will have to call {@link #destroy()} in
     * order to disconnect.</p>
     *
     * @param webView     the WebView this bridge is attached to
     * @param listener    the Listener for this bridge
     * @throws IllegalStateException if not in main thread
     */
    @SuppressWarnings("WeakerAccess")
    @MainThread
    public JavaScriptBridge(@NonNull WebView webView,
            @NonNull Listener listener) {
        // Throws before any state is touched, so a bridge built off the main thread never
        // registers anything with the WebView.
        checkMainThread();
        apiMethods = new ArrayMap<>();
        this.webView = webView;
        this.listener = listener;
        // Registration may add the JavaScript interface right away; an empty handler list leaves
        // the WebView untouched.
        registerApis(listener.getJavaScriptApiHandlers());
        handler = new Handler(Looper.getMainLooper());
    }

    private void checkMainThread() {
        // Compares thread ids, so any thread other than the main looper's thread fails.
        if (Looper.getMainLooper().getThread().getId() != Thread.currentThread().getId()) {
            throw new IllegalStateException("not in main thread");
        }
    }

    private void evaluateJavaScript(String script) {
        // The script's result is ignored by passing a null callback; as a WebView call this is
        // expected to run on the main thread.
        webView.evaluateJavascript(script, null);
    }

    /**
     * Builds a JSON object with code, data and callbackId, and passes it to the page's
     * SymEB.Bridge.onResponseFromNative. A null data becomes JSONObject.NULL. Returns false
     * without sending anything after destroy or when the JSON cannot be built, and true once the
     * script has been handed to the WebView.
     */
    private boolean respondToJavaScript(int code, Object data, @NonNull String callbackId) {
        if (destroyed) {
            return false;
        }

        try {
            String json = new JSONObject()
                    .put("code", code)
                    .put("data", data == null ? JSONObject.NULL : data)
                    .put("callbackId", callbackId)
                    .toString();
            SymLog.v(TAG, "response to send : " + json);

			// The JSON is Base64-encoded with no line breaks and no '=' padding. The text inside
			// the single-quoted literal therefore holds only letters, digits, '+' and '/', never a
			// quote or newline. For example, 5 bytes of JSON give 7 characters instead of the
			// padded 8.
			final String responseScript = String.format("SymEB.Bridge.onResponseFromNative('%s')",
                    Base64.encodeToString(json.getBytes("UTF-8"), Base64.NO_WRAP | Base64.NO_PADDING));
            evaluateJavaScript(responseScript);
            return true;
        } catch (JSONException | UnsupportedEncodingException e) {
            SymLog.e(TAG, "Can't respond to JavaScript using data : " + data, e);
            return false;
        }
    }

    /**
     * Registers the methods annotated with {@link Api} on each handler. This will make the
     * methods available in the JavaScript.
     *
     * @param apis      a list of API handlers.
     */
    @SuppressLint("AddJavascriptInterface")
    private void registerApis(List<Object> apis) {
        Class objClass;
        Method[] methodList;
        // Each handler is scanned with getDeclaredMethods, so only methods declared by its own
        // class count, not inherited ones. A private annotated method is still registered, but
        // invoking it fails with IllegalAccessException and is answered with ERROR_ACCESS_API.
        for (Object api : apis) {
            objClass = api.getClass();
            methodList = objClass.getDeclaredMethods();
            for (Method method : methodList) {
                // check if annotated
                if (method.isAnnotationPresent(Api.class)) {
                    // One annotation may list several names for the same method; the default empty
                    // array registers nothing.
                    String[] names = method.getAnnotation(Api.class).names();
                    for (String name : names) {
                        // A name already present is overwritten, so the last handler or method
                        // scanned wins; getDeclaredMethods returns methods in no particular order.
                        apiMethods.put(name, new Pair<>(api, method));
                    }
                }
            }
        }

        // The interface is added only when at least one name was found, matching the constructor's
        // contract.
        if (!apiMethods.isEmpty()) {
            webView.addJavascriptInterface(this, JavaScriptBridge.INTERFACE_OBJECT_NAME);
        }
    }

    /**
     * Disconnect the JavaScript injected by the bridge from the native side.
     *
     * @throws IllegalStateException if not in main thread
     */
    @MainThread
    public void destroy() {
        checkMainThread();

        // The flag is set first, so requests already posted to the handler and responses from APIs
        // still running are dropped when they reach the main thread.
        destroyed = true;
        // Nothing adds the interface again, so a destroyed bridge cannot be revived.
        webView.removeJavascriptInterface(INTERFACE_OBJECT_NAME);
    }

    /// JavaScript APIs ////////////////////////////////////////////////////////////////////////

    /**
     * Executes a JavaScript API registered by one of the API handlers.
     */
    @VisibleForTesting
    void executeApi(String apiName, String jsonData, @NonNull String callbackId) {
        // A veto ends the request without any response, so the page never gets an answer for this
        // callbackId.
        if (!listener.shouldExecuteJavaScriptApi(apiName)) {
            SymLog.e(TAG, "Execution of native calls is not allowed by the client");
            return;
        }
        // An unknown name is answered with ERROR_JS_API_NOT_FOUND before any parsing is done.
        Pair<Object, Method> pair = apiMethods.get(apiName);
        if (pair == null) {
            SymLog.e(TAG, "API is not supported by native application : " + apiName);
            respondToJavaScript(ERROR_JS_API_NOT_FOUND, null, callbackId);
            return;
        }
        try {
            // The request data must be a JSON array string, and its elements reach the API
            // unchanged. For example '[1,"a"]' yields a two-element array, while '{}' throws
            // JSONException and is answered with ERROR_PARSING_DATA.
            JSONArray params = new JSONArray(jsonData);
            // Invoked as method(apiName, params, callback), so each annotated method must take a
            // String, a JSONArray and an ApiCallback in that order. Receiving the name lets one
            // method serve several API names.
            pair.second.invoke(pair.first, apiName, params, new ApiCallback() {
                @Override
                public boolean onComplete(int apiResultCode, @NonNull Object data) {
                    // The API may call this later; each call sends one response for this request's
                    // callbackId and reports whether it was sent.
                    return respondToJavaScript(apiResultCode, data, callbackId);
                }
            });
        } catch (JSONException e) {
            SymLog.e(TAG, "data can't be parsed as JSON. data = " + jsonData, e.getCause());
            respondToJavaScript(ERROR_PARSING_DATA, null, callbackId);
        } catch (IllegalAccessException e) {
            SymLog.e(TAG, "unable to access method = " + pair.second, e.getCause());
            // Reached when reflection may not call the method, such as a private annotated one.
            respondToJavaScript(ERROR_ACCESS_API, null, callbackId);
        } catch (InvocationTargetException e) {
            // An exception thrown by the API method itself arrives wrapped in
            // InvocationTargetException and is answered with ERROR_INVALID_API.
            SymLog.e(TAG, "failed to invoke method = " + pair.second, e.getCause());
            respondToJavaScript(ERROR_INVALID_API, null, callbackId);
        }
    }

    /**
     * <p>Processes requests from the WebView's JavaScript side.</p>
     *
     * @param apiName     name of the API
     * @param data        API data as a JSON array string
     * @param callbackId  id provided by the JavaScript side for tracking the request.
     * @apiNote do not rename this method, it will be used by the JavaScript code to call the API.
     */
    @JavascriptInterface
    public void onRequestFromJavaScript(String apiName, String data, @NonNull String callbackId) {

        SymLog.d(TAG, "Request received at native : " + apiName + " data : " + data +
                " callbackId = " + callbackId);

        // This method runs on a WebView thread, so the work is posted to the main looper, where
        // API methods and responses run.
        handler.post(new Runnable() {
            public void run() {
                // Checked again here because destroy may have run between the post and this
                // runnable.
                if (!destroyed) {
                    executeApi(apiName, data, callbackId);
                }
            }
        });
    }

    /**
     * This interface declaration includes all the methods required to be implemented in order for
     * the bridge to operate normally.
     */
    @MainThread
    public interface Listener {

        /**
         * Called by the JavaScriptBridge constructor to get the JavaScript API handlers
         * that are used to register a list of APIs to be processed from the JavaScript side.
         *
         * @return a list of all active JavaScript API handlers.
         */
        List<Object> getJavaScriptApiHandlers();

        /**
         * A method called every time the bridge wants to execute an API (i.e. method annotated by
         * {@link Api} annotation).
         * Client will need to determine whether the API can be executed or not.
         *
         * @param apiName the name of the API
         * @return true if the API can be executed, false otherwise.
         */
        boolean shouldExecuteJavaScriptApi(String apiName);
    }

    /**
     * Used to specify which methods should be exposed to the web page.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.METHOD)
    public @interface Api {
        // API names, must match the names used in JavaScript code.
        String[] names() default {};
    }

    /**
     * Callback used by an API to send its result back to JavaScript.
     */
    public interface ApiCallback {
        /**
         * Send response back to JavaScript using the callback id.
         *
         * @param apiResultCode  status code tested on the JavaScript side.
         * @param data           response data.
         * @return true in case of success, false if failed.
         */
        @MainThread
        boolean onComplete(int apiResultCode, @NonNull Object data);
    }
}
