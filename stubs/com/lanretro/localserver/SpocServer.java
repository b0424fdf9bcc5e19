package com.lanretro.localserver;

import com.lanretro.spoc.messages.Spoc;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Small working replacement of the push (SPOC) service, mounted at /spoc. It keeps a revision per
 * (entity, channel), raised by bump() when the data store changes. /register and /poll answer the
 * current revisions (register waits up to two seconds for a change and answers 304 Not Modified when
 * the client is already up to date); /token (revision 0) and /disableNotification (revision 1), which the FCM
 * registration client sends over HTTPS (LocalServers' second port), record or drop the push (notification service)
 * registrations of an entity and channel: each keeps its token, and one without a token is refused (400).
 */
final class SpocServer implements HttpHandler {
    private static final long HOLD_MS = 2000;

    private final Map<String, Integer> revisions = new ConcurrentHashMap<>();
    private final Map<String, List<Spoc.NotificationService>> services = new ConcurrentHashMap<>();

    private static String key(String entity, int channel) {
        return entity + "#" + channel;
    }

    /** Raises the revision of the entity's channel (the data store calls it after a write). */
    void bump(String entity, int channel, long revision) {
        synchronized (this) {
            revisions.merge(key(entity, channel), (int) revision, Math::max);
            notifyAll();
        }
    }

    int revision(String entity, int channel) {
        return revisions.getOrDefault(key(entity, channel), 0);
    }

    /** The push registrations (e.g. FCM tokens) recorded for the entity's channel. */
    List<Spoc.NotificationService> notificationServices(String entity, int channel) {
        List<Spoc.NotificationService> list = services.getOrDefault(key(entity, channel), new ArrayList<>());
        synchronized (list) {
            return new ArrayList<>(list);
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/spoc".length());
        if (!"POST".equals(exchange.getRequestMethod())) {
            Http.sendText(exchange, 405, "method not allowed");
            return;
        }
        byte[] body = Http.body(exchange);
        switch (path) {
            case "/register":
                register(exchange, Spoc.SpocRegistrationArray.parseFrom(body));
                return;
            case "/poll": {
                Spoc.SpocPollArray.Builder reply = Spoc.SpocPollArray.newBuilder();
                for (Spoc.SpocPoll poll : Spoc.SpocPollArray.parseFrom(body).getPollList()) {
                    reply.addPoll(poll.toBuilder().setRevision(revision(poll.getEntity(), poll.getChannel())));
                }
                Http.send(exchange, 200, "application/x-protobuf", reply.build().toByteArray());
                return;
            }
            case "/token":
            case "/disableNotification": {
                Spoc.SpocRegistrationArray array = Spoc.SpocRegistrationArray.parseFrom(body);
                if (array.getRegistrationCount() == 0 || array.getRegistrationList().stream().anyMatch(r ->
                        r.getNotificationServiceList().stream().anyMatch(ns -> ns.getRegistrationID().isEmpty()))) {
                    Http.send(exchange, 400, null, null);
                    return;
                }
                for (Spoc.SpocRegistration r : array.getRegistrationList()) {
                    List<Spoc.NotificationService> list = services.computeIfAbsent(key(r.getEntity(), r.getChannel()),
                            k -> new ArrayList<>());
                    synchronized (list) {
                        for (Spoc.NotificationService ns : r.getNotificationServiceList()) {
                            list.removeIf(old -> old.getRegistrationID().equals(ns.getRegistrationID()));
                            if (path.equals("/token")) {
                                list.add(ns);
                            }
                        }
                    }
                }
                Http.send(exchange, 200, null, null);
                return;
            }
            default:
                Http.sendText(exchange, 404, "not found");
        }
    }

    private void register(HttpExchange exchange, Spoc.SpocRegistrationArray array) throws IOException {
        long deadline = System.currentTimeMillis() + HOLD_MS;
        synchronized (this) {
            while (upToDate(array) && System.currentTimeMillis() < deadline) {
                try {
                    wait(Math.max(1, deadline - System.currentTimeMillis()));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }
        if (upToDate(array)) {
            Http.send(exchange, 304, null, null);
            return;
        }
        Spoc.SpocRegistrationArray.Builder reply = Spoc.SpocRegistrationArray.newBuilder();
        for (Spoc.SpocRegistration r : array.getRegistrationList()) {
            reply.addRegistration(Spoc.SpocRegistration.newBuilder().setEntity(r.getEntity())
                    .setChannel(r.getChannel()).setRevision(revision(r.getEntity(), r.getChannel())));
        }
        Http.send(exchange, 200, "application/x-protobuf", reply.build().toByteArray());
    }

    private boolean upToDate(Spoc.SpocRegistrationArray array) {
        for (Spoc.SpocRegistration r : array.getRegistrationList()) {
            if (r.getRevision() < revision(r.getEntity(), r.getChannel())) {
                return false;
            }
        }
        return true;
    }
}
