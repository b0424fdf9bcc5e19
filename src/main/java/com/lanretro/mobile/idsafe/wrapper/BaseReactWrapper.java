/*
 * Gives subclasses one MfwCommAdapter native module, taken from the React context, through which
 * they register as message listeners and send maps to JavaScript. The constructor resolves the
 * adapter before any subclass constructor body runs, so a subclass can call listen from its own
 * init().
 */
package com.lanretro.mobile.idsafe.wrapper;

import android.content.Context;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.pritario.mfw.IMfwCallBack;
import com.pritario.mfw.MfwCommAdapter;
import com.pritario.mfw.MfwException;

import io.sentry.android.core.SentryLogcatAdapter;

/**
 * Base for wrappers that exchange event messages with the JavaScript layer through the
 * {@link MfwCommAdapter} native module.
 */
public abstract class BaseReactWrapper implements IMfwCallBack {

    private final ReactContext reactContext;
    /**
     * Assigned once, in the constructor; listen, listenAllMessages and sendMessage all depend on
     * it being set.
     */
    private MfwCommAdapter commAdapter;

    public BaseReactWrapper(ReactContext reactContext) {
        this.reactContext = reactContext;
        initCommAdapter();
    }

    /*
     * For initialization such as calling the commAdaptor for message listening
     * */
    protected abstract void init();

    /**
     * Throws IllegalStateException when the module is not registered, so construction fails
     * instead of the first message.
     */
    private void initCommAdapter() throws IllegalStateException {
        if (!reactContext.hasNativeModule(MfwCommAdapter.class)) {
            throw new IllegalStateException("MfwCommAdapter not initialized");
        }
        this.commAdapter = reactContext.getNativeModule(MfwCommAdapter.class);
    }

    ReactContext getReactContext() {
        return reactContext;
    }

    protected Context getApplicationContext() {
        return reactContext.getApplicationContext();
    }

    /**
     * A registration failure is logged and swallowed, so the caller is not told the listener was
     * not added.
     */
    protected void listen(String eventType) {
        try {
            commAdapter.addMessageListener(eventType, this);
        } catch (MfwException e) {
            SentryLogcatAdapter.e(BaseReactWrapper.class.getSimpleName(), "Exception while adding listener : " + e.getMessage());
        }
    }

    protected void listenAllMessages() {
        commAdapter.addMessageListener(this);
    }

    /**
     * Passes this wrapper as the sender; an MfwException reaches the caller.
     */
    protected void sendMessage(WritableMap map) throws MfwException {
        commAdapter.sendMessage(this,map);
    }
}
