package com.lanretro.spoc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.evtevo.testing.DeviceKeyStore;
import com.lanretro.idsc.IdscProperties;
import com.lanretro.localserver.LocalServers;
import com.lanretro.localserver.TestServers;
import com.lanretro.oxygen.datastore.v2.messages.DataStoreV2;
import com.lanretro.sso.SSOClient;
import com.lanretro.symoxygen.DatastoreClient;
import com.lanretro.symoxygen.Session;
import com.lanretro.vault.NAInterface;
import com.lanretro.vault.VaultManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/** Push registration and polling through the SDK's SpocClient against the local push service. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SpocClientTest {
    private Context context;
    private LocalServers servers;
    private String userId;
    private DatastoreClient datastore;

    @Before
    public void setUp() throws Exception {
        // a fresh process: no push client is left from an earlier test
        Field instance = SpocClientFactory.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        DeviceKeyStore.install();
        context = RuntimeEnvironment.getApplication();
        servers = TestServers.start();
        VaultManager.init(context, new NAInterface() {
            @Override public String getNA() { return "na"; }
            @Override public String getNAGuid() { return "guid"; }
            @Override public String getAccessToken() { return null; }
            @Override public String getAccountType() { return null; }
            @Override public void setAccountType(String id) { }
        }, null);
        IdscProperties.setSpocRetryDelay(200);

        String email = "gus" + System.nanoTime() + "@example.com";
        SSOClient sso = new SSOClient();
        sso.createAccount(email, "pw", "Gus", "L", "US", "en");
        userId = String.valueOf(servers.accounts().find(email).id);
        datastore = new DatastoreClient();
        Properties properties = new Properties();
        properties.setProperty("oxygen.ds.url", IdscProperties.getDataStoreV2URL());
        properties.setProperty("oxygen.tenant.id", IdscProperties.getTenantId());
        datastore.setProperties(properties);
        Session session = new Session();
        session.setAuthToken("Bearer " + sso.getST(sso.login(email, "pw").getData().tgt).getData().st);
        datastore.initializeSession(session);
    }

    /** A write in the user's data store raises its revision on the data-store channel. */
    private int write(String title) throws Exception {
        datastore.write(userId, DataStoreV2.NodeList.newBuilder().addNodes(DataStoreV2.Node.newBuilder().setPath("/11/a")
                .addValues(DataStoreV2.Value.newBuilder().setName("title").setType(DataStoreV2.Value.DataTypeID.TID_STRING)
                        .setDataString(title))).build());
        return servers.pushRevision(userId, 2);
    }

    /** The client stores an accepted revision after its callback returns: waits for it. */
    private int storedRevision(int expected) throws InterruptedException {
        for (int i = 0; i < 100 && RevisionStore.getStoredRevision(userId, 2, context) != expected; i++) {
            Thread.sleep(50);
        }
        return RevisionStore.getStoredRevision(userId, 2, context);
    }

    @Test
    public void registeredCallbackHearsEachWriteAndARefusedOneIsRepeated() throws Exception {
        BlockingQueue<Object[]> heard = new LinkedBlockingQueue<>();
        // the callback takes the first change, refuses the second and takes it when it comes again
        AtomicInteger calls = new AtomicInteger();
        SpocClient.SpocCallback callback = (entity, channel, moduleId) -> {
            heard.add(new Object[]{entity, channel, moduleId});
            return calls.incrementAndGet() != 2;
        };
        SpocClient client = SpocClientFactory.make();
        client.register(callback, 2, userId, 7, context);
        try {
            int first = write("Mail");
            assertArrayEquals(new Object[]{userId, 2, 7}, heard.poll(10, TimeUnit.SECONDS));
            assertEquals(first, storedRevision(first));

            // the refused change is not kept, so the next register brings it back
            int second = write("Webmail");
            assertArrayEquals(new Object[]{userId, 2, 7}, heard.poll(10, TimeUnit.SECONDS));
            assertArrayEquals(new Object[]{userId, 2, 7}, heard.poll(10, TimeUnit.SECONDS));
            assertEquals(second, storedRevision(second));
        } finally {
            client.unregister(callback, 2, userId);
        }
        // unregistered: a later write reaches no callback
        write("Bank");
        assertNull(heard.poll(3, TimeUnit.SECONDS));
    }

    @Test
    public void pollAndRevisionAnswerTheServersRevisionWithoutCallback() throws Exception {
        SpocClient client = SpocClientFactory.make();
        assertEquals(0, client.getRevision(2, userId, context));
        int revision = write("Mail");
        assertEquals(revision, client.getRevision(2, userId, context));
        assertTrue(client.pollRevision(2, userId, context));
        assertEquals(revision, RevisionStore.getStoredRevision(userId, 2, context));
    }
}
