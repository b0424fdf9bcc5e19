/*
 * Sends a checkbox's new checked state from native code to JavaScript as a React Native event: the
 * constructor stores the view id and state, and dispatch builds a map holding the target and value
 * and emits it under the name topChange.
 */
package com.reactnativecommunity.checkbox;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

class CheckBoxChangeEvent extends Event<CheckBoxChangeEvent>  {
    private final boolean checked;
    public CheckBoxChangeEvent(int viewId, boolean checked) {
        super(viewId);
        this.checked = checked;
    }
    private WritableMap createEventData() {
        WritableMap eventData = Arguments.createMap();
        // The target repeats the view tag given to the constructor, so JavaScript can match the
        // event to its checkbox.
        eventData.putInt("target", getViewTag());
        eventData.putBoolean("value", getChecked());
        return eventData;
    }
    public boolean getChecked() {
        return checked;
    }
    @Override
    public void dispatch(RCTEventEmitter rctEventEmitter) {
        rctEventEmitter.receiveEvent(getViewTag(), getEventName(), createEventData());
    }
    @Override
    public short getCoalescingKey() {
        return 0;
    }
    @Override
    public String getEventName() {
        return "topChange";
    }
}
