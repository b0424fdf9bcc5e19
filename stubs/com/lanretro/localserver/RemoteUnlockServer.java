package com.lanretro.localserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanretro.vault.devices.messages.Devices;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Small working replacement of the remote-unlock service (an AWS API Gateway API the code reaches through
 * com.lanretro.idsafe.remoteunlock.UnlockManagerClient), on 127.0.0.1 under /remote-unlock:
 * PUT /device (JSON {"device": Base64 of a Devices.Device}, header x-symc-access-token) registers or replaces the
 * device by its id; GET /device lists the ids; DELETE /device removes one; POST /unlock-request ({"request": ...})
 * keeps an unlock request; POST /unlock-response and POST /seamless-signin ({"response": ...}) keep the answers.
 * Replies are JSON {"status", "message", "statusCode"} (statusCode: the HTTP status, which the app checks); a body that lacks its field, or a device PUT without token, gets 400/401.
 * The setting apigateway.endpoint.com.lanretro.idsafe.remoteunlock.UnlockManagerClient (app_default.properties)
 * points the code at port 18481; tests start it on a free port.
 * Run: java -cp app/target/classes:$(cat cp.txt) com.lanretro.localserver.RemoteUnlockServer [port]
 */
public final class RemoteUnlockServer implements AutoCloseable, HttpHandler {
    public static final int DEFAULT_PORT = 18481;
    public static final String PREFIX = "/remote-unlock";

    private final HttpServer server;
    private final Map<String, Devices.Device> devices = new LinkedHashMap<>();
    private final List<String> unlockRequests = new ArrayList<>();
    private final List<String> unlockResponses = new ArrayList<>();
    private final List<String> seamlessResponses = new ArrayList<>();

    private RemoteUnlockServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext(PREFIX, this);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "local-remote-unlock");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    /** Starts the service on the port (0: any free port). */
    public static RemoteUnlockServer start(int port) throws IOException {
        return new RemoteUnlockServer(port);
    }

    /** http://127.0.0.1:port/remote-unlock, the endpoint the client's setting takes. */
    public String getEndpoint() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + PREFIX;
    }

    public synchronized Map<String, Devices.Device> devices() {
        return new LinkedHashMap<>(devices);
    }

    /** The Base64 unlock requests received, oldest first. */
    public synchronized List<String> unlockRequests() {
        return new ArrayList<>(unlockRequests);
    }

    /** The Base64 unlock responses received, oldest first. */
    public synchronized List<String> unlockResponses() {
        return new ArrayList<>(unlockResponses);
    }

    /** The Base64 seamless sign-in (desktop onboarding) responses received, oldest first. */
    public synchronized List<String> seamlessResponses() {
        return new ArrayList<>(seamlessResponses);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(PREFIX.length());
        String method = exchange.getRequestMethod();
        if ("OPTIONS".equals(method)) {
            exchange.getResponseHeaders().set("Access-Control-Allow-Origin", "*");
            Http.sendJson(exchange, 200, "{}");
            return;
        }
        String text = new String(Http.body(exchange), StandardCharsets.UTF_8);
        JsonObject body = text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
        synchronized (this) {
            switch (method + " " + path) {
                case "PUT /device": {
                    String token = exchange.getRequestHeaders().getFirst("x-symc-access-token");
                    if (token == null || token.isEmpty()) {
                        reply(exchange, 401, "UNAUTHORIZED", "access token missing");
                        return;
                    }
                    if (!body.has("device")) {
                        reply(exchange, 400, "BAD_REQUEST", "device missing");
                        return;
                    }
                    Devices.Device device = Devices.Device.parseFrom(Base64.getDecoder().decode(body.get("device").getAsString()));
                    devices.put(device.getId(), device);
                    reply(exchange, 200, "OK", "device " + device.getId() + " registered");
                    return;
                }
                case "GET /device": {
                    JsonObject list = new JsonObject();
                    com.google.gson.JsonArray ids = new com.google.gson.JsonArray();
                    devices.keySet().forEach(ids::add);
                    list.add("devices", ids);
                    Http.sendJson(exchange, 200, list.toString());
                    return;
                }
                case "DELETE /device": {
                    if (!body.has("device")) {
                        reply(exchange, 400, "BAD_REQUEST", "device missing");
                        return;
                    }
                    boolean removed = devices.remove(body.get("device").getAsString()) != null;
                    reply(exchange, removed ? 200 : 404, removed ? "OK" : "NOT_FOUND", body.get("device").getAsString());
                    return;
                }
                case "POST /unlock-request":
                    keep(exchange, body, "request", unlockRequests);
                    return;
                case "POST /unlock-response":
                    keep(exchange, body, "response", unlockResponses);
                    return;
                case "POST /seamless-signin":
                    keep(exchange, body, "response", seamlessResponses);
                    return;
                default:
                    reply(exchange, 404, "NOT_FOUND", method + " " + path);
            }
        }
    }

    private static void keep(HttpExchange exchange, JsonObject body, String field, List<String> into) throws IOException {
        if (!body.has(field) || body.get(field).getAsString().isEmpty()) {
            reply(exchange, 400, "BAD_REQUEST", field + " missing");
            return;
        }
        into.add(body.get(field).getAsString());
        reply(exchange, 200, "OK", field + " received");
    }

    private static void reply(HttpExchange exchange, int code, String status, String message) throws IOException {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", status);
        reply.addProperty("message", message);
        reply.addProperty("statusCode", code);
        Http.sendJson(exchange, code, reply.toString());
    }

    @Override
    public void close() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        RemoteUnlockServer server = start(port);
        System.out.println("remote-unlock service on " + server.getEndpoint() + "; Ctrl-C stops");
        Thread.currentThread().join();
    }
}
