/*
 * Stand-in for the native core's controller. It does not proxy traffic: startLoop checks that the
 * config is a JSON object with inbounds and outbounds, keeps it, reports startup through the
 * callback and counts as running until stopLoop. measureDelay times a real TCP connect to the
 * first outbound server of the config.
 */
package libv2ray;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.InetSocketAddress;
import java.net.Socket;

public final class CoreController {
    private final CoreCallbackHandler handler;
    private volatile boolean running;
    private volatile JsonObject config;

    CoreController(CoreCallbackHandler handler) {
        this.handler = handler;
    }

    public void startLoop(String configContent) throws Exception {
        if (running) {
            return;
        }
        JsonElement parsed = JsonParser.parseString(configContent);
        if (!parsed.isJsonObject()) {
            throw new Exception("config is not a JSON object");
        }
        JsonObject object = parsed.getAsJsonObject();
        if (!object.has("inbounds") || !object.has("outbounds")
                || object.getAsJsonArray("outbounds").size() == 0) {
            throw new Exception("config has no inbounds or outbounds");
        }
        config = object;
        running = true;
        handler.startup();
        handler.onEmitStatus(0, "core started");
    }

    public void stopLoop() {
        if (!running) {
            return;
        }
        running = false;
        handler.onEmitStatus(0, "core stopped");
    }

    public boolean isRunning() {
        return running;
    }

    /** Traffic counters: nothing passes through the stand-in, so 0 while running. */
    public long queryStats(String tag, String direct) {
        return running ? 0 : -1;
    }

    /**
     * Milliseconds of a TCP connect to the first outbound's server; throws when the core is not
     * running or the server cannot be reached.
     */
    public long measureDelay(String url) throws Exception {
        // The url is ignored here.
        JsonObject current = config;
        if (!running || current == null) {
            throw new Exception("core not running");
        }
        JsonObject settings = current.getAsJsonArray("outbounds").get(0).getAsJsonObject().getAsJsonObject("settings");
        JsonArray servers = settings != null && settings.has("servers") ? settings.getAsJsonArray("servers")
                : settings != null && settings.has("vnext") ? settings.getAsJsonArray("vnext") : null;
        if (servers == null || servers.size() == 0) {
            throw new Exception("no outbound server");
        }
        JsonObject server = servers.get(0).getAsJsonObject();
        String address = server.get("address").getAsString();
        int port = server.get("port").getAsInt();
        long start = System.nanoTime();
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(address, port), 5000);
        }
        return Math.max(1, (System.nanoTime() - start) / 1_000_000);
    }
}
