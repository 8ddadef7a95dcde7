/*
 * Stand-in for the app's API server, for running and testing the app on this machine.
 * An HTTPS server on the JDK's HttpsServer that answers the app's calls under /api/ from the data
 * in seed.json, keeping its state in memory (each start begins from the seed).
 *
 * Uploads go to the cloud storage stand-in (Uploads) beside it: its form upload on a plain HTTP port of
 * its own, its zone query and stored files on this server, reached through a CONNECT relay.
 *
 * Run: java -cp gson.jar:classes stubserver.StubServer <port> <keystore.p12> <password> [seed.json]
 * It prints its base URL, then the JVM proxy setting that leads the upload SDK here, then each SMS
 * code that it makes (no SMS can be sent here).
 */
package stubserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {

    interface Handler {
        JsonObject handle(Req r) throws Exception;
    }

    interface Exchange {
        void handle(HttpExchange ex) throws Exception;
    }

    private static final class Route {
        final Handler handler;
        final boolean needsLogin;

        Route(Handler handler, boolean needsLogin) {
            this.handler = handler;
            this.needsLogin = needsLogin;
        }
    }

    /** Routes by "path|action"; a path segment may be "*". */
    private final Map<String, Route> routes = new HashMap<>();
    private final File seedFile;
    private HttpsServer server;
    private Store store;
    private int relayPort;

    /** seedFile null: the seed.json that lies on the class path or next to the sources. */
    public StubServer(File seedFile) {
        this.seedFile = seedFile;
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 3) {
            System.err.println("usage: StubServer <port> <keystore.p12> <password> [seed.json]");
            System.exit(2);
        }
        StubServer s = new StubServer(args.length > 3 ? new File(args[3]) : null);
        int port = s.start(Integer.parseInt(args[0]), new File(args[1]), args[2]);
        System.out.println("https://localhost:" + port + "/api/");
        System.out.println("https.proxyHost=localhost https.proxyPort=" + s.relayPort);
    }

    /** Starts on the port (0: any free port) and returns the bound port. */
    private int start(int port, File keystore, String password) throws Exception {
        store = new Store(openSeed());
        routes.clear();
        HttpServer storage = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        Uploads uploads = new Uploads("localhost:" + storage.getAddress().getPort());
        storage.createContext("/", safe(uploads::form));
        storage.start();
        on("student/qiniu", "getuploadtoken", uploads::token);
        Tasks.register(this, store, uploads);
        Me.register(this, store);
        Knowledge.register(this, store);
        News.register(this, store);
        Tasks.replaySeedSubmissions(store);

        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            ks.load(in, password.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress(port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::exchange);
        server.createContext("/v2/query", safe(uploads::zone));
        server.createContext("/files/", safe(uploads::file));
        server.start();
        relayPort = Uploads.relay(server.getAddress().getPort());
        return server.getAddress().getPort();
    }

    private static HttpHandler safe(Exchange handler) {
        return ex -> {
            try {
                handler.handle(ex);
            } catch (Exception e) {
                e.printStackTrace();
                ex.sendResponseHeaders(500, -1);
            } finally {
                ex.close();
            }
        };
    }



    private InputStream openSeed() throws Exception {
        if (seedFile != null) return new FileInputStream(seedFile);
        InputStream in = StubServer.class.getResourceAsStream("/seed.json");
        if (in != null) return in;
        File f = new File("stubs/server/seed.json");
        if (!f.exists()) f = new File(System.getProperty("user.dir"), "../seed.json");
        return new FileInputStream(f);
    }

    void on(String path, String action, Handler h) {
        routes.put(path + "|" + action, new Route(h, true));
    }

    void onPublic(String path, String action, Handler h) {
        routes.put(path + "|" + action, new Route(h, false));
    }

    private Route lookup(String path, String action) {
        Route r = routes.get(path + "|" + action);
        String[] seg = path.split("/");
        for (int i = 0; r == null && i < seg.length; i++) {
            String[] copy = seg.clone();
            copy[i] = "*";
            r = routes.get(String.join("/", copy) + "|" + action);
        }
        return r;
    }

    private synchronized void exchange(HttpExchange ex) {
        JsonObject reply;
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> params = new LinkedHashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), params);
            parseForm(new String(readBody(ex.getRequestBody()), StandardCharsets.UTF_8), params);
            String session = cookie(ex.getRequestHeaders().getFirst("Cookie"), "sessionid");
            if (!path.startsWith("/api/")) {
                reply = J.err(404, "unknown path: " + path);
            } else {
                path = path.substring(5).replaceAll("/+$", "");
                String action = params.containsKey("action") ? params.get("action") : "";
                Route route = lookup(path, action);
                JsonObject me = store.student(session);
                if (route == null) {
                    reply = J.err(404, "unknown path or action: " + path + " " + action);
                } else if (route.needsLogin && me == null) {
                    reply = J.err(99, "not logged in");
                } else {
                    reply = route.handler.handle(new Req(ex.getRequestMethod(), path, params, session, me));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = J.err(500, "server error: " + e);
        }
        try {
            byte[] body = J.GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ex.close();
        }
    }

    static byte[] readBody(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    static void parseForm(String form, Map<String, String> into) throws Exception {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            into.put(k, v);
        }
    }

    private static String cookie(String header, String name) {
        if (header == null) return null;
        for (String part : header.split(";")) {
            String p = part.trim();
            if (p.startsWith(name + "=")) return p.substring(name.length() + 1);
        }
        return null;
    }
}
