/*
 * Stand-in for the cloud storage (Qiniu) that the app uploads to, for running and testing the app
 * on this machine. It hands out upload tokens (access key, HMAC-SHA1 signature, base64 put policy
 * naming the bucket), answers the served SDK's zone query with its own upload host, takes the SDK's
 * form upload, keeps each file in memory under its key (the file's etag where the app gives none)
 * and serves it back under /files/<key>.
 * The SDK asks its zone query at a fixed address of the cloud; the JVM's https proxy setting points
 * it at the CONNECT relay here, which hands the connection on to this server.
 */
package stubserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

final class Uploads {
    private static final String ACCESS_KEY = "stub-access-key";

    private final byte[] secretKey = new byte[20];
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** host:port of the form upload, the plain HTTP server's address. */
    private final String upHost;

    Uploads(String upHost) {
        this.upHost = upHost;
        new SecureRandom().nextBytes(secretKey);
    }

    /** The API call: an upload token for the bucket of the resource type asked for. */
    JsonObject token(Req r) throws Exception {
        String type = r.s("resource_type");
        if (type == null || type.isEmpty()) return J.err(1, "resource_type is missing");
        String policy = b64(J.GSON.toJson(J.o("scope", type,
                "deadline", System.currentTimeMillis() / 1000 + 3600)).getBytes(StandardCharsets.UTF_8));
        return J.ok("uptoken", ACCESS_KEY + ":" + b64(sign(policy)) + ":" + policy);
    }

    /** GET /v2/query?ak=&bucket=: where the bucket's uploads go. */
    void zone(HttpExchange ex) throws Exception {
        Map<String, String> q = new HashMap<>();
        StubServer.parseForm(ex.getRequestURI().getRawQuery(), q);
        if (!ACCESS_KEY.equals(q.get("ak"))) {
            reply(ex, 401, J.o("error", "unknown access key"));
            return;
        }
        JsonObject hosts = J.o("main", J.arr(java.util.Collections.singletonList(upHost)));
        reply(ex, 200, J.o("ttl", 86400, "up", J.o("acc", hosts, "src", hosts, "old_acc", hosts, "old_src", hosts)));
    }

