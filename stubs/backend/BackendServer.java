// Stand-in for the real backend: a local HTTP server (127.0.0.1) that answers the app's API with
// the {code, msg, Data} envelope (Data encrypted by the JniCallNative stand-in), serves the backup,
// legal and download pages, and listens on a TCP "node" port for connect-time measurements.
package backend;

import com.casual.libcrypto.JniCallNative;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class BackendServer {
    private final int requestedPort;
    private final Api api;
    private final byte[] apk = fakeApk(64 * 1024);
    private HttpServer http;
    private ExecutorService pool;
    private ServerSocket nodeSocket;
    private int port;

    public BackendServer(int port) {
        this.requestedPort = port;
        this.api = new Api(loadData());
    }

    public static void main(String[] args) throws InterruptedException {
        BackendServer server = new BackendServer(args.length > 0 ? Integer.parseInt(args[0]) : 8642);
        int port = server.start();
        System.out.println("backend listening on http://127.0.0.1:" + port);
        Thread.currentThread().join();
    }

    /** Binds the HTTP server and the node port; returns the HTTP port. */
    public synchronized int start() {
        if (http != null) {
            return port;
        }
        try {
            InetAddress loopback = InetAddress.getLoopbackAddress();
            nodeSocket = new ServerSocket(0, 50, loopback);
            Thread acceptor = new Thread(this::acceptNodeConnections, "backend-node-port");
            acceptor.setDaemon(true);
            acceptor.start();
            http = HttpServer.create(new InetSocketAddress(loopback, requestedPort), 0);
            pool = Executors.newFixedThreadPool(8, r -> {
                Thread t = new Thread(r, "backend-http");
                t.setDaemon(true);
                return t;
            });
            http.setExecutor(pool);
            http.createContext("/", this::serve);
            http.start();
            port = http.getAddress().getPort();
            api.setEndpoints(baseUrl(), nodeSocket.getLocalPort());
            return port;
        } catch (IOException e) {
            stop();
            throw new IllegalStateException("backend could not start: " + e.getMessage(), e);
        }
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
        if (pool != null) {
            pool.shutdownNow();
            pool = null;
        }
        if (nodeSocket != null) {
            try {
                nodeSocket.close();
            } catch (IOException ignored) {
                // closing anyway
            }
            nodeSocket = null;
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port;
    }

    /** The TCP port that the trojan links of /api/connect point at. */
    public int nodePort() {
        return nodeSocket == null ? -1 : nodeSocket.getLocalPort();
    }

    /** The last verification code sent to this e-mail, or null. */
    public String captchaFor(String email) {
        return api.captchaFor(email);
    }

    /** The version /api/config reports as the newest app version. */
    public void setAndroidVersion(String v) {
        api.setAndroidVersion(v);
    }

    /** How many node connections (connect ids) are held and not yet released. */
    public int connectedCount() {
        return api.connectedCount();
    }

    /** The device ids registered under the account with this e-mail (empty if none). */
    public List<String> deviceIdsOf(String email) {
        return api.deviceIdsOf(email);
    }

    // ---- HTTP ----

    private void serve(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            if (path.length() > 1 && path.endsWith("/")) {
                path = path.substring(0, path.length() - 1);
            }
            if (Api.knows(path)) {
                serveApi(ex, path);
                return;
            }
            switch (path) {
                case "/backup" -> html(ex, "Status",
                        "<p>shmily" + JniCallNative.Encrypt(baseUrl()) + "shmily</p>");
                case "/privacy" -> html(ex, "Privacy Policy",
                        "<h1>Privacy Policy</h1><p>We keep no logs of the sites you visit.</p>");
                case "/terms" -> html(ex, "Terms of Service",
                        "<h1>Terms of Service</h1><p>Use the service lawfully.</p>");
                case "/support" -> html(ex, "Support",
                        "<h1>Support</h1><p>Write to support@example.com.</p>");
                case "/download/app-release.apk" -> send(ex, 200, "application/vnd.android.package-archive", apk);
                default -> send(ex, 404, "text/plain; charset=utf-8", "Not Found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", "Internal error".getBytes(StandardCharsets.UTF_8));
        }
    }

    private void serveApi(HttpExchange ex, String path) throws IOException {
        JsonObject envelope = new JsonObject();
        try {
            Map<String, String> params = "POST".equals(ex.getRequestMethod())
                    ? bodyParams(ex.getRequestBody())
                    : queryParams(ex.getRequestURI().getRawQuery());
            Api.Req req = new Api.Req(ex.getRequestMethod(), path, params,
                    ex.getRequestHeaders().getFirst("token"), ex.getRequestHeaders().getFirst("did"));
            Api.Result result = api.handle(req);
            envelope.addProperty("code", 200);
            envelope.addProperty("msg", result.msg());
            envelope.addProperty("Data", result.data() == null ? "" : JniCallNative.Encrypt(result.data().toString()));
        } catch (Api.ApiError e) {
            envelope.addProperty("code", e.code);
            envelope.addProperty("msg", e.getMessage());
            // null, not "": the app's Gson cannot read "" as an object type and would turn the
            // error into a "network error" instead of showing msg.
            envelope.add("Data", JsonNull.INSTANCE);
        }
        send(ex, 200, "application/json; charset=utf-8", envelope.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** A POST body {"Data": "<json of a flat map>"} (or Data as an object) -> the flat map. */
    private static Map<String, String> bodyParams(InputStream in) {
        Map<String, String> out = new LinkedHashMap<>();
        try {
            JsonElement body = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            if (body == null || body.isJsonNull()) {
                return out;
            }
            JsonElement data = body.getAsJsonObject().get("Data");
            if (data != null && data.isJsonPrimitive()) {
                String text = data.getAsString().trim();
                data = text.isEmpty() ? null : JsonParser.parseString(text);
            }
            if (data != null && data.isJsonObject()) {
                for (Map.Entry<String, JsonElement> e : data.getAsJsonObject().entrySet()) {
                    JsonElement v = e.getValue();
                    out.put(e.getKey(), v.isJsonNull() ? "" : v.isJsonPrimitive() ? v.getAsString() : v.toString());
                }
            } else if (data != null && !data.isJsonNull()) {
                throw new Api.ApiError(400, "Bad request");
            }
            return out;
        } catch (RuntimeException e) {
            if (e instanceof Api.ApiError) {
                throw e;
            }
            throw new Api.ApiError(400, "Bad request");
        }
    }

    private static Map<String, String> queryParams(String rawQuery) {
        Map<String, String> out = new LinkedHashMap<>();
        if (rawQuery == null || rawQuery.isEmpty()) {
            return out;
        }
        for (String pair : rawQuery.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            out.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return out;
    }

    private static void html(HttpExchange ex, String title, String body) throws IOException {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
                + "</title></head><body>" + body + "</body></html>";
        send(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(status, head ? -1 : body.length);
        if (!head) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    // ---- node port: accept and close, so a client can time a real TCP connect ----

    private void acceptNodeConnections() {
        ServerSocket s = nodeSocket;
        while (s != null && !s.isClosed()) {
            try {
                Socket client = s.accept();
                client.close();
            } catch (IOException e) {
                if (s.isClosed()) {
                    return;
                }
            }
        }
    }

    // ---- data ----

    private static JsonObject loadData() {
        try (InputStream in = BackendServer.class.getResourceAsStream("/backend/data.json")) {
            if (in == null) {
                throw new IllegalStateException("/backend/data.json is not on the classpath");
            }
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("cannot read /backend/data.json", e);
        }
    }

    /** Deterministic bytes that start like a zip archive, standing in for the update APK. */
    private static byte[] fakeApk(int size) {
        byte[] b = new byte[size];
        long x = 0x9E3779B97F4A7C15L;
        for (int i = 0; i < size; i++) {
            x ^= x << 13;
            x ^= x >>> 7;
            x ^= x << 17;
            b[i] = (byte) x;
        }
        b[0] = 'P';
        b[1] = 'K';
        b[2] = 3;
        b[3] = 4;
        return b;
    }
}
