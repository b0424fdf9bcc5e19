package com.pritario.mfw;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.modules.core.RCTNativeAppEventEmitter;

import io.sentry.android.core.SentryLogcatAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Two-way message bridge: JavaScript calls the handleMessage methods, and native code emits
 * MFW_NATIVE_EVENT to JavaScript.
 */
@ReactModule(name = MfwConstants.MFW_COMM_ADAPTER_MODULE)
public class MfwCommAdapter extends ReactContextBaseJavaModule {

    private static final String TAG = MfwCommAdapter.class.getSimpleName();
    /**
     * Listener collections are plain HashMap and ArrayList, so all registration and dispatch must
     * run on one thread.
     */
    private Map<String, ArrayList<IMfwCallBack>> messageListenerMap = new HashMap<>();
    private List<IMfwCallBack> messageListenerList = new ArrayList<>();
    /**
     * Static, so sessions survive a new module instance; entries are never removed, so a session
     * ID keeps matching later replies.
     */
    private static Map<String, IMfwCallBack> androidSessionIDMap = new HashMap<>();
    private static MfwCommAdapter mfwCommAdapter;

    protected MfwCommAdapter(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return MfwConstants.MFW_COMM_ADAPTER_MODULE;
    }

    /**
     * Method for handling message events
     * When android receives message from react native, we first check if the message has session id associated with it.
     * If there is a session id associated with the message, this is because android initiated a call with sendMessage and now it 
     * expects a response from react with the same session id. So, we grab the callback from android session Id map and 
     * handle the event
     * 
     * If there is no session id associated with the message, this means react initiated a call. So, we take the event type and 
     * search for any message listeners that are listening to this eventType and call them back
     * 
     * @param readableMap - message object sent from react
     * @param successCallback - callback object associated with resolving promise
     * @param errorCallback - callback object associated with rejecting promise
     * @throws MfwException
     */
    @ReactMethod
    public void handleMessage(ReadableMap readableMap, Callback successCallback, Callback errorCallback) throws MfwException {
        if (readableMap == null) {
            throw new MfwException(TAG + " receiveReactEvent " + MfwConstants.MFW_NULL_PARAMS);
        }
        try {
            // invoke callback registered to particular sessionID
            String sessionId = "";
            if (readableMap.hasKey(MfwConstants.SESSION_ID))
                sessionId = readableMap.getString(MfwConstants.SESSION_ID);
            // A reply to a native sendMessage goes only to that session's callback; the general
            // and event-type listeners are skipped.
            if (androidSessionIDMap.get(sessionId) != null) {
                androidSessionIDMap.get(sessionId).onMfwEvent(readableMap, successCallback, errorCallback);
            }
            else {
                // General listeners receive every message that is not a session reply, before any
                // event-type listener.
                for (IMfwCallBack callBack : messageListenerList) {
                    callBack.onMfwEvent(readableMap, successCallback, errorCallback);
                }
                if (readableMap.hasKey(MfwConstants.EVENT_TYPE)) {
                    String eventType = readableMap.getString(MfwConstants.EVENT_TYPE);
                    List<IMfwCallBack> callBackList = messageListenerMap.get(eventType);
                    // Several listeners share the same callbacks, so more than one may try to
                    // settle the same promise.
                    if (callBackList  != null) {
                        for (IMfwCallBack callBack : callBackList) {
                            callBack.onMfwEvent(readableMap, successCallback, errorCallback);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Only the message text is kept; the stack of the original exception is lost.
            throw new MfwException(TAG + " Error in handleRNEvent" + e.getMessage());
        }
    }

    /**
     * This method handles events only for registered listeners waiting for events from native
     *
     *
     * @param readableMap
     * @throws MfwException
     */
    @ReactMethod
    public void handleMessageForEvent(ReadableMap readableMap, Callback successCallback, Callback errorCallback) throws MfwException {
        if (readableMap == null) {
            throw new MfwException(TAG + " receiveReactEvent " + MfwConstants.MFW_NULL_PARAMS);
        }
        try {
            // A message without an event ID looks up the empty key.
            String eventID = "";
            if (readableMap.hasKey(MfwConstants.EVENT_IDENTIFIER)) {
                eventID = readableMap.getString(MfwConstants.EVENT_IDENTIFIER);
            }

            List<IMfwCallBack> callBackList = messageListenerMap.get(eventID);

            // invoke callback registered for particular event
            if (callBackList  != null) {
                for (IMfwCallBack callBack : callBackList) {
                    callBack.onMfwEvent(readableMap, successCallback, errorCallback);
                }
            }

            // invoke callbacks registered for the event type
            if (readableMap.hasKey(MfwConstants.EVENT_TYPE)) {
                String eventType = readableMap.getString(MfwConstants.EVENT_TYPE);
                // A listener registered under both the event ID and the event type is called
                // twice.
                List<IMfwCallBack> callBackList1 = messageListenerMap.get(eventType);
                if (callBackList1  != null) {
                    for (IMfwCallBack callBack : callBackList1) {
                        callBack.onMfwEvent(readableMap, successCallback, errorCallback);
                    }
                }
            }
        } catch (Exception e) {
            SentryLogcatAdapter.e(TAG, "Error in handleRNEvent" + e.getMessage() );
            // Unlike handleMessage, errors are reported to JavaScript; a null errorCallback throws
            // from here.
            errorCallback.invoke("Error in handleRNEvent" + e.getMessage());
        }
    }

    /**
     *
     * @param messageListener - Observer to be added to be notified of message events from react native
     */
    public void addMessageListener(IMfwCallBack messageListener) {
        if (messageListener != null) {
            // Duplicates are not filtered, so adding a listener twice makes it run twice per
            // message.
            messageListenerList.add(messageListener);
        }
    }

    /**
     * Registers each listener of the list for the given event name
     *
     * @param eventName - event name
     * @param messageListenerList - observers to be added
     */
    public void addMessageListener (String eventName, ArrayList<IMfwCallBack> messageListenerList) throws MfwException {
        if (eventName == null || messageListenerList == null) {
            throw new MfwException(TAG + " addMessageListener " + MfwConstants.MFW_NULL_PARAMS);
        }
        for (IMfwCallBack callBack : messageListenerList) {
            addMessageListener(eventName, callBack);
        }
    }

    /**
     * Registers a listener for the given event name
     *
     * @param eventName - event name
     * @param callBack - observer object
     */
    public void addMessageListener (String eventName, IMfwCallBack callBack) throws MfwException {
        if (eventName == null || callBack == null) {
            throw new MfwException(TAG + " addMessageListener " + MfwConstants.MFW_NULL_PARAMS);
        }
        try {
            ArrayList<IMfwCallBack> callBackArrayList;
            // Lists are created on first use; removeMessageListener deletes them again once empty.
            if (!messageListenerMap.containsKey(eventName)) {
                callBackArrayList = new ArrayList<>();
                messageListenerMap.put(eventName, callBackArrayList);
            } else {
                callBackArrayList = messageListenerMap.get(eventName);
            }
            callBackArrayList.add(callBack);
        } catch (Exception e) {
            throw new MfwException(TAG + " Error in addMessageListeners " + e );
        }
    }

    /**
     * This method is used to remove listeners for specific event types of individual objects
     *
     * @param eventName - event name
     * @param messageListener - observer object
     */
    public void removeMessageListener(String eventName, IMfwCallBack messageListener) {
        if (messageListenerMap.containsKey(eventName)) {
            List<IMfwCallBack> list = messageListenerMap.get(eventName);
            list.remove(messageListener);
            // An empty list is removed, so the map has no keys without listeners.
            if (list.size() == 0) {
                messageListenerMap.remove(eventName);
            }
        }
    }

    /**
     * Send message to RN with callback saved for the session id
     * The callback is stored under a new session ID, which is added to the message
     *
     * @param successCallback - callback for resolving promise
     * @param writableMap - data to be sent to react native
     * @throws MfwException
     */
    public void sendMessage(IMfwCallBack successCallback, WritableMap writableMap) throws MfwException {
        if (successCallback == null || writableMap == null) {
            throw new MfwException(TAG + " sendEventToReact " + MfwConstants.MFW_NULL_PARAMS);
        }
        try {
            // The ID is the decimal text of a random long, such as "-4211906377265851"; collisions
            // are not checked and would overwrite the earlier callback.
            String sessionId = String.valueOf(new Random().nextLong());
            androidSessionIDMap.put(sessionId, successCallback);
            writableMap.putString(MfwConstants.SESSION_ID, sessionId);
            // The session ID is placed in the payload, so JavaScript must echo it back in its
            // reply to reach this callback.
            getReactApplicationContext().getJSModule(RCTNativeAppEventEmitter.class).emit(MfwConstants.MFW_NATIVE_EVENT, writableMap);
        } catch (Exception e) {
            throw new MfwException(TAG + " Error in sending event to React " +  e );
        }
    }

    /**
     * *
     * Method to send event from native to react without session id value
     * @param context already registered app context
     * @param writableMap Data to be sent to React
     */
    public void sendMessage(ReactContext context, WritableMap writableMap) throws MfwException {
        if (context == null || writableMap == null) {
            throw new MfwException(TAG + " sendEventToReact " + MfwConstants.MFW_NULL_PARAMS);
        }
        try {
            // No session is recorded, so JavaScript replies reach only the general and event-type
            // listeners.
            context.getJSModule(RCTNativeAppEventEmitter.class).emit(MfwConstants.MFW_NATIVE_EVENT, writableMap);
        } catch (Exception e) {
            throw new MfwException(TAG + " Error in sending event to React " +  e.getMessage() );
        }
    }

    /**
     * Empty methods that React Native's event emitter calls from JavaScript; they must stay
     * declared.
     */
    @ReactMethod
    public void removeListeners(Integer count) {

    }

    @ReactMethod
   public void addListener(String eventName) {

    }

}
