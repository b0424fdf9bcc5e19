package com.lanretro.localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Small working replacement of the web rating service that the browser's rating client (wrsc.WRSClient) asks, mounted
 * at /rating and /details on LocalServers' HTTPS port. It keeps a rating per site (host): b, w, g or r, with its
 * country code and cache seconds. GET /rating?url= and /details?url= answer the URL's site; a POST to /rating with one
 * URL a line answers each. The answer is one symantec element holding a site element per URL (id the host, sr the
 * rating, co, cache); a site it holds no rating for comes back with sr u (unrated) and no cache.
 */
final class RatingServer implements HttpHandler {
    private final Map<String, String[]> ratings = new ConcurrentHashMap<>();

    /** Rates the site (host): b, w, g or r, its country code and how many seconds the client may keep the answer. */
    void rate(String site, String rating, String country, int cacheSeconds) {
        ratings.put(site.toLowerCase(Locale.ROOT), new String[] {rating, country, String.valueOf(cacheSeconds)});
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String[] urls;
        if ("POST".equals(exchange.getRequestMethod()) && exchange.getRequestURI().getPath().equals("/rating")) {
            urls = new String(Http.body(exchange), StandardCharsets.UTF_8).trim().split("\\s+");
        } else if ("GET".equals(exchange.getRequestMethod())) {
            String query = exchange.getRequestURI().getRawQuery();
            urls = new String[] {Http.form(query == null ? "" : query).get("url")};
        } else {
            Http.sendText(exchange, 405, "method not allowed");
            return;
        }
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<symantec>\n");
        for (String url : urls) {
            String site = site(url);
            if (site == null) {
                Http.sendText(exchange, 400, "no url");
                return;
            }
            String[] rating = ratings.get(site);
            xml.append("<site id=\"").append(site).append("\" sr=\"").append(rating == null ? "u" : rating[0]).append('"');
            if (rating != null) {
                xml.append(" co=\"").append(rating[1]).append("\" cache=\"").append(rating[2]).append('"');
            }
            xml.append("/>\n");
        }
        Http.send(exchange, 200, "text/xml", xml.append("</symantec>\n").toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The host of the URL (a URL without a scheme is taken as http), lower-cased; null when there is none. */
    private static String site(String url) {
        if (url == null || url.isEmpty()) {
            return null;
        }
        try {
            String host = new URI(url.contains("://") ? url : "http://" + url).getHost();
            return host == null ? null : host.toLowerCase(Locale.ROOT);
        } catch (java.net.URISyntaxException e) {
            return null;
        }
    }
}
