// Stand-in for the real backend: the API logic and in-memory state (accounts, devices, tokens,
// captchas, orders, held node connections) behind BackendServer. Seeded from /backend/data.json.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.net.URLEncoder;

final class Api {
    static final String SIGN_SALT = "com.selvedex.vpn.pro";
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /** A failed request: code 400 (bad input) or 405 (not logged in), with a message for the user. */
    static final class ApiError extends RuntimeException {
        final int code;

        ApiError(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** A request as the API sees it: path, flat params, and the token / did headers. */
    static final class Req {
        final String method;
        final String path;
        final Map<String, String> params;
        final String token;
        final String did;

        Req(String method, String path, Map<String, String> params, String token, String did) {
            this.method = method;
            this.path = path;
            this.params = params;
            this.token = token == null ? "" : token;
            this.did = did == null ? "" : did;
        }

        String p(String key) {
            String v = params.get(key);
            return v == null ? "" : v.trim();
        }
    }

    /**
     * A successful reply: data null means "Data": "" (only for disconnect, whose app type is
     * String); endpoints typed EmptyData in the app get an empty object, as "" would not parse.
     */
    record Result(String msg, JsonObject data) {
    }

    private record Device(String id, String detail, String time) {
    }

    private record Session(Account account, String deviceId) {
    }

    private record Conn(String id, Account account, int nodeId) {
    }

    private record Node(int id, String countryName, String name, String sni) {
    }

    private record Plan(String productId, String title, String price, String recommend, int deviceNum, int months) {
    }

    private static final class Order {
        String orderId;
        String productId;
        String purchaseToken;
        int status;
    }

    private static final class Account {
        String userNumber;
        String email = "";
        String password = "";
        String userType = "free";
        LocalDateTime due;
        LocalDateTime created = LocalDateTime.now().withNano(0);
        int deviceNum;
        int onlineNum;
        final LinkedHashMap<String, Device> devices = new LinkedHashMap<>();
        final List<Order> orders = new ArrayList<>();
    }

    private final SecureRandom random = new SecureRandom();
    private final List<Node> nodes = new ArrayList<>();
    private final List<Plan> plans = new ArrayList<>();
    private final List<Account> accounts = new ArrayList<>();
    private final Map<String, Account> guests = new HashMap<>();      // deviceId -> guest account
    private final Map<String, Session> sessions = new HashMap<>();    // access token -> session
    private final Map<String, String> captchas = new HashMap<>();     // e-mail (lower case) -> code
    private final Map<String, Conn> connections = new LinkedHashMap<>();
    private final List<String> logs = new ArrayList<>();
    private final String androidVersionDesc;
    private final String notice;
    private final String noticeUrl;
    private final int freeDeviceNum;
    private final int freeOnlineNum;
    private String androidVersion;
    private String baseUrl = "";
    private int nodePort;
    private int nextUserNumber = 10000001;
    private int nextOrder = 1;

    Api(JsonObject data) {
        JsonObject cfg = data.getAsJsonObject("config");
        androidVersion = str(cfg, "androidVersion", "1.0.85");
        androidVersionDesc = str(cfg, "androidVersionDesc", "");
        notice = str(cfg, "notice", "");
        noticeUrl = str(cfg, "noticeUrl", "");
        freeDeviceNum = cfg.has("freeDeviceNum") ? cfg.get("freeDeviceNum").getAsInt() : 1;
        freeOnlineNum = cfg.has("freeOnlineNum") ? cfg.get("freeOnlineNum").getAsInt() : 1;
        for (JsonElement e : data.getAsJsonArray("nodes")) {
            JsonObject o = e.getAsJsonObject();
            nodes.add(new Node(o.get("countryId").getAsInt(), str(o, "countryName", ""), str(o, "name", ""),
                    str(o, "sni", "localhost")));
        }
        for (JsonElement e : data.getAsJsonArray("plans")) {
            JsonObject o = e.getAsJsonObject();
            plans.add(new Plan(str(o, "productId", ""), str(o, "title", ""), str(o, "price", ""),
                    str(o, "recommend", "0"), o.get("deviceNum").getAsInt(), o.get("months").getAsInt()));
        }
        for (JsonElement e : data.getAsJsonArray("accounts")) {
            JsonObject o = e.getAsJsonObject();
            Account a = newAccount(str(o, "userType", "free"));
            a.email = str(o, "email", "");
            a.password = str(o, "password", "");
            String due = str(o, "dueTime", "");
            a.due = due.isEmpty() ? null : LocalDateTime.parse(due, TIME);
            a.deviceNum = o.get("deviceNum").getAsInt();
            a.onlineNum = o.get("onlineNum").getAsInt();
            if (o.has("devices")) {
                for (JsonElement d : o.getAsJsonArray("devices")) {
                    JsonObject dv = d.getAsJsonObject();
                    String id = str(dv, "deviceId", "");
                    a.devices.put(id, new Device(id, str(dv, "detail", ""), str(dv, "time", "")));
                }
            }
        }
    }

    // ---- scene setting and inspection (used through BackendServer) ----

    synchronized void setEndpoints(String baseUrl, int nodePort) {
        this.baseUrl = baseUrl;
        this.nodePort = nodePort;
    }

    synchronized void setAndroidVersion(String v) {
        androidVersion = v;
    }

    synchronized String captchaFor(String email) {
        return captchas.get(email.trim().toLowerCase());
    }

    synchronized int connectedCount() {
        return connections.size();
    }

    synchronized List<String> deviceIdsOf(String email) {
        Account a = byEmail(email);
        return a == null ? List.of() : new ArrayList<>(a.devices.keySet());
    }

    // ---- dispatch ----

    synchronized Result handle(Req r) {
        switch (r.method + " " + r.path) {
            case "GET /api/config": return config();
            case "POST /api/login": return login(r);
            case "GET /api/server": return nodeList();
            case "GET /api/iap": return packages();
            case "POST /api/iap": return purchase(r);
            case "POST /api/order": return order(r);
            case "POST /api/connect": return connect(r);
            case "GET /api/logout": return logout(r);
            case "POST /api/captcha": return captcha(r);
            case "POST /api/forgot": return forgot(r);
            case "POST /api/email": return bindEmail(r);
            case "GET /api/device": return devices(r);
            case "POST /api/device": return removeDevice(r);
            case "POST /api/password": return setPassword(r);
            case "GET /api/cancel": return cancelState(r);
            case "POST /api/cancel": return cancel(r);
            case "GET /api/share": return share(r);
            case "POST /api/log": return uploadLog(r);
            case "POST /api/google": return integrity(r);
            case "GET /api/client/checkIn": return checkIn(r);
            default: throw new ApiError(400, "Unsupported method " + r.method + " for " + r.path);
        }
    }

    /** Whether the server answers this path at all (unknown paths get HTTP 404). */
    static boolean knows(String path) {
        return switch (path) {
            case "/api/config", "/api/login", "/api/server", "/api/iap", "/api/order", "/api/connect",
                 "/api/logout", "/api/captcha", "/api/forgot", "/api/email", "/api/device", "/api/password",
                 "/api/cancel", "/api/share", "/api/log", "/api/google", "/api/client/checkIn" -> true;
            default -> false;
        };
    }

    // ---- endpoints ----

    private Result config() {
        JsonObject o = new JsonObject();
        o.addProperty("domains", baseUrl);
        o.addProperty("privacyUrl", baseUrl + "/privacy");
        o.addProperty("termsUrl", baseUrl + "/terms");
        o.addProperty("serviceUrl", baseUrl + "/support");
        o.addProperty("androidVersion", androidVersion);
        o.addProperty("androidVersionDesc", androidVersionDesc);
        o.addProperty("androidVersionUrl", baseUrl + "/download/app-release.apk");
        return new Result("success", o);
    }

    private Result login(Req r) {
        checkSign(r, false);
        String deviceId = r.p("deviceId").isEmpty() ? r.did : r.p("deviceId");
        if (deviceId.isEmpty()) {
            throw new ApiError(400, "Missing device id");
        }
        Account a;
        switch (r.p("type")) {
            case "1" -> {
                a = guests.get(deviceId);
                if (a == null || !accounts.contains(a)) {
                    a = newAccount("free");
                    guests.put(deviceId, a);
                }
            }
            case "2" -> {
                a = byEmail(r.p("userName"));
                if (a == null || a.password.isEmpty() || !a.password.equals(r.p("password"))) {
                    throw new ApiError(400, "Incorrect e-mail or password");
                }
                if (!a.devices.containsKey(deviceId) && a.devices.size() >= a.deviceNum) {
                    throw new ApiError(400, "Device limit reached (" + a.deviceNum
                            + "). Remove a device from your account first");
                }
            }
            default -> throw new ApiError(400, "Unknown login type");
        }
        String detail = r.p("phoneModel").isEmpty() ? "Android device" : r.p("phoneModel");
        a.devices.put(deviceId, new Device(deviceId, detail, now()));
        String token = randomHex(16);
        sessions.put(token, new Session(a, deviceId));
        return new Result("Login successful", loginData(a, token));
    }

    private Result nodeList() {
        JsonArray vip = new JsonArray();
        for (Node n : nodes) {
            JsonObject o = new JsonObject();
            o.addProperty("countryId", n.id());
            o.addProperty("countryName", n.countryName());
            o.addProperty("countryIcon", "");
            vip.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("vip", vip);
        return new Result("success", o);
    }

    private Result packages() {
        JsonArray list = new JsonArray();
        for (Plan p : plans) {
            JsonObject o = new JsonObject();
            o.addProperty("productId", p.productId());
            o.addProperty("title", p.title());
            o.addProperty("price", p.price());
            o.addProperty("recommend", p.recommend());
            o.addProperty("deviceNum", p.deviceNum());
            list.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("packages", list);
        return new Result("success", o);
    }

    private Result purchase(Req r) {
        Account a = auth(r).account();
        Plan plan = plans.stream().filter(p -> p.productId().equals(r.p("productId"))).findFirst()
                .orElseThrow(() -> new ApiError(400, "Unknown product"));
        String purchaseToken = r.p("purchaseToken");
        if (!purchaseToken.isEmpty()) {
            for (Account other : accounts) {
                for (Order o : other.orders) {
                    if (purchaseToken.equals(o.purchaseToken)) {
                        if (other != a) {
                            throw new ApiError(400, "This purchase belongs to another account");
                        }
                        return new Result("Purchase already processed", new JsonObject());
                    }
                }
            }
        }
        Order order = new Order();
        order.orderId = "ORD" + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMdd")) + (nextOrder++);
        order.productId = plan.productId();
        order.purchaseToken = purchaseToken;
        order.status = purchaseToken.isEmpty() ? 0 : 1;
        a.orders.add(order);
        if (order.status == 1) {
            LocalDateTime from = a.due != null && a.due.isAfter(LocalDateTime.now()) ? a.due : LocalDateTime.now();
            a.due = from.plusMonths(plan.months()).withNano(0);
            a.userType = "vip";
            a.deviceNum = Math.max(a.deviceNum, plan.deviceNum());
            a.onlineNum = Math.max(a.onlineNum, 2);
        }
        return new Result(order.status == 1 ? "Purchase successful" : "Order created", new JsonObject());
    }

    private Result order(Req r) {
        checkSign(r, true);
        Account a = auth(r).account();
        if (!"recent".equals(r.p("type"))) {
            throw new ApiError(400, "Unknown order query");
        }
        JsonObject o = new JsonObject();
        Order last = a.orders.isEmpty() ? null : a.orders.get(a.orders.size() - 1);
        o.addProperty("orderId", last == null ? "" : last.orderId);
        o.addProperty("productId", last == null ? "" : last.productId);
        o.addProperty("status", last == null ? 0 : last.status);
        return new Result("success", o);
    }

    private Result connect(Req r) {
        Account a = auth(r).account();
        switch (r.p("type")) {
            case "1" -> {
                checkSign(r, true);
                String countryId = r.p("country_id").isEmpty() ? "0" : r.p("country_id");
                boolean vip = "vip".equals(a.userType);
                if (vip && expire(a) == 0) {
                    throw new ApiError(400, "Your membership has expired. Renew to connect");
                }
                if (!vip && !"0".equals(countryId)) {
                    throw new ApiError(400, "This server is for VIP members. Upgrade to use it");
                }
                if (nodes.isEmpty()) {
                    throw new ApiError(400, "No server available");
                }
                Node node = "0".equals(countryId) ? nodes.get(0) : nodes.stream()
                        .filter(n -> String.valueOf(n.id()).equals(countryId)).findFirst()
                        .orElseThrow(() -> new ApiError(400, "Server not found"));
                String id = randomHex(8);
                connections.put(id, new Conn(id, a, node.id()));
                String password = randomHex(12);
                JsonObject o = new JsonObject();
                o.addProperty("connectid", id);
                o.addProperty("connect_url", "trojan://" + password + "@127.0.0.1:" + nodePort
                        + "?security=tls&sni=" + node.sni() + "&type=tcp#"
                        + URLEncoder.encode(node.name(), StandardCharsets.UTF_8));
                o.addProperty("country", node.countryName());
                o.addProperty("name", node.name());
                return new Result("success", o);
            }
            case "2" -> {
                Conn c = connections.get(r.p("connectid"));
                if (c == null || c.account() != a) {
                    throw new ApiError(400, "Unknown connection");
                }
                connections.remove(c.id());
                return new Result("Disconnected", null);
            }
            default -> throw new ApiError(400, "Unknown connect type");
        }
    }

    private Result logout(Req r) {
        auth(r);
        sessions.remove(r.token);
        return new Result("Logged out", new JsonObject());
    }

    private Result captcha(Req r) {
        String email = r.p("email").toLowerCase();
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw new ApiError(400, "Please enter a valid e-mail address");
        }
        switch (r.p("type")) {
            case "bind" -> {
                Account a = auth(r).account();
                Account owner = byEmail(email);
                if (owner != null && owner != a) {
                    throw new ApiError(400, "This e-mail is already in use");
                }
            }
            case "forgot" -> {
                if (byEmail(email) == null) {
                    throw new ApiError(400, "No account uses this e-mail");
                }
            }
            default -> throw new ApiError(400, "Unknown code type");
        }
        String code = String.format("%06d", random.nextInt(1_000_000));
        captchas.put(email, code);
        System.out.println("captcha for " + email + ": " + code);
        return new Result("Code sent", new JsonObject());
    }

    private Result forgot(Req r) {
        String email = r.p("email").toLowerCase();
        Account a = byEmail(email);
        if (a == null) {
            throw new ApiError(400, "No account uses this e-mail");
        }
        String password = checkNewPassword(r);
        consumeCaptcha(email, r.p("captcha"));
        a.password = password;
        return new Result("Password reset", new JsonObject());
    }

    private Result bindEmail(Req r) {
        Account a = auth(r).account();
        String email = r.p("email").toLowerCase();
        Account owner = byEmail(email);
        if (owner != null && owner != a) {
            throw new ApiError(400, "This e-mail is already in use");
        }
        consumeCaptcha(email, r.p("captcha"));
        a.email = email;
        return new Result("E-mail bound", new JsonObject());
    }

    private Result devices(Req r) {
        Account a = auth(r).account();
        JsonArray list = new JsonArray();
        for (Device d : a.devices.values()) {
            JsonObject o = new JsonObject();
            o.addProperty("deviceId", d.id());
            o.addProperty("deviceDetail", d.detail());
            o.addProperty("time", d.time());
            o.addProperty("current", d.id().equals(r.did) ? 1 : 0);
            list.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("devices", list);
        return new Result("success", o);
    }

    private Result removeDevice(Req r) {
        Account a = auth(r).account();
        String deviceId = r.p("offline");
        if (a.devices.remove(deviceId) == null) {
            throw new ApiError(400, "Device not found");
        }
        sessions.values().removeIf(s -> s.account() == a && s.deviceId().equals(deviceId));
        return new Result("Device removed", new JsonObject());
    }

    private Result setPassword(Req r) {
        Account a = auth(r).account();
        a.password = checkNewPassword(r);
        return new Result("Password set", new JsonObject());
    }

    private Result cancelState(Req r) {
        auth(r);
        return new Result("success", new JsonObject());
    }

    /** Deletes the account at once: its tokens, devices, guest link and held connections go. */
    private Result cancel(Req r) {
        Account a = auth(r).account();
        accounts.remove(a);
        guests.values().removeIf(g -> g == a);
        sessions.values().removeIf(s -> s.account() == a);
        connections.values().removeIf(c -> c.account() == a);
        return new Result("Account deleted", new JsonObject());
    }

    private Result share(Req r) {
        auth(r);
        return new Result("success", new JsonObject());
    }

    private Result uploadLog(Req r) {
        if (logs.size() >= 100) {
            logs.remove(0);
        }
        logs.add(r.params.toString());
        return new Result("Log received", new JsonObject());
    }

    private Result integrity(Req r) {
        return new Result("success", new JsonObject());
    }

    private Result checkIn(Req r) {
        auth(r);
        return new Result("Checked in", new JsonObject());
    }

    // ---- helpers ----

    private Session auth(Req r) {
        Session s = r.token.isEmpty() ? null : sessions.get(r.token);
        if (s == null || !accounts.contains(s.account())) {
            throw new ApiError(405, "Please log in again");
        }
        return s;
    }

    private void checkSign(Req r, boolean required) {
        String sign = r.p("sign");
        if (sign.isEmpty() && !required) {
            return;
        }
        if (r.p("t").isEmpty() || !sign.equalsIgnoreCase(sign(r.p("t")))) {
            throw new ApiError(400, "sign error");
        }
    }

    static String sign(String t) {
        return md5Hex(md5Hex(SIGN_SALT + t));
    }

    static String md5Hex(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder b = new StringBuilder();
            for (byte x : d) {
                b.append(String.format("%02x", x));
            }
            return b.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private String checkNewPassword(Req r) {
        String password = r.p("password");
        if (password.length() < 8 || password.length() > 16) {
            throw new ApiError(400, "Password must be 8-16 characters");
        }
        if (r.params.containsKey("confirm_password") && !password.equals(r.p("confirm_password"))) {
            throw new ApiError(400, "The passwords do not match");
        }
        return password;
    }

    private void consumeCaptcha(String email, String code) {
        String expected = captchas.get(email);
        if (expected == null || !expected.equals(code)) {
            throw new ApiError(400, "Incorrect verification code");
        }
        captchas.remove(email);
    }

    private Account newAccount(String userType) {
        Account a = new Account();
        a.userNumber = String.valueOf(nextUserNumber++);
        a.userType = userType;
        a.deviceNum = freeDeviceNum;
        a.onlineNum = freeOnlineNum;
        accounts.add(a);
        return a;
    }

    private Account byEmail(String email) {
        String e = email == null ? "" : email.trim();
        if (e.isEmpty()) {
            return null;
        }
        return accounts.stream().filter(a -> a.email.equalsIgnoreCase(e)).findFirst().orElse(null);
    }

    /** 1 while the account may be used: free accounts always, vip accounts until their due time. */
    private static int expire(Account a) {
        if (!"vip".equals(a.userType)) {
            return 1;
        }
        return a.due != null && a.due.isAfter(LocalDateTime.now()) ? 1 : 0;
    }

    private JsonObject loginData(Account a, String token) {
        JsonObject o = new JsonObject();
        o.addProperty("userNumber", a.userNumber);
        o.addProperty("userType", a.userType);
        o.addProperty("email", a.email);
        o.addProperty("passwordSet", !a.password.isEmpty());
        o.addProperty("deviceNum", a.deviceNum);
        o.addProperty("onlineNum", a.onlineNum);
        o.addProperty("notice", notice);
        o.addProperty("noticeUrl", noticeUrl);
        o.addProperty("createdAt", a.created.format(TIME));
        // Free accounts have no due date; their creation time keeps the field parseable.
        o.addProperty("dueTime", (a.due != null ? a.due : a.created).format(TIME));
        o.addProperty("accessToken", token);
        o.addProperty("expire", expire(a));
        return o;
    }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            s.append(String.format("%02x", x));
        }
        return s.toString();
    }

    private static String now() {
        return LocalDateTime.now().format(TIME);
    }

    private static String str(JsonObject o, String key, String def) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : def;
    }
}
