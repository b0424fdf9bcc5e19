// Stand-in for React Native's com.facebook.react.uimanager.events.Event (react-android can't run on the JVM).
package com.facebook.react.uimanager.events;

/**
 * An event of a native view, dispatched to JavaScript through an RCTEventEmitter.
 */
public abstract class Event<T extends Event> {

    private final int viewTag;

    protected Event(int viewTag) {
        this.viewTag = viewTag;
    }

    public final int getViewTag() {
        return viewTag;
    }

    public abstract String getEventName();

    public short getCoalescingKey() {
        return 0;
    }

    public abstract void dispatch(RCTEventEmitter rctEventEmitter);
}
