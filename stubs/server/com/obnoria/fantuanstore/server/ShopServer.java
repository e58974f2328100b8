/*
 * The replacement shop server (test code, not part of the app): a small working stand-in for the
 * shop back end at Api.HOST, written from the app's Retrofit interfaces (network/) and the callers
 * that read the answers. It uses only the JDK's com.sun.net.httpserver and Gson, keeps all state in
 * memory, and serves every endpoint under the same base path as Api.HOST ("/riceBallLive/").
 * Tests and the start run it in-process: ShopServer.start(), baseUrl(), stop().
 */
package com.obnoria.fantuanstore.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The replacement shop server. All state lives in a {@link ShopStore}; the endpoints are in
 * {@link ShopEndpoints}. The methods below "test hooks" stand for the parts of the system this app
 * does not contain (the customer app and the platform's admin): they create customer orders and
 * comments and approve or reject pending items.
 */
public class ShopServer {

    /** The seeded demo shop account (certified shop, deposit not paid). */
    public static final String DEMO_PHONE = "13800000000";
    public static final String DEMO_PASSWORD = "123456";
    /** Version reported by common/shopAppUpdateInfo unless a test changes it. */
    public static final String APP_VERSION = "1.0";

    static final String BASE_PATH = "/riceBallLive/";

    interface Handler {
        Object handle(Req r) throws Exception;
    }

    private static final class Route {
        final boolean auth;
        final Handler handler;

        Route(boolean auth, Handler handler) {
            this.auth = auth;
            this.handler = handler;
        }
    }

    /** A business error: answered with HTTP 200 and a non-200 status whose msg the app toasts. */
    static final class Fail extends RuntimeException {
        Fail(String msg) {
            super(msg);
        }
    }

    /** One uploaded file part. */
    static final class Part {
        final String fileName;
        final byte[] data;

        Part(String fileName, byte[] data) {
            this.fileName = fileName;
            this.data = data;
        }
    }

    /** A parsed request: query and form/multipart fields merged (api-version dropped), files, caller. */
    static final class Req {
        final Map<String, String> params = new LinkedHashMap<>();
        final List<Part> files = new ArrayList<>();
        JsonObject user;
        JsonObject shop;

        boolean has(String key) {
            return params.containsKey(key);
        }

        String str(String key) {
            return params.get(key);
        }

        String str(String key, String def) {
            String v = params.get(key);
            return v == null ? def : v;
        }

        String need(String key) {
            String v = params.get(key);
            if (v == null || v.trim().isEmpty()) {
                throw new Fail("参数" + key + "不能为空");
            }
            return v.trim();
        }

        double num(String key) {
            String v = need(key);
            try {
                return Double.parseDouble(v);
            } catch (NumberFormatException e) {
                throw new Fail("参数" + key + "格式错误");
            }
        }

        int integer(String key, int def) {
            String v = params.get(key);
            if (v == null || v.trim().isEmpty()) return def;
            try {
                return Integer.parseInt(v.trim());
            } catch (NumberFormatException e) {
                throw new Fail("参数" + key + "格式错误");
            }
        }
    }

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Map<String, Route> routes = new HashMap<>();
    private final ShopStore store = new ShopStore();
    private HttpServer http;
    private ExecutorService pool;

    private ShopServer() {
    }

    /** Starts a new server with fresh seeded state on 127.0.0.1 and a free port. */
    public static ShopServer start() {
        // spuSave/shopInfoUpdate carry long JSON in the query string of a PUT
        if (System.getProperty("sun.net.httpserver.maxReqHeaderSize") == null) {
            System.setProperty("sun.net.httpserver.maxReqHeaderSize", String.valueOf(8 * 1024 * 1024));
        }
        ShopServer server = new ShopServer();
        new ShopEndpoints(server.store).register(server);
        try {
            server.http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        } catch (IOException e) {
            throw new IllegalStateException("cannot start the shop server", e);
        }
        server.pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "shop-server");
            t.setDaemon(true);
            return t;
        });
        server.http.setExecutor(server.pool);
        server.http.createContext(BASE_PATH, server::serve);
        server.http.start();
        return server;
    }

    /** "http://127.0.0.1:PORT/riceBallLive/", the value to put into Api.HOST. */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + BASE_PATH;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    void on(String method, String path, boolean auth, Handler handler) {
        routes.put(method + " " + path, new Route(auth, handler));
    }

    // ------------------------------------------------------------------ HTTP plumbing

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath().substring(BASE_PATH.length());
            path = URLDecoder.decode(path, StandardCharsets.UTF_8);
            String method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
            byte[] body = readAll(ex.getRequestBody());
            if (path.startsWith(ShopStore.UPLOAD_DIR) && (method.equals("GET") || method.equals("HEAD"))) {
                serveFile(ex, path, method.equals("HEAD"));
                return;
            }
            Route route = routes.get(method + " " + path);
            if (route == null) {
                boolean known = false;
                for (String key : routes.keySet()) {
                    if (key.substring(key.indexOf(' ') + 1).equals(path)) known = true;
                }
                sendJson(ex, known ? 405 : 404, envelope(known ? 405 : 404, known ? "请求方式错误" : "接口不存在", null));
                return;
            }
            Req req = new Req();
            parseQuery(ex.getRequestURI().getRawQuery(), req.params);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.toLowerCase(Locale.ROOT).startsWith("multipart/")) {
                parseMultipart(type, body, req);
            } else if (type != null && type.toLowerCase(Locale.ROOT).startsWith("application/x-www-form-urlencoded")) {
                parseQuery(new String(body, StandardCharsets.UTF_8), req.params);
            }
            req.params.remove("api-version");
            JsonObject answer;
            synchronized (store) {
                if (route.auth) {
                    String token = ex.getRequestHeaders().getFirst("token");
                    if (token == null || token.isEmpty()) {
                        sendJson(ex, 401, envelope(401, "请先登录", null));
                        return;
                    }
                    JsonObject user = store.userByToken(token);
                    if (user == null) {
                        sendJson(ex, 403, envelope(403, "你的账号已在其它设备登录", null));
                        return;
                    }
                    req.user = user;
                    req.shop = store.shopOf(user);
                }
                try {
                    answer = envelope(200, "ok", route.handler.handle(req));
                } catch (Fail f) {
                    answer = envelope(400, f.getMessage(), null);
                }
            }
            sendJson(ex, 200, answer);
        } catch (Exception e) {
            e.printStackTrace();
            sendJson(ex, 500, envelope(500, "服务器错误：" + e, null));
        } finally {
            ex.close();
        }
    }

    private JsonObject envelope(int status, String msg, Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("code", status);
        o.addProperty("msg", msg);
        if (data != null) o.add("data", gson.toJsonTree(data));
        return o;
    }

    private void sendJson(HttpExchange ex, int httpCode, JsonObject body) throws IOException {
        byte[] bytes = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        ex.sendResponseHeaders(httpCode, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private void serveFile(HttpExchange ex, String path, boolean head) throws IOException {
        byte[] data;
        synchronized (store) {
            data = store.uploads.get(path);
        }
        if (data == null) {
            ex.sendResponseHeaders(404, -1);
            return;
        }
        ex.getResponseHeaders().set("Content-Type", contentTypeOf(path));
        if (head) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(data.length));
            ex.sendResponseHeaders(200, -1);
            return;
        }
        ex.sendResponseHeaders(200, data.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(data);
        }
    }

    private static String contentTypeOf(String path) {
        String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        switch (ext) {
            case "jpg":
            case "jpeg":
                return "image/jpeg";
            case "png":
                return "image/png";
            case "gif":
                return "image/gif";
            case "webp":
                return "image/webp";
            case "mp4":
                return "video/mp4";
            default:
                return "application/octet-stream";
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void parseQuery(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static void parseMultipart(String contentType, byte[] body, Req req) {
        String boundary = null;
        for (String p : contentType.split(";")) {
            p = p.trim();
            if (p.toLowerCase(Locale.ROOT).startsWith("boundary=")) {
                boundary = p.substring(9).replace("\"", "");
            }
        }
        if (boundary == null) throw new Fail("上传格式错误");
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF after the delimiter
            int he = indexOf(body, headEnd, start);
            if (he < 0) break;
            String headers = new String(body, start, he - start, StandardCharsets.UTF_8);
            int dataStart = he + headEnd.length;
            int end = indexOf(body, next, dataStart);
            if (end < 0) break;
            byte[] data = java.util.Arrays.copyOfRange(body, dataStart, end);
            String name = null;
            String fileName = null;
            for (String line : headers.split("\r\n")) {
                if (line.toLowerCase(Locale.ROOT).startsWith("content-disposition:")) {
                    name = headerParam(line, "name");
                    fileName = headerParam(line, "filename");
                }
            }
            if (fileName != null) {
                req.files.add(new Part(fileName, data));
            } else if (name != null) {
                req.params.put(name, new String(data, StandardCharsets.UTF_8));
            }
            pos = end + 2;
        }
    }

    private static String headerParam(String header, String key) {
        for (String p : header.split(";")) {
            p = p.trim();
            if (p.startsWith(key + "=")) {
                String v = p.substring(key.length() + 1);
                if (v.startsWith("\"") && v.endsWith("\"") && v.length() >= 2) v = v.substring(1, v.length() - 1);
                return v;
            }
        }
        return null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    // ------------------------------------------------------------------ test hooks
    // Shop-level hooks take the shop's login account (DEMO_PHONE for the demo shop).
    // They throw IllegalStateException when the item is missing or not in the state the step needs.

    /** Version new_version that common/shopAppUpdateInfo reports (APP_VERSION by default). */
    public void setLatestVersion(String version) {
        synchronized (store) {
            store.latestVersion = version;
        }
    }

    /** The SMS code last sent to account for type (what getMsgCode answered in data), or null. */
    public String sentCode(String account, String type) {
        synchronized (store) {
            JsonObject o = store.msgCodes.get(account + "|" + type);
            return o == null ? null : o.get("code").getAsString();
        }
    }

    /** Adds a goods item (spuType member|secKill|twoGroup|setMeal), on shelf; returns its id. */
    public String addGoods(String account, String spuType, String name, double appPrice) {
        synchronized (store) {
            return store.hookAddGoods(account, spuType, name, appPrice);
        }
    }

    /**
     * A customer's order in the shop (type member|secKill|twoGroup|setMeal|activityMeal|unLine,
     * state 0 待支付, 1 待核销, 2 已完成 (income credited), 3, 4, 5); returns its id.
     */
    public String addOrder(String account, String type, int state, double totalMoney) {
        synchronized (store) {
            return store.hookAddOrder(account, type, state, totalMoney, false);
        }
    }

    /** A paid delivery order (isDelivery=1, state 1, deliveryState 0 待接单); returns its id. */
    public String addDeliveryOrder(String account, String type, double totalMoney) {
        synchronized (store) {
            return store.hookAddOrder(account, type, 1, totalMoney, true);
        }
    }

    /** The customer asks to cancel a delivery order: cancelAudit = 3. */
    public void requestCancel(String orderId) {
        synchronized (store) {
            store.hookRequestCancel(orderId);
        }
    }

    /** An unused paid order expires: state 1 → 4, its last use time (finalUseTime) passed. */
    public void expireOrder(String orderId) {
        synchronized (store) {
            store.hookExpireOrder(orderId);
        }
    }

    /** A customer's comment on the shop (star 0–10, images comma list of paths or ""); returns its id. */
    public String addComment(String account, String nickname, int star, String content, String images) {
        synchronized (store) {
            return store.hookAddComment(account, nickname, star, content, images);
        }
    }

    public void approveShopAudit(String account) {
        synchronized (store) {
            store.hookShopAudit(account, true, null);
        }
    }

    public void rejectShopAudit(String account, String reason) {
        synchronized (store) {
            store.hookShopAudit(account, false, reason);
        }
    }

    public void approveActivity(String spuId) {
        synchronized (store) {
            store.hookActivity(spuId, true, null);
        }
    }

    public void rejectActivity(String spuId, String reason) {
        synchronized (store) {
            store.hookActivity(spuId, false, reason);
        }
    }

    /** recordId: the id of the withdrawal's wallet record (type extract). */
    public void approveWithdrawal(String recordId) {
        synchronized (store) {
            store.hookWithdrawal(recordId, true, null);
        }
    }

    public void rejectWithdrawal(String recordId, String reason) {
        synchronized (store) {
            store.hookWithdrawal(recordId, false, reason);
        }
    }

    /** The payment platform confirms the deposit order the shop last made (bailPay): only then is the deposit paid. */
    public void confirmBailPayment(String account) {
        synchronized (store) {
            store.hookBailPaid(account);
        }
    }

    public void rejectBailBack(String account, String reason) {
        synchronized (store) {
            store.hookRejectBailBack(account, reason);
        }
    }

    /** Copies of stored records, for assertions (null when missing). */
    public JsonObject order(String orderId) {
        synchronized (store) {
            JsonObject o = store.findById(store.orders, orderId);
            return o == null ? null : o.deepCopy();
        }
    }

    public JsonObject goods(String spuId) {
        synchronized (store) {
            JsonObject o = store.findById(store.goods, spuId);
            return o == null ? null : o.deepCopy();
        }
    }

    public JsonObject shop(String account) {
        synchronized (store) {
            JsonObject user = store.userByAccount(account);
            return user == null ? null : store.shopOf(user).deepCopy();
        }
    }

    /** The shop's wallet records (newest first), e.g. to find a withdrawal's record id. */
    public List<JsonObject> balanceLogs(String account) {
        synchronized (store) {
            List<JsonObject> out = new ArrayList<>();
            JsonObject user = store.userByAccount(account);
            if (user == null) return out;
            String shopId = ShopStore.s(user, "shopId");
            for (JsonObject o : store.newestFirst(store.balanceLogs)) {
                if (ShopStore.s(o, "shopId").equals(shopId)) out.add(o.deepCopy());
            }
            return out;
        }
    }
}
