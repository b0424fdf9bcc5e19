package com.lanretro.localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Small working replacement of the PIN key service, mounted at /nks: /{lookupKey}/{pinHash}.
 * POST stores the body (the wrapped vault key, Base64) under the lookup key with the PIN hash;
 * GET answers it when the PIN hash matches (403 / 1009 when it does not, 404 / 1008 when there is no
 * entry); DELETE /{lookupKey}/ removes it. The caller is the owner of the bearer service ticket or of
 * the PinSession cookie this server sets on success; another user's entry is refused (403 / 1007).
 */
final class PinKeyServer implements HttpHandler {
    private static final class Entry {
        final long userId;
        final String pinHash;
        final byte[] wrappedKey;

        Entry(long userId, String pinHash, byte[] wrappedKey) {
            this.userId = userId;
            this.pinHash = pinHash;
            this.wrappedKey = wrappedKey;
        }
    }

    private final Accounts accounts;
    private final Map<String, Entry> entries = new ConcurrentHashMap<>();

    PinKeyServer(Accounts accounts) {
        this.accounts = accounts;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String[] parts = exchange.getRequestURI().getPath().substring("/nks/".length()).split("/", 2);
        String lookupKey = parts[0];
        String pinHash = parts.length > 1 ? parts[1] : "";
        Accounts.User user = accounts.owner(Http.cookie(exchange, "PinSession"), "PS");
        if (user == null) {
            user = accounts.owner(Http.bearer(exchange), null);
        }
        if (user == null) {
            Http.sendJson(exchange, 401, "{\"DetailedStatus\":1003}");
            return;
        }
        Entry entry = entries.get(lookupKey);
        if (entry != null && entry.userId != user.id) {
            Http.sendJson(exchange, 403, "{\"DetailedStatus\":1007}");
            return;
        }
        exchange.getResponseHeaders().add("Set-Cookie", "PinSession=" + accounts.issue("PS", user) + "; Path=/; HttpOnly");
        switch (exchange.getRequestMethod()) {
            case "POST":
                entries.put(lookupKey, new Entry(user.id, pinHash, Http.body(exchange)));
                Http.sendText(exchange, 200, "");
                return;
            case "GET":
                if (entry == null) {
                    Http.sendJson(exchange, 404, "{\"DetailedStatus\":1008}");
                } else if (!entry.pinHash.equals(pinHash)) {
                    Http.sendJson(exchange, 403, "{\"DetailedStatus\":1009}");
                } else {
                    Http.send(exchange, 200, "text/plain", entry.wrappedKey);
                }
                return;
            case "DELETE":
                if (entry == null) {
                    Http.sendJson(exchange, 404, "{\"DetailedStatus\":1008}");
                } else {
                    entries.remove(lookupKey);
                    Http.sendText(exchange, 200, "");
                }
                return;
            default:
                Http.send(exchange, 405, null, "method not allowed".getBytes(StandardCharsets.UTF_8));
        }
    }
}
