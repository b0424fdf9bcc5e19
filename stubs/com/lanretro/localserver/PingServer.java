package com.lanretro.localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Small working replacement of the ping (telemetry) collector, mounted at /ping: each POST of a
 * form-encoded ping is kept (field name to value) and answered 200; an empty ping gets 400.
 */
final class PingServer implements HttpHandler {
    private final List<Map<String, String>> pings = Collections.synchronizedList(new ArrayList<>());

    List<Map<String, String>> received() {
        synchronized (pings) {
            return new ArrayList<>(pings);
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            Http.sendText(exchange, 405, "method not allowed");
            return;
        }
        Map<String, String> ping = Http.form(new String(Http.body(exchange), StandardCharsets.UTF_8));
        if (ping.isEmpty()) {
            Http.sendText(exchange, 400, "empty ping");
            return;
        }
        pings.add(ping);
        Http.sendText(exchange, 200, "OK");
    }
}
