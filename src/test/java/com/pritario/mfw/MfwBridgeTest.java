/*
 * Checks two of the bridge's rules in the started app through JsSide: a reply carrying a native
 * event's session reaches the wrapper that sent that event, and failures come back to the
 * JavaScript either as a thrown MfwException or through the error callback. NOT_EXPECTED guards
 * every callback that must stay silent.
 */
package com.pritario.mfw;

import com.facebook.react.bridge.Callback;
import com.lanretro.mobile.idsafe.AppRunner;
import com.lanretro.mobile.idsafe.wrapper.JsSide;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.fail;

/**
 * The bridge's own rules in the started app, on its MfwCommAdapter with the wrappers ReactWrapperManager registered:
 * an answer to a native event goes to the event's sender by its session, and failures reach the JavaScript.
 */
@RunWith(AppRunner.class)
public class MfwBridgeTest {

    /**
     * Any call of this callback fails the test and shows its arguments.
     */
    private static final Callback NOT_EXPECTED = args -> fail("unexpected callback " + Arrays.toString(args));

    @Test
    public void answerWithTheSessionOfANativeEventGoesToItsSenderWhateverItsType() throws Exception {
        JsSide js = new JsSide();
        // AppStateWrapper sends its event in a session of its own
        js.adapter.handleMessage(JsSide.map("eventType", "appStateEvent", "appStateEvent", "settingsScreenReRender"), NOT_EXPECTED, NOT_EXPECTED);
        // settingsScreenReRender makes AppStateWrapper send viewOnResumeState, and the session in
        // that event is the one the reply carries back.
        String session = js.event("appStateEvent", "viewOnResumeState").getString(MfwConstants.SESSION_ID);

        // AppStateWrapper answers it (no activity yet), not AppWrapper, which listens for the type
        assertArrayEquals(new Object[] {"error: Unable to get Network state"}, js.ask(MfwConstants.SESSION_ID, session,
                "eventType", "AppEvent", "AppEvent", "getAppInfo", "appStateEvent", "isNetworkAvailable"));
    }

    /**
     * handleMessage throws a failure straight back to the caller, while handleMessageForEvent
     * passes the same failure to the error callback.
     */
    @Test
    public void failuresReachJavaScriptAsExceptionOrErrorCallback() throws Exception {
        JsSide js = new JsSide();
        // A null message fails at once with the null-parameters text.
        assertEquals("MfwCommAdapter receiveReactEvent " + MfwConstants.MFW_NULL_PARAMS,
                assertThrows(MfwException.class, () -> js.adapter.handleMessage(null, NOT_EXPECTED, NOT_EXPECTED)).getMessage());

        // a message without the key its listener reads (AppStateWrapper's appStateEvent)
        assertEquals("MfwCommAdapter Error in handleRNEventNo such key: appStateEvent", assertThrows(MfwException.class,
                () -> js.adapter.handleMessage(JsSide.map("eventType", "appStateEvent"), NOT_EXPECTED, NOT_EXPECTED)).getMessage());
        // Here the event is named under EVENT_IDENTIFIER. The error callback gets the failure text
        // without the "MfwCommAdapter " prefix that the thrown message carries.
        List<Object> errors = new ArrayList<>();
        js.adapter.handleMessageForEvent(JsSide.map(MfwConstants.EVENT_IDENTIFIER, "appStateEvent"), NOT_EXPECTED,
                args -> errors.addAll(Arrays.asList(args)));
        assertEquals(List.of("Error in handleRNEventNo such key: appStateEvent"), errors);
    }
}
