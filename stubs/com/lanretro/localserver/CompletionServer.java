package com.lanretro.localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Small working replacement of the search engine's completion service, mounted at /complete: GET
 * /complete/search?output=toolbar&q=TEXT answers, as XML, one suggestion element (its data attribute the query) for
 * each query it holds that starts with TEXT (any case), in the order they were given. The engine names the service by
 * its public host; the device's HTTP proxy setting brings the request here, so it also comes with an absolute URI.
 */
final class CompletionServer implements HttpHandler {
    private final Set<String> queries = Collections.synchronizedSet(new LinkedHashSet<>());

    void add(String query) {
        queries.add(query);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String raw = exchange.getRequestURI().getRawQuery();
        String typed = Http.form(raw == null ? "" : raw).getOrDefault("q", "").toLowerCase(Locale.ROOT);
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><suggestions>");
        synchronized (queries) {
            for (String query : queries) {
                if (query.toLowerCase(Locale.ROOT).startsWith(typed)) {
                    xml.append("<suggestion data=\"").append(query.replace("&", "&amp;").replace("<", "&lt;")
                            .replace("\"", "&quot;")).append("\"/>");
                }
            }
        }
        Http.send(exchange, 200, "text/xml; charset=UTF-8", xml.append("</suggestions>").toString().getBytes(StandardCharsets.UTF_8));
    }
}
