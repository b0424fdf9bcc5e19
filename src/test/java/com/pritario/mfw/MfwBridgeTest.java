package com.pritario.mfw;

import android.app.Application;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.RCTNativeAppEventEmitter;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MfwBridgeTest {

    private static final Callback NOT_EXPECTED = args -> fail("unexpected callback " + Arrays.toString(args));

    @Test
    public void reactHostCreatesMfwModulesThatAnswer() {
        ReactContext reactContext = BridgeExample.startReact();

        assertEquals("MfwNativeCommAdapter", reactContext.getNativeModule(MfwCommAdapter.class).getName());
        MfwAppUtils appUtils = reactContext.getNativeModule(MfwAppUtils.class);
        assertEquals("MfwAppUtils", appUtils.getName());
        List<Object> applicationIds = new ArrayList<>();
        appUtils.getApplicationID(args -> applicationIds.addAll(Arrays.asList(args)), NOT_EXPECTED);
        assertEquals(List.of("com.lanretro.mobile.idsafe"), applicationIds);
    }

    @Test
    public void messageReachesItsEventTypeListenerAndReplyAndEventComeBack() throws Exception {
        ReactContext reactContext = BridgeExample.startReact();
        MfwCommAdapter commAdapter = reactContext.getNativeModule(MfwCommAdapter.class);
        List<Object[]> emitted = new ArrayList<>();
        reactContext.getCatalystInstance().addJSCallListener((module, method, args) -> {
            assertSame(RCTNativeAppEventEmitter.class, module);
            emitted.add(args);
        });
        // registered as BaseReactWrapper.listen does: the wrapper replies, and sends an event in a session of its own
        List<ReadableMap> received = new ArrayList<>();
        List<ReadableMap> otherReceived = new ArrayList<>();
        commAdapter.addMessageListener("rnTestEvent", new IMfwCallBack() {
            @Override
            public void onMfwEvent(ReadableMap readableMap, Callback successCallback, Callback errorCallback) {
                received.add(readableMap);
                if (!readableMap.hasKey(MfwConstants.SESSION_ID)) {
                    WritableMap event = Arguments.createMap();
                    event.putString("state", "ON_RESUME");
                    try {
                        commAdapter.sendMessage(this, event);
                    } catch (MfwException e) {
                        throw new IllegalStateException(e);
                    }
                    successCallback.invoke(readableMap.getInt("count") + 1);
                }
            }
        });
        commAdapter.addMessageListener("otherEvent", (readableMap, success, error) -> otherReceived.add(readableMap));

        List<Object> replies = new ArrayList<>();
        commAdapter.handleMessage(BridgeExample.toReadableMap(new JSONObject("{\"eventType\":\"rnTestEvent\",\"count\":41}")),
                args -> replies.addAll(Arrays.asList(args)), NOT_EXPECTED);

        assertEquals(List.of(42), replies);
        assertEquals(1, emitted.size());
        assertEquals(MfwConstants.MFW_NATIVE_EVENT, emitted.get(0)[0]);
        ReadableMap event = (ReadableMap) emitted.get(0)[1];
        assertEquals("ON_RESUME", event.getString("state"));

        // JavaScript's answer to that event carries its session ID: it goes to the sender only, whatever its type
        WritableMap answer = Arguments.createMap();
        answer.putString(MfwConstants.SESSION_ID, event.getString(MfwConstants.SESSION_ID));
        answer.putString(MfwConstants.EVENT_TYPE, "otherEvent");
        commAdapter.handleMessage(answer, NOT_EXPECTED, NOT_EXPECTED);

        assertEquals(2, received.size());
        assertSame(answer, received.get(1));
        assertTrue(otherReceived.isEmpty());
    }

    @Test
    public void failuresReachJavaScriptAsExceptionOrErrorCallback() throws Exception {
        MfwCommAdapter commAdapter = BridgeExample.startReact().getNativeModule(MfwCommAdapter.class);
        try {
            commAdapter.handleMessage(null, NOT_EXPECTED, NOT_EXPECTED);
            fail("no MfwException");
        } catch (MfwException expected) {
            assertTrue(expected.getMessage().contains(MfwConstants.MFW_NULL_PARAMS));
        }

        commAdapter.addMessageListener("failingEventId", (readableMap, success, error) -> {
            throw new IllegalStateException("vault closed");
        });
        List<Object> errors = new ArrayList<>();
        commAdapter.handleMessageForEvent(BridgeExample.toReadableMap(new JSONObject("{\"mfwEventID\":\"failingEventId\"}")),
                NOT_EXPECTED, args -> errors.addAll(Arrays.asList(args)));
        assertEquals(List.of("Error in handleRNEventvault closed"), errors);
    }
}