    /** POST / (multipart token, key, file): stores the file; GET: not served here. */
    void form(HttpExchange ex) throws Exception {
        if (!"POST".equals(ex.getRequestMethod())) {
            reply(ex, 405, J.o("error", "only POST"));
            return;
        }
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Map<String, byte[]> parts = multipart(StubServer.readBody(ex.getRequestBody()),
                type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
        String token = parts.containsKey("token") ? new String(parts.get("token"), StandardCharsets.UTF_8) : "";
        String[] t = token.split(":");
        if (t.length != 3 || !ACCESS_KEY.equals(t[0]) || !t[1].equals(b64(sign(t[2])))) {
            reply(ex, 401, J.o("error", "bad token"));
            return;
        }
        JsonObject policy = J.parse(new String(Base64.getUrlDecoder().decode(t[2]), StandardCharsets.UTF_8)).getAsJsonObject();
        if (J.l(policy, "deadline") < System.currentTimeMillis() / 1000) {
            reply(ex, 401, J.o("error", "expired token"));
            return;
        }
        byte[] data = parts.get("file");
        if (data == null) {
            reply(ex, 400, J.o("error", "file is missing"));
            return;
        }
        String hash = etag(data);
        String key = parts.containsKey("key") ? new String(parts.get("key"), StandardCharsets.UTF_8) : hash;
        files.put(key, data);
        reply(ex, 200, J.o("key", key, "hash", hash));
    }

    /** Whether the URL (.../files/<key>) is that of a stored file. */
    boolean has(String url) {
        int at = url == null ? -1 : url.indexOf("/files/");
        return at >= 0 && files.containsKey(url.substring(at + "/files/".length()));
    }

    /** GET /files/<key>: a stored file. */
    void file(HttpExchange ex) throws java.io.IOException {
        String key = ex.getRequestURI().getPath().substring("/files/".length());
        byte[] data = files.get(key);
        if (data == null) {
            reply(ex, 404, J.o("error", "no such file: " + key));
            return;
        }
        String type = URLConnection.guessContentTypeFromStream(new java.io.ByteArrayInputStream(data));
        ex.getResponseHeaders().set("Content-Type", type != null ? type : "application/octet-stream");
        ex.sendResponseHeaders(200, data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }

    /**
     * A CONNECT relay on a free loopback port: each tunnel it opens leads to this machine's port,
     * whatever host was asked for. Returns the relay's port.
     */
    static int relay(int targetPort) throws java.io.IOException {
        ServerSocket relay = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        daemon(() -> {
            while (true) {
                Socket client = relay.accept();
                daemon(() -> tunnel(client, targetPort));
            }
        });
        return relay.getLocalPort();
    }

    private static void tunnel(Socket client, int targetPort) throws Exception {
        InputStream in = client.getInputStream();
        StringBuilder head = new StringBuilder();
        while (!head.toString().endsWith("\r\n\r\n")) {
            int c = in.read();
            if (c < 0) return;
            head.append((char) c);
        }
        OutputStream out = client.getOutputStream();
        if (!head.toString().startsWith("CONNECT ")) {
            out.write("HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            client.close();
            return;
        }
        Socket target = new Socket(InetAddress.getLoopbackAddress(), targetPort);
        out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
        out.flush();
        daemon(() -> pipe(target.getInputStream(), out, client));
        pipe(in, target.getOutputStream(), target);
    }

    private static void pipe(InputStream from, OutputStream to, Socket closeAfter) throws Exception {
        byte[] buf = new byte[8192];
        try {
            for (int n; (n = from.read(buf)) > 0; ) {
                to.write(buf, 0, n);
                to.flush();
            }
        } finally {
            closeAfter.close();
        }
    }

    interface Task {
        void run() throws Exception;
    }

    private static void daemon(Task task) {
        Thread t = new Thread(() -> {
            try {
                task.run();
            } catch (Exception ignored) {
                // a closed connection ends its tunnel
            }
        });
        t.setDaemon(true);
        t.start();
    }

    private byte[] sign(String data) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(secretKey, "HmacSHA1"));
        return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
    }

    private static String b64(byte[] data) {
        return Base64.getUrlEncoder().encodeToString(data);
    }

    /** The storage's hash of a file that fits one 4 MB block: 0x16 and the file's SHA-1. */
    private static String etag(byte[] data) throws Exception {
        byte[] sha = MessageDigest.getInstance("SHA-1").digest(data);
        byte[] tag = new byte[sha.length + 1];
        tag[0] = 0x16;
        System.arraycopy(sha, 0, tag, 1, sha.length);
        return b64(tag);
    }

    /** The parts of a multipart/form-data body by field name. */
    private static Map<String, byte[]> multipart(byte[] body, String boundary) {
        Map<String, byte[]> parts = new HashMap<>();
        byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.US_ASCII);
        int start = indexOf(body, ("--" + boundary).getBytes(StandardCharsets.US_ASCII), 0);
        while (start >= 0) {
            int headStart = indexOf(body, "\r\n".getBytes(StandardCharsets.US_ASCII), start) + 2;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.US_ASCII), headStart);
            int end = indexOf(body, delimiter, headEnd);
            if (headStart < 2 || headEnd < 0 || end < 0) break;
            String head = new String(body, headStart, headEnd - headStart, StandardCharsets.UTF_8);
            int name = head.indexOf("name=\"");
            if (name >= 0) {
                String field = head.substring(name + 6, head.indexOf('"', name + 6));
                parts.put(field, java.util.Arrays.copyOfRange(body, headEnd + 4, end));
            }
            start = end + 2;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    private static void reply(HttpExchange ex, int status, JsonObject body) throws java.io.IOException {
        byte[] bytes = J.GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.getResponseHeaders().set("X-Reqid", UUID.randomUUID().toString());
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
