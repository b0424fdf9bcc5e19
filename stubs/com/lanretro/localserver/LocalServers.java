package com.lanretro.localserver;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Starts the local stand-ins of the SDK's back end on 127.0.0.1, on one port:
 * /sso (sign-in), /datastore/v2 (data store), /accounts (encryption keys), /nks (PIN key service),
 * /spoc (push), /ping (ping collector) and /complete (the search engine's completion service, which the device's HTTP
 * proxy setting, pointed at this port, reaches). /spoc is served over HTTPS too, on a second port (two above the first,
 * 18482; any free one when the first is), for the push registrations that the FCM client sends, with the web rating
 * service (/rating, /details; ratings given as site=rating,country,cache arguments or by rate()): with a self-signed
 * certificate for 127.0.0.1 that keytool makes once per JVM (certificate() gives it, for a device to trust). The
 * app's settings (app_default.properties) point the code at ports 18480 and 18482; tests start them on free ports
 * and point the settings there.
 * Run: java -cp app/target/classes:$(cat cp.txt) com.lanretro.localserver.LocalServers [port] [user password | -q query ...]
 * [site=rating,country,cache ...]
 */
public final class LocalServers implements AutoCloseable {
    public static final int DEFAULT_PORT = 18480;

    private static final char[] PASSWORD = "localserver".toCharArray();

    private final HttpServer server;
    private final HttpsServer tls;
    private final KeyStore keys;
    private final Accounts accounts = new Accounts();
    private final SpocServer spoc = new SpocServer();
    private final PingServer ping = new PingServer();
    private final RatingServer rating = new RatingServer();
    private final CompletionServer completion = new CompletionServer();

    private LocalServers(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/sso", new SignInServer(accounts));
        server.createContext(DataStoreServer.PREFIX, new DataStoreServer(accounts, spoc));
        server.createContext("/accounts", new KeyServer(accounts));
        server.createContext("/nks", new PinKeyServer(accounts));
        server.createContext("/spoc", spoc);
        server.createContext("/ping", ping);
        server.createContext("/complete", completion);
        ExecutorService executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "local-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.start();
        keys = keyStore();
        try {
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, PASSWORD);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), null, null);
            tls = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port == 0 ? 0 : port + 2), 0);
            tls.setHttpsConfigurator(new HttpsConfigurator(context));
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
        tls.createContext("/spoc", spoc);
        tls.createContext("/rating", rating);
        tls.createContext("/details", rating);
        tls.setExecutor(executor);
        tls.start();
    }

    /** The PKCS12 key store holding the key and self-signed certificate for 127.0.0.1 (made once per JVM). */
    private static synchronized KeyStore keyStore() throws IOException {
        String path = System.getProperty("localserver.keystore");
        try {
            if (path == null) {
                File file = File.createTempFile("localserver", ".p12");
                file.delete();
                file.deleteOnExit();
                Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                        "-genkeypair", "-alias", "localserver", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                        "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1", "-storetype", "PKCS12",
                        "-keystore", file.getPath(), "-storepass", new String(PASSWORD)).inheritIO().start();
                if (keytool.waitFor() != 0) {
                    throw new IOException("keytool could not make the certificate");
                }
                path = file.getPath();
                System.setProperty("localserver.keystore", path);
            }
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(path)) {
                keys.load(in, PASSWORD);
            }
            return keys;
        } catch (GeneralSecurityException | InterruptedException e) {
            throw new IOException(e);
        }
    }

    /** The certificate of the HTTPS port (self-signed, for 127.0.0.1). */
    public X509Certificate certificate() throws GeneralSecurityException {
        return (X509Certificate) keys.getCertificate("localserver");
    }

    /** https://127.0.0.1:tls-port/spoc/, the push registration URL (the FCM client appends its API name). */
    public String getSpocRegistrationUrl() {
        return "https://127.0.0.1:" + tls.getAddress().getPort() + "/spoc/";
    }

    /** 127.0.0.1:tls-port, the web rating service's host (the rating client builds https://host/rating?url=...). */
    public String getRatingHost() {
        return "127.0.0.1:" + tls.getAddress().getPort();
    }

    /** The web rating service rates the site (host): b, w, g or r, its country code and cache seconds. */
    public void rate(String site, String rating, String country, int cacheSeconds) {
        this.rating.rate(site, rating, country, cacheSeconds);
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

    /** A query the completion service holds (it completes typed text from these). */
    public void addQuery(String query) {
        completion.add(query);
    }

    public List<Map<String, String>> pingsReceived() {
        return ping.received();
    }

    /** The push tokens registered (and not disabled) for an entity's channel. */
    public List<String> pushTokens(String entity, int channel) {
        return spoc.notificationServices(entity, channel).stream().map(ns -> ns.getRegistrationID()).collect(Collectors.toList());
    }

    public int pushRevision(String entity, int channel) {
        return spoc.revision(entity, channel);
    }

    @Override
    public void close() {
        server.stop(0);
        tls.stop(0);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        LocalServers servers = start(port);
        for (int i = 1; i < args.length; i++) {
            if (args[i].contains("=")) {
                String[] site = args[i].split("[=,]");
                servers.rate(site[0], site[1], site[2], Integer.parseInt(site[3]));
                System.out.println("rating " + args[i]);
            } else if ("-q".equals(args[i]) && i + 1 < args.length) {
                servers.addQuery(args[++i]);
            } else if (i + 1 < args.length) {
                Accounts.User user = servers.accounts().addUser(args[i], args[++i], "", "");
                System.out.println("user " + user.email + " id " + user.id);
            }
        }
        System.out.println("local servers on " + servers.getBaseUrl() + " (sso, datastore/v2, accounts, nks, spoc, ping, complete) and "
                + "https://" + servers.getRatingHost() + " (spoc, rating, details); Ctrl-C stops");
        Thread.currentThread().join();
    }
}
