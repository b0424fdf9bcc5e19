package com.lanretro.localserver;

import com.google.protobuf.ByteString;
import com.lanretro.oxygen.datastore.v2.messages.DataStoreV2;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Small working replacement of the cloud data store, v2 (mounted at /datastore/v2): per user a
 * tree of nodes (path, named values) with a revision counter.
 * <ul>
 * <li>PUT /{userId} with a NodeList merges the nodes' values by name (a deleted node removes it and
 * everything under it; a node's missing parents become list nodes without values, such as
 * /11/IDSC/6 for the notes, and its parent's child list changes with the write's revision) and
 * answers the stored nodes with the new revision as ETag; a node without a path is refused with 400
 * and an X-Symc-SchemaErrors header (InvalidNodeList).</li>
 * <li>GET /{userId}/{path} answers the nodes at and under /{path}, each with its children's names
 * (the vault drops the items a type's list no longer names); with a Range header
 * (DatastoreRangeQuery) only what changed after that revision, deleted ones included (206).</li>
 * <li>Challenges: a write may carry X-Symc-Challenge-Update (a Challenge whose public key is the
 * user's 32-byte challenge key for its app id: 11 the vault, 33 the recovery bag at /33). From then
 * on a read with only a bearer token gets 401 with an X-Symc-Challenges header: 32 random bytes
 * AES-CBC encrypted under the key of the app the path belongs to (IV first) and the private key the
 * registering write sent (the challenge key wrapped by the client), plus the node at /{path}. A
 * read that posts the decrypted bytes back in X-Symc-Challenges is answered and gets a
 * DatastoreToken cookie; a wrong answer gets a new challenge. A write that replaces an app's key
 * (a password change) must carry in its Challenge the decrypted bytes of a challenge under the old
 * key; until then it is answered 401 with such a challenge and nothing is written.</li>
 * </ul>
 * Tokens come from the sign-in stand-in (Accounts); a user reads and writes only their own tree.
 */
final class DataStoreServer implements HttpHandler {
    static final String PREFIX = "/datastore/v2";
    private static final int VAULT_APP = 11;
    private static final int RECOVERY_APP = 33;

    private static final class Tree {
        final TreeMap<String, DataStoreV2.Node> nodes = new TreeMap<>();
        final Map<String, Long> revisions = new ConcurrentHashMap<>();
        long revision;
        final Map<Integer, byte[]> challengeKeys = new ConcurrentHashMap<>();
        final Map<Integer, ByteString> challengePrivateKeys = new ConcurrentHashMap<>();
        final Map<Long, byte[]> pending = new ConcurrentHashMap<>();
    }

    private final Accounts accounts;
    private final SpocServer spoc;
    private final Map<Long, Tree> trees = new ConcurrentHashMap<>();
    private final Map<String, Long> sessions = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();

    DataStoreServer(Accounts accounts, SpocServer spoc) {
        this.accounts = accounts;
        this.spoc = spoc;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String rest = exchange.getRequestURI().getPath().substring(PREFIX.length());
        String[] parts = rest.replaceFirst("^/", "").split("/", 2);
        long userId;
        try {
            userId = Long.parseLong(parts[0]);
        } catch (NumberFormatException e) {
            Http.sendText(exchange, 404, "no such user");
            return;
        }
        Tree tree = trees.computeIfAbsent(userId, id -> new Tree());
        synchronized (tree) {
            if ("PUT".equals(exchange.getRequestMethod())) {
                write(exchange, userId, tree);
            } else if ("GET".equals(exchange.getRequestMethod())) {
                read(exchange, userId, tree, parts.length > 1 ? "/" + parts[1] : "");
            } else {
                Http.sendText(exchange, 405, "method not allowed");
            }
        }
    }

    /** 0 = refused, 1 = allowed by the token alone, 2 = allowed by a data-store session cookie. */
    private int access(HttpExchange exchange, long userId) {
        String cookie = Http.cookie(exchange, "DatastoreToken");
        if (cookie != null && Long.valueOf(userId).equals(sessions.get(cookie))) {
            return 2;
        }
        Accounts.User user = accounts.owner(Http.cookie(exchange, "RegistrationToken"), null);
        if (user == null) {
            user = accounts.owner(Http.bearer(exchange), null);
        }
        return user != null && user.id == userId ? 1 : 0;
    }

    private void write(HttpExchange exchange, long userId, Tree tree) throws IOException {
        int access = access(exchange, userId);
        if (access == 0) {
            Http.send(exchange, 401, null, null);
            return;
        }
        String update = exchange.getRequestHeaders().getFirst("X-Symc-Challenge-Update");
        boolean registering = update != null && !update.isEmpty();
        if (tree.challengeKeys.containsKey(VAULT_APP) && access == 1 && !registering
                && Http.cookie(exchange, "RegistrationToken") == null) {
            challenge(exchange, userId, tree, "", VAULT_APP);
            return;
        }
        DataStoreV2.NodeList list = DataStoreV2.NodeList.parseFrom(Http.body(exchange));
        DataStoreV2.InvalidNodeList.Builder invalid = DataStoreV2.InvalidNodeList.newBuilder();
        for (DataStoreV2.Node node : list.getNodesList()) {
            if (!node.getPath().startsWith("/")) {
                invalid.addNodes(DataStoreV2.InvalidNode.newBuilder().setPath(node.getPath()).setReason("path must start with /"));
            }
        }
        if (invalid.getNodesCount() > 0) {
            exchange.getResponseHeaders().set("X-Symc-SchemaErrors",
                    Base64.getEncoder().encodeToString(invalid.build().toByteArray()));
            Http.send(exchange, 400, null, null);
            return;
        }
        if (registering) {
            DataStoreV2.Challenge challenge = DataStoreV2.Challenge.parseFrom(
                    Base64.getMimeDecoder().decode(URLDecoder.decode(update, StandardCharsets.UTF_8)));
            if (tree.challengeKeys.containsKey(challenge.getAppId())) {
                byte[] expected = tree.pending.remove(challenge.getSessionId());
                if (expected == null || !Arrays.equals(expected, challenge.getDecryptedChallenge().toByteArray())) {
                    challenge(exchange, userId, tree, "", challenge.getAppId());
                    return;
                }
            }
            tree.challengeKeys.put(challenge.getAppId(), challenge.getPublicKey().toByteArray());
            tree.challengePrivateKeys.put(challenge.getAppId(), challenge.getPrivateKey());
        }
        long revision = ++tree.revision;
        DataStoreV2.NodeList.Builder stored = DataStoreV2.NodeList.newBuilder();
        for (DataStoreV2.Node node : list.getNodesList()) {
            String path = node.getPath();
            tree.revisions.put(path.substring(0, path.lastIndexOf('/')), revision);
            if (node.getDeleted()) {
                for (String p : tree.nodes.subMap(path, true, path + "/\uffff", true).keySet().toArray(new String[0])) {
                    if (p.equals(path) || p.startsWith(path + "/")) {
                        tree.nodes.put(p, DataStoreV2.Node.newBuilder().setPath(p).setDeleted(true).build());
                        tree.revisions.put(p, revision);
                    }
                }
                stored.addNodes(DataStoreV2.Node.newBuilder().setPath(path).setDeleted(true));
                continue;
            }
            for (int i = path.lastIndexOf('/'); i > 0; i = path.lastIndexOf('/', i - 1)) {
                String parent = path.substring(0, i);
                if (tree.nodes.get(parent) == null || tree.nodes.get(parent).getDeleted()) {
                    tree.nodes.put(parent, DataStoreV2.Node.newBuilder().setPath(parent).build());
                    tree.revisions.put(parent, revision);
                }
            }
            Map<String, DataStoreV2.Value> values = new LinkedHashMap<>();
            DataStoreV2.Node old = tree.nodes.get(path);
            if (old != null && !old.getDeleted()) {
                for (DataStoreV2.Value v : old.getValuesList()) {
                    values.put(v.getName(), v);
                }
            }
            for (DataStoreV2.Value v : node.getValuesList()) {
                values.put(v.getName(), v);
            }
            DataStoreV2.Node merged = DataStoreV2.Node.newBuilder().setPath(path).addAllValues(values.values()).build();
            tree.nodes.put(path, merged);
            tree.revisions.put(path, revision);
            stored.addNodes(merged);
        }
        spoc.bump(String.valueOf(userId), 2, revision);
        exchange.getResponseHeaders().set("ETag", String.valueOf(revision));
        Http.send(exchange, 200, "application/x-protobuf", stored.build().toByteArray());
    }

    private void read(HttpExchange exchange, long userId, Tree tree, String path) throws IOException {
        int access = access(exchange, userId);
        if (access == 0) {
            Http.send(exchange, 401, null, null);
            return;
        }
        int app = path.equals("/" + RECOVERY_APP) || path.startsWith("/" + RECOVERY_APP + "/") ? RECOVERY_APP : VAULT_APP;
        if (tree.challengeKeys.containsKey(app) && access == 1) {
            String answer = exchange.getRequestHeaders().getFirst("X-Symc-Challenges");
            if (answer == null || !answered(tree, answer)) {
                challenge(exchange, userId, tree, path, app);
                return;
            }
            Accounts.User user = accounts.owner(Http.bearer(exchange), null);
            String session = accounts.issue("DS", user != null ? user : accounts.owner(Http.cookie(exchange, "RegistrationToken"), null));
            sessions.put(session, userId);
            exchange.getResponseHeaders().add("Set-Cookie", "DatastoreToken=" + session + "; Path=/");
        }
        long from = -1;
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null && !range.isEmpty()) {
            DataStoreV2.DatastoreRangeQuery query = DataStoreV2.DatastoreRangeQuery.parseFrom(Base64.getMimeDecoder().decode(range));
            try {
                from = Long.parseLong(query.getFromRevision());
            } catch (NumberFormatException ignored) {
                from = -1;
            }
        }
        DataStoreV2.NodeList.Builder reply = DataStoreV2.NodeList.newBuilder();
        for (Map.Entry<String, DataStoreV2.Node> e : tree.nodes.entrySet()) {
            String p = e.getKey();
            boolean inside = path.isEmpty() || p.equals(path) || p.startsWith(path + "/");
            boolean changed = from < 0 ? !e.getValue().getDeleted() : tree.revisions.get(p) > from;
            if (inside && changed) {
                reply.addNodes(withChildren(tree, e.getValue()));
            }
        }
        exchange.getResponseHeaders().set("ETag", String.valueOf(tree.revision));
        Http.send(exchange, from < 0 ? 200 : 206, "application/x-protobuf", reply.build().toByteArray());
    }

    private DataStoreV2.Node withChildren(Tree tree, DataStoreV2.Node node) {
        if (node.getDeleted()) {
            return node;
        }
        DataStoreV2.Node.Builder builder = node.toBuilder().clearChildNodes();
        String prefix = node.getPath() + "/";
        for (Map.Entry<String, DataStoreV2.Node> e : tree.nodes.tailMap(prefix).entrySet()) {
            if (!e.getKey().startsWith(prefix)) {
                break;
            }
            String name = e.getKey().substring(prefix.length());
            if (!name.contains("/") && !e.getValue().getDeleted()) {
                builder.addChildNodes(DataStoreV2.ChildNodeMeta.newBuilder().setNodeName(name));
            }
        }
        return builder.build();
    }

    private boolean answered(Tree tree, String header) {
        try {
            DataStoreV2.ChallengeList list = DataStoreV2.ChallengeList.parseFrom(
                    Base64.getMimeDecoder().decode(URLDecoder.decode(header, StandardCharsets.UTF_8)));
            for (DataStoreV2.Challenge c : list.getChallengesList()) {
                byte[] expected = tree.pending.remove(c.getSessionId());
                if (expected != null && Arrays.equals(expected, c.getDecryptedChallenge().toByteArray())) {
                    return true;
                }
            }
        } catch (IOException | IllegalArgumentException e) {
            return false;
        }
        return false;
    }

    private void challenge(HttpExchange exchange, long userId, Tree tree, String path, int app) throws IOException {
        byte[] secret = new byte[32];
        byte[] iv = new byte[16];
        random.nextBytes(secret);
        random.nextBytes(iv);
        byte[] clientData;
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(tree.challengeKeys.get(app), "AES"), new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(secret);
            clientData = new byte[iv.length + encrypted.length];
            System.arraycopy(iv, 0, clientData, 0, iv.length);
            System.arraycopy(encrypted, 0, clientData, iv.length, encrypted.length);
        } catch (GeneralSecurityException e) {
            Http.send(exchange, 500, null, null);
            return;
        }
        long sessionId = random.nextLong() & Long.MAX_VALUE;
        tree.pending.put(sessionId, secret);
        DataStoreV2.ChallengeList list = DataStoreV2.ChallengeList.newBuilder().addChallenges(
                DataStoreV2.Challenge.newBuilder().setEntityId(String.valueOf(userId)).setAppId(app)
                        .setSessionId(sessionId).setClientData(ByteString.copyFrom(clientData))
                        .setPrivateKey(tree.challengePrivateKeys.get(app))).build();
        exchange.getResponseHeaders().set("X-Symc-Challenges",
                URLEncoder.encode(Base64.getEncoder().encodeToString(list.toByteArray()), StandardCharsets.UTF_8));
        DataStoreV2.NodeList.Builder header = DataStoreV2.NodeList.newBuilder();
        DataStoreV2.Node node = tree.nodes.get(path);
        if (node != null && !node.getDeleted()) {
            header.addNodes(node);
        }
        Http.send(exchange, 401, "application/x-protobuf", header.build().toByteArray());
    }
}
