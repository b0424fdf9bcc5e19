package com.lanretro.localserver;

import com.lanretro.oxygen.rest.accounts.messages.Accounts.ChallengeData;
import com.lanretro.oxygen.rest.accounts.messages.Accounts.EncryptionKey;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Small working replacement of account management's key service, mounted at /accounts: GET
 * users/key (the signed-in user) or users/{id}/key answers the user's EncryptionKey (entity id, and as
 * client key the account GUID, which the vault client stores as the account's GUID); POST challenges/{id}/{type} stores a ChallengeData.
 * The caller is the owner of the bearer token; another user's key is refused (403).
 */
final class KeyServer implements HttpHandler {
    private final Accounts accounts;
    private final Map<String, ChallengeData> challenges = new ConcurrentHashMap<>();

    KeyServer(Accounts accounts) {
        this.accounts = accounts;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String[] parts = exchange.getRequestURI().getPath().substring("/accounts/".length()).split("/");
        Accounts.User user = accounts.owner(Http.bearer(exchange), null);
        if (user == null) {
            // the session cookie this service set on an earlier answer
            user = accounts.owner(Http.cookie(exchange, "authToken"), null);
        }
        if (user == null) {
            Http.send(exchange, 401, null, null);
            return;
        }
        if ("GET".equals(exchange.getRequestMethod()) && parts[0].equals("users")
                && (parts.length == 2 || parts.length == 3) && parts[parts.length - 1].equals("key")) {
            if (parts.length == 3 && !parts[1].equals(String.valueOf(user.id))) {
                Http.send(exchange, 403, null, null);
                return;
            }
            EncryptionKey reply = EncryptionKey.newBuilder().setEntityId(user.id).setClientKey(user.guid).build();
            // the account service's session cookie, which the data store takes as RegistrationToken
            exchange.getResponseHeaders().add("Set-Cookie", "authToken=" + accounts.issue("O2", user) + "; Path=/");
            Http.send(exchange, 200, "application/x-protobuf", reply.toByteArray());
        } else if ("POST".equals(exchange.getRequestMethod()) && parts[0].equals("challenges") && parts.length == 3) {
            if (!parts[1].equals(String.valueOf(user.id))) {
                Http.send(exchange, 403, null, null);
                return;
            }
            challenges.put(parts[1] + "/" + parts[2], ChallengeData.parseFrom(Http.body(exchange)));
            Http.send(exchange, 200, null, null);
        } else {
            Http.sendText(exchange, 404, "not found");
        }
    }
}
