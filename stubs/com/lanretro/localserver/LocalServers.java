package com.lanretro.localserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Starts the local stand-ins of the SDK's back end on 127.0.0.1, on one port:
 * /sso (sign-in), /datastore/v2 (data store), /accounts (encryption keys), /nks (PIN key service),
 * /spoc (push) and /ping (ping collector). The app's settings (app_default.properties) point the
 * code at port 18480; tests start them on a free port and point the settings there.
 * Run: java -cp app/target/classes:$(cat cp.txt) com.lanretro.localserver.LocalServers [port] [user password ...]
 */
public final class LocalServers implements AutoCloseable {
    public static final int DEFAULT_PORT = 18480;

    private final HttpServer server;
    private final Accounts accounts = new Accounts();
    private final SpocServer spoc = new SpocServer();
    private final PingServer ping = new PingServer();

    private LocalServers(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/sso", new SignInServer(accounts));
        server.createContext(DataStoreServer.PREFIX, new DataStoreServer(accounts, spoc));
        server.createContext("/accounts", new KeyServer(accounts));
        server.createContext("/nks", new PinKeyServer(accounts));
        server.createContext("/spoc", spoc);
        server.createContext("/ping", ping);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "local-server");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    /** Starts the servers on the port (0: any free port). */
    public static LocalServers start(int port) throws IOException {
        return new LocalServers(port);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** http://127.0.0.1:port */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    /** The users the sign-in stand-in knows (add one to sign in with). */
    public Accounts accounts() {
        return accounts;
    }

    public List<Map<String, String>> pingsReceived() {
        return ping.received();
    }

    /** The push registrations recorded for an entity's channel. */
    public int pushRegistrations(String entity, int channel) {
        return spoc.notificationServices(entity, channel).size();
    }

    public int pushRevision(String entity, int channel) {
        return spoc.revision(entity, channel);
    }

    @Override
    public void close() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        LocalServers servers = start(port);
        for (int i = 1; i + 1 < args.length; i += 2) {
            Accounts.User user = servers.accounts().addUser(args[i], args[i + 1], "", "");
            System.out.println("user " + user.email + " id " + user.id);
        }
        System.out.println("local servers on " + servers.getBaseUrl() + " (sso, datastore/v2, accounts, nks, spoc, ping); Ctrl-C stops");
        Thread.currentThread().join();
    }
}
