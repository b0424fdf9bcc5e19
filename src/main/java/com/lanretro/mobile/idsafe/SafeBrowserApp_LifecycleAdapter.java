package com.lanretro.mobile.idsafe;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

/**
 * Adapter that dispatches lifecycle events to the annotated onResume and onPause methods of {@link SafeBrowserApp}.
 * <p>
 * This class can be used by annotation processor and should not be directly referenced in code.
 */
public class SafeBrowserApp_LifecycleAdapter implements GeneratedAdapter {

    final SafeBrowserApp mReceiver;

    SafeBrowserApp_LifecycleAdapter(SafeBrowserApp receiver) {
        this.mReceiver = receiver;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event,
            boolean onAny, MethodCallsLogger logger) {
        // A null logger means every matching method is called without approval checks.
        boolean hasLogger = logger != null;
        // Neither receiver method is registered for ON_ANY, so those dispatches are ignored.
        if (onAny) {
            return;
        }
        if (event == Lifecycle.Event.ON_RESUME) {
            // approveCall with call type 1 lets the logger skip a method that was already invoked
            // for this event.
            if (!hasLogger || logger.approveCall("onResume", 1)) {
                mReceiver.onResume();
            }
            return;
        }
        if (event == Lifecycle.Event.ON_PAUSE) {
            if (!hasLogger || logger.approveCall("onPause", 1)) {
                mReceiver.onPause();
            }
            return;
        }
    }
}
