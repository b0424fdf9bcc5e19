/*
 * Checks that pings queued in PingManager reach a local collector and then leave the queue. The
 * test writes the local servers' ping URL into the manager's server file, calls init, queues two
 * pings, sends them with the blocking call and compares what the servers recorded. The file is
 * written before init so that it is already in place when the manager is set up.
 */
package com.lanretro.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.lanretro.localserver.LocalServers;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import android.app.Application;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Pings stored by the SDK's PingManager are posted to the ping collector named in its server file. The app does not
 * start this client (SafeBrowserApp never calls its init; it only reads its database size), so it is the library's own test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PingManagerTest {

    @Test
    public void twoStoredPingsAreSentAndLeaveTheQueue() throws Exception {
        // The collector URL below is built from getBaseUrl, so it names whichever port these
        // servers ended up on.
        LocalServers servers = LocalServers.start(0);
        Context context = RuntimeEnvironment.getApplication();
        // PingManager's own setting for another collector: the first line of this file
        File serverFile = new File(context.getFilesDir(), "id_safe_ping_server.txt");
        // The app's files directory may not exist yet under Robolectric; mkdirs creates it so that
        // FileWriter can create the file.
        serverFile.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(serverFile)) {
            writer.write(servers.getBaseUrl() + "/ping\n");
        }

        PingManager pings = PingManager.getInstance();
        pings.init(context);
        // Counts the pings these servers had already recorded, so the checks below look only at
        // the two sent here: with before = 0, they sit at indexes 0 and 1.
        int before = servers.pingsReceived().size();
        List<NameValuePair> first = Arrays.asList(new BasicNameValuePair("event", "vault_open"),
                new BasicNameValuePair("version", "1.0"));
        List<NameValuePair> second = Arrays.asList(new BasicNameValuePair("event", "vault_lock"));
        assertTrue(pings.generatePing(context, first));
        assertTrue(pings.generatePing(context, second));
        // getTaskCount shows both pings queued before any send.
        assertEquals(2, pings.getTaskCount());

        pings.sendPingByBlocking();

        List<Map<String, String>> received = servers.pingsReceived();
        assertEquals(before + 2, received.size());
        // The arrival order is not fixed, so the map whose event is vault_open becomes open and
        // the other becomes lock, whichever came first.
        Map<String, String> open = received.get(before).get("event").equals("vault_open") ? received.get(before) : received.get(before + 1);
        Map<String, String> lock = open == received.get(before) ? received.get(before + 1) : received.get(before);
        assertEquals("1.0", open.get("version"));
        assertEquals("vault_lock", lock.get("event"));
        // Each ping that was sent is removed from the queue, so none is left.
        assertEquals(0, pings.getTaskCount());
        servers.close();
    }
}
