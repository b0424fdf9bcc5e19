/*
 * Registers a callback with a SpocClient from SpocClientFactory, then makes writes as another
 * device through write(), each raising the user's revision on channel 2 at the local push service.
 * The callback records each call in a queue and refuses only its second; the test watches that
 * queue and RevisionStore to see accepted revisions stored and the refused change delivered again
 * after the short retry delay. After unregister, a write reaches no callback, and getRevision and
 * pollRevision take the service's revision directly.
 */
package com.lanretro.spoc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.evtevo.autofill.testing.Wait;
import com.lanretro.localserver.Accounts;
import com.lanretro.localserver.LocalServers;
import com.lanretro.mobile.idsafe.AppRunner;
import com.lanretro.mobile.idsafe.wrapper.JsSide;
import com.lanretro.oxygen.datastore.v2.messages.DataStoreV2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Push registration and polling through the started app's SpocClient against the local push service. Another device
 * of the user writes to the user's data store (the store raises the user's revision on channel 2); the device's
 * configuration sets a short retry delay.
 */
@RunWith(AppRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SpocClientTest {
    private LocalServers servers;
    private Accounts.User user;

    /** The other device's write (PUT of a NodeList with its own token); answers the revision it raised. */
    private int write(String title) throws Exception {
        // The write carries its own freshly issued token for the same user rather than the app's
        // sign-in.
        HttpURLConnection put = (HttpURLConnection) new URL(servers.getBaseUrl() + "/datastore/v2/" + user.id).openConnection();
        put.setRequestMethod("PUT");
        put.setRequestProperty("Authorization", "Bearer " + servers.accounts().issue("AT", user));
        put.setDoOutput(true);
        try (OutputStream out = put.getOutputStream()) {
            // The body is a serialized NodeList with one node holding the title as a string value.
            DataStoreV2.NodeList.newBuilder().addNodes(DataStoreV2.Node.newBuilder().setPath("/11/a")
                    .addValues(DataStoreV2.Value.newBuilder().setName("title").setType(DataStoreV2.Value.DataTypeID.TID_STRING)
                            .setDataString(title))).build().writeTo(out);
        }
        assertEquals(200, put.getResponseCode());
        // pushRevision answers the revision the push service now holds for the user on channel 2,
        // which the test compares with what the client stores.
        return servers.pushRevision(String.valueOf(user.id), 2);
    }

    @Test
    public void registeredCallbackHearsEachWriteARefusedOneIsRepeatedAndPollTakesTheRestUnregistered() throws Exception {
        // The retry delay is set in the device's configuration before the app starts, so a refused
        // change comes back within the 10-second polls below.
        servers = JsSide.device("idsc.spoc.retry.delay", "200");
        Context context = RuntimeEnvironment.getApplication();
        user = servers.accounts().addUser("gus@example.com", "pw", "Gus", "L");
        String userId = String.valueOf(user.id);
        BlockingQueue<Object[]> heard = new LinkedBlockingQueue<>();
        // the callback takes the first change, refuses the second and takes it when it comes again
        AtomicInteger calls = new AtomicInteger();
        SpocClient.SpocCallback callback = (entity, channel, moduleId) -> {
            heard.add(new Object[]{entity, channel, moduleId});
            // calls counts every delivery: the first returns true, the second false, and the
            // third, the repeat of the refused change, true again.
            return calls.incrementAndGet() != 2;
        };
        SpocClient client = SpocClientFactory.make();
        // Channel 2 and module 7 come back in every callback, with the user id as the entity.
        client.register(callback, 2, userId, 7, context);
        try {
            int first = write("Mail");
            assertArrayEquals(new Object[]{userId, 2, 7}, heard.poll(10, TimeUnit.SECONDS));
            // the client stores an accepted revision after its callback returns
            Wait.until(() -> RevisionStore.getStoredRevision(userId, 2, context) == first);

            // the refused change is not kept, so the next register brings it back
            int second = write("Webmail");
            assertArrayEquals(new Object[]{userId, 2, 7}, heard.poll(10, TimeUnit.SECONDS));
            // Two deliveries of the same triple: the refusal, then the repeat after the retry
            // delay.
            assertArrayEquals(new Object[]{userId, 2, 7}, heard.poll(10, TimeUnit.SECONDS));
            Wait.until(() -> RevisionStore.getStoredRevision(userId, 2, context) == second);
        } finally {
            // In finally so the callback is removed even when an assertion above fails, before the
            // unregistered part runs.
            client.unregister(callback, 2, userId);
        }
        // unregistered: a later write reaches no callback; asked, the client answers the service's revision and a
        // poll keeps it
        int third = write("Bank");
        // Three seconds with nothing heard shows the unregistered callback receives no delivery.
        assertNull(heard.poll(3, TimeUnit.SECONDS));
        assertEquals(third, client.getRevision(2, userId, context));
        // pollRevision answers true and stores the service's revision, which RevisionStore then
        // reads back.
        assertTrue(client.pollRevision(2, userId, context));
        assertEquals(third, RevisionStore.getStoredRevision(userId, 2, context));
    }
}
