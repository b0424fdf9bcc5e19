package com.lanretro.symoxygen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.protobuf.ByteString;
import com.lanretro.idsc.IdscProperties;
import com.lanretro.localserver.LocalServers;
import com.lanretro.localserver.TestServers;
import com.lanretro.oxygen.datastore.v2.messages.DataStoreV2;
import com.lanretro.sso.SSOClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import android.app.Application;
import org.robolectric.annotation.Config;

import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** Reading and writing data-store nodes through the SDK's DatastoreClient against the local data store. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DatastoreClientTest {
    private LocalServers servers;
    private DatastoreClient client;
    private Session session;
    private String userId;

    @Before
    public void setUp() throws Exception {
        servers = TestServers.start();
        String email = "dana" + System.nanoTime() + "@example.com";
        SSOClient sso = new SSOClient();
        sso.createAccount(email, "pw", "Dana", "Last", "US", "en");
        String ticket = sso.getST(sso.login(email, "pw").getData().tgt).getData().st;
        userId = String.valueOf(servers.accounts().find(email).id);

        client = new DatastoreClient();
        Properties properties = new Properties();
        properties.setProperty("oxygen.ds.url", IdscProperties.getDataStoreV2URL());
        properties.setProperty("oxygen.tenant.id", IdscProperties.getTenantId());
        client.setProperties(properties);
        session = new Session();
        session.setAuthToken("Bearer " + ticket);
        client.initializeSession(session);
    }

    private static DataStoreV2.Node node(String path, String name, String value) {
        return DataStoreV2.Node.newBuilder().setPath(path).addValues(DataStoreV2.Value.newBuilder()
                .setName(name).setType(DataStoreV2.Value.DataTypeID.TID_STRING).setDataString(value)).build();
    }

    @Test
    public void writesTwoItemsAndReadsThemBackWithChanges() throws Exception {
        DataStoreV2.NodeList items = DataStoreV2.NodeList.newBuilder()
                .addNodes(node("/11", "Version", "3"))
                .addNodes(node("/11/login-a", "title", "Mail"))
                .addNodes(node("/11/login-b", "title", "Bank")).build();
        OxygenResponse<DataStoreV2.NodeList> written = client.write(userId, items);
        assertEquals(200, written.getCode());
        String firstRevision = session.getETag();
        assertNotNull(firstRevision);

        session.setETag(null);
        OxygenResponse<DataStoreV2.NodeList> read = client.read(userId, "11");
        assertEquals(200, read.getCode());
        assertEquals(3, read.getBody().getNodesCount());
        DataStoreV2.Node root = read.getBody().getNodes(0);
        assertEquals("/11", root.getPath());
        assertEquals(2, root.getChildNodesCount());
        assertEquals("login-a", root.getChildNodes(0).getNodeName());

        // a second change: one item renamed, the other deleted; a read from the first revision
        // (the session's ETag) gets only those two
        client.write(userId, DataStoreV2.NodeList.newBuilder()
                .addNodes(node("/11/login-a", "title", "Webmail"))
                .addNodes(DataStoreV2.Node.newBuilder().setPath("/11/login-b").setDeleted(true)).build());
        session.setETag(firstRevision);
        OxygenResponse<DataStoreV2.NodeList> changes = client.read(userId, "11");
        assertEquals(206, changes.getCode());
        assertEquals(2, changes.getBody().getNodesCount());
        assertEquals("Webmail", changes.getBody().getNodes(0).getValues(0).getDataString());
        assertTrue(changes.getBody().getNodes(1).getDeleted());
    }

    @Test
    public void refusesBadPathsAndOtherUsersTrees() throws Exception {
        OxygenResponse<DataStoreV2.NodeList> bad = client.write(userId,
                DataStoreV2.NodeList.newBuilder().addNodes(node("no-slash", "a", "b")).build());
        assertEquals(400, bad.getCode());
        assertEquals("path: no-slash reason: path must start with /", bad.getSchemaError());

        String otherUser = String.valueOf(Long.parseLong(userId) + 100000);
        assertEquals(401, client.read(otherUser, "11").getCode());
    }

    @Test
    public void challengeMustBeAnsweredWithTheChallengeKey() throws Exception {
        byte[] key = new byte[32];
        Arrays.fill(key, (byte) 7);
        DataStoreV2.Challenge register = DataStoreV2.Challenge.newBuilder().setAppId(11)
                .setPublicKey(ByteString.copyFrom(key)).build();
        session.setUpdateChallengeHeaderString(URLEncoder.encode(Base64Helper.encode(register.toByteArray()), "UTF-8"));
        assertEquals(200, client.write(userId, DataStoreV2.NodeList.newBuilder().addNodes(node("/11", "Version", "3")).build()).getCode());
        session.setUpdateChallengeHeaderString(null);

        OxygenResponse<DataStoreV2.NodeList> challenged = client.read(userId, "11");
        assertEquals(401, challenged.getCode());
        DataStoreV2.Challenge challenge = challenged.getChallengeList().getChallenges(0);

        // a wrong answer gets a new challenge, not the data
        session.setChallengeList(answer(challenge, new byte[32]));
        OxygenResponse<DataStoreV2.NodeList> wrong = client.read(userId, "11");
        assertEquals(401, wrong.getCode());
        challenge = wrong.getChallengeList().getChallenges(0);

        session.setChallengeList(answer(challenge, key));
        OxygenResponse<DataStoreV2.NodeList> right = client.read(userId, "11");
        assertEquals(200, right.getCode());
        assertNull(right.getChallengeList());
        assertTrue(session.getAuthCookie().startsWith("DatastoreToken="));
        // the session cookie now opens the data store without a new challenge; nothing changed
        // since the revision the session holds
        OxygenResponse<DataStoreV2.NodeList> again = client.read(userId, "11");
        assertEquals(206, again.getCode());
        assertEquals(0, again.getBody().getNodesCount());
    }

    private static DataStoreV2.ChallengeList answer(DataStoreV2.Challenge challenge, byte[] key) throws Exception {
        byte[] data = challenge.getClientData().toByteArray();
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(Arrays.copyOf(data, 16)));
        byte[] plain = cipher.doFinal(Arrays.copyOfRange(data, 16, data.length));
        return DataStoreV2.ChallengeList.newBuilder().addChallenges(DataStoreV2.Challenge.newBuilder()
                .setSessionId(challenge.getSessionId()).setEntityId(challenge.getEntityId()).setAppId(11)
                .setDecryptedChallenge(ByteString.copyFrom(plain))).build();
    }
}
