// Stand-in for the game's two backends, which can't be reached here: the Fusion SDK server (fusion_url:
// configure, tokens, server time, orders, statistics, upgrade packages and their downloads, forum and
// vplayer pages) and the ULU platform server (ulu_base_url; see UluBackend). One loopback HTTP server on
// 127.0.0.1:18321 (JDK com.sun.net.httpserver) answers both from state kept in memory.
// It never marks an order paid on its own: only purchases a store stand-in issued (StoreLedger) pay.
// It prints one line for each request: its path, the fields that name what arrived, and its answer code.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

public final class StandInServer {

    public static final String HOST = "127.0.0.1";
    public static final int PORT = 18321;
    public static final String BASE = "http://" + HOST + ":" + PORT;

    /** The request fields that name what arrived (printed for each request). */
    private static final String[] NAMES = {"action", "email", "eventName", "eventValue", "datatype", "roleid", "roleId",
            "productid", "uluProductId", "payAmount", "orderId", "uluOrderId", "purchaseId", "versioncode"};

    private static StandInServer instance;

    private final HttpServer http;
    private final UluBackend ulu = new UluBackend(BASE + "/ulu");

    // Fusion state
    private final Map<String, String> zones = new LinkedHashMap<>();
    private final Map<String, String> ukeys = new LinkedHashMap<>();      // ukey -> ULU uid
    private final Map<String, String> ukeyOfUid = new LinkedHashMap<>();  // ULU uid -> its one ukey
    private final List<Map<String, String>> fusionOrders = new ArrayList<>();
    private final List<Map<String, String>> stats = new ArrayList<>();
    private final List<String> downloadRanges = new ArrayList<>();
    private int fusionOrderSeq;

    // upgrade package (none until set)
    private byte[] apk;
    private int apkVersionCode;
    private String apkLabel;
    private String apkFile;
    private long downloadChunkDelay;

    private StandInServer() throws IOException {
        zones.put("1", "S1");
        zones.put("2", "S2");
        http = HttpServer.create(new InetSocketAddress(HOST, PORT), 0);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-http");
            t.setDaemon(true);
            return t;
        }));
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts the server once; later calls return the running instance. */
    public static synchronized StandInServer start() {
        if (instance == null) {
            try {
                instance = new StandInServer();
            } catch (IOException e) {
                throw new IllegalStateException("stand-in server can't bind " + HOST + ":" + PORT, e);
            }
        }
        return instance;
    }

    /** Offers apk as the newer package to clients whose version code is lower than versionCode. */
    public synchronized void setUpgradePackage(byte[] apk, int versionCode, String label) {
        this.apk = apk;
        this.apkVersionCode = versionCode;
        this.apkLabel = label;
        this.apkFile = apk == null ? null : "upgrade-" + versionCode + ".apk";
    }

    /** Pause between 1 KiB blocks of a download (lets a test pause a transfer midway). */
    public synchronized void setDownloadChunkDelay(long millis) {
        this.downloadChunkDelay = millis;
    }

    /** Recorded stat/start and stat/role forms; each also holds "path". */
    public synchronized List<Map<String, String>> stats() {
        return new ArrayList<>(stats);
    }

    /** Recorded pay/createorder forms; each also holds the issued "orderid" and "uid". */
    public synchronized List<Map<String, String>> fusionOrders() {
        return new ArrayList<>(fusionOrders);
    }

    /** The Range header of every package download ("" when none was sent). */
    public synchronized List<String> downloadRanges() {
        return new ArrayList<>(downloadRanges);
    }

    /** ULU orders (order/create), oldest first. */
    public List<UluBackend.Order> orders() {
        return ulu.orders();
    }

    /** Recorded event/track bodies (JSON text). */
    public List<String> events() {
        return ulu.events();
    }

    // ---------------------------------------------------------------- routing

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String body = body(ex);
            ex.setAttribute("names", names(body));
            if (path.startsWith("/fusion/")) {
                fusion(ex, path.substring("/fusion/".length()), body);
            } else if (path.startsWith("/ulu/")) {
                String sub = path.substring("/ulu/".length());
                if (sub.endsWith(".html")) {
                    String page = ulu.page(sub, query(ex));
                    if (page == null) send(ex, 404, "text/plain", "no such page");
                    else send(ex, 200, "text/html; charset=utf-8", page);
                } else {
                    send(ex, 200, "application/json; charset=utf-8", ulu.api(sub, body).toString());
                }
            } else {
                send(ex, 404, "text/plain", "not found");
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    private void fusion(HttpExchange ex, String api, String body) throws IOException, JSONException {
        if (api.startsWith("download/")) {
            download(ex, api.substring("download/".length()));
            return;
        }
        if (api.equals("page/forum.html") || api.equals("page/vplayer.html")) {
            boolean forum = api.equals("page/forum.html");
            send(ex, 200, "text/html; charset=utf-8", page(forum ? "Forum" : "VPlayer",
                    forum ? "Community boards of the game." : "Video player of the game."));
            return;
        }
        Map<String, String> form = form(body);
        JSONObject answer;
        switch (api) {
            case "sdk/configure": answer = configure(form); break;
            case "user/gettoken": answer = getToken(form); break;
            case "sdk/time":
                // The time comes from the same machine as the client, so it cannot drift from the
                // device clock the way a remote server's can.
                answer = new JSONObject().put("code", 1).put("msg", "").put("time", System.currentTimeMillis() / 1000);
                break;
            case "pay/createorder": answer = createOrder(form); break;
            case "stat/start":
            case "stat/role": answer = stat(api, form); break;
            case "sdk/upgrade": answer = upgrade(form); break;
            default:
                send(ex, 404, "application/json; charset=utf-8", fail(404, "no such api: " + api).toString());
                return;
        }
        send(ex, 200, "application/json; charset=utf-8", answer.toString());
    }

    // ---------------------------------------------------------------- Fusion API

    private static JSONObject ok(JSONObject data) throws JSONException {
        JSONObject answer = new JSONObject().put("code", 1).put("msg", "");
        if (data != null) answer.put("data", data);
        return answer;
    }

    private static JSONObject fail(int code, String msg) throws JSONException {
        return new JSONObject().put("code", code).put("msg", msg);
    }

    private synchronized JSONObject configure(Map<String, String> form) throws JSONException {
        String zoneId = form.get("zoneid");
        if (zoneId == null || !zones.containsKey(zoneId)) {
            zoneId = zones.keySet().iterator().next();
        }
        return ok(new JSONObject().put("zoneid", zoneId).put("zonedesc", zones.get(zoneId)));
    }

    /** authcode is the ULU login extension {"uid","token"}; only a live ULU session gets a ukey,
     *  the same one on every login of that uid; the token is new per login. */
    private synchronized JSONObject getToken(Map<String, String> form) throws JSONException {
        String authCode = form.get("authcode");
        JSONObject auth;
        try {
            auth = new JSONObject(authCode == null ? "" : authCode);
        } catch (JSONException e) {
            return fail(1001, "authcode is not the login extension");
        }
        String uid = auth.optString("uid", "");
        UluBackend.Account account = ulu.session(uid, auth.optString("token", ""));
        if (account == null) {
            return fail(1002, "login session invalid or expired");
        }
        String ukey = ukeyOfUid.computeIfAbsent(uid, u -> UUID.randomUUID().toString().replace("-", ""));
        ukeys.put(ukey, uid);
        String name = account.email != null ? account.email : "guest" + uid;
        return ok(new JSONObject()
                .put("ukey", ukey)
                .put("sdkuserid", uid)
                .put("sdkusername", name)
                .put("sdknickname", name)
                .put("token", UUID.randomUUID().toString().replace("-", ""))
                .put("time", String.valueOf(System.currentTimeMillis() / 1000))
                .put("extension", authCode));
    }

    /** An order for the player the ukey belongs to; spcialpara names the ULU product to buy. */
    private synchronized JSONObject createOrder(Map<String, String> form) throws JSONException {
        String ukey = form.get("ukey");
        String uid = ukey == null ? null : ukeys.get(ukey);
        if (uid == null) {
            return fail(1003, "unknown ukey");
        }
        String orderId = String.format("F%d%06d", System.currentTimeMillis(), ++fusionOrderSeq);
        String cpOrderId = form.containsKey("cporderid") ? form.get("cporderid") : "";
        String tm = String.valueOf(System.currentTimeMillis() / 1000);
        String signPara = "orderid=" + orderId + "&cporderid=" + cpOrderId + "&ukey=" + ukey + "&tm=" + tm;
        Map<String, String> order = new LinkedHashMap<>(form);
        order.put("orderid", orderId);
        order.put("uid", uid);
        fusionOrders.add(order);
        return ok(new JSONObject()
                .put("orderid", orderId)
                .put("cporderid", cpOrderId)
                .put("ukey", ukey)
                .put("tm", tm)
                .put("spcialpara", new JSONObject().put("productId", form.containsKey("productid") ? form.get("productid") : "").toString())
                .put("signpara", signPara)
                .put("sign", md5(signPara + "&key=" + (form.containsKey("appkey") ? form.get("appkey") : "")))
                .put("ext", form.containsKey("extension") ? form.get("extension") : ""));
    }

    private synchronized JSONObject stat(String api, Map<String, String> form) throws JSONException {
        Map<String, String> record = new LinkedHashMap<>(form);
        record.put("path", api);
        stats.add(record);
        return ok(null);
    }

    private synchronized JSONObject upgrade(Map<String, String> form) throws JSONException {
        int clientVersion;
        try {
            clientVersion = Integer.parseInt(form.get("versioncode"));
        } catch (NumberFormatException e) {
            clientVersion = 0;
        }
        JSONObject data = new JSONObject();
        if (apk != null && apkVersionCode > clientVersion) {
            int edge = Math.min(4096, apk.length);
            data.put("url", BASE + "/fusion/download/" + apkFile)
                    .put("label", apkLabel)
                    .put("fileSize", apk.length)
                    .put("fileHash", md5(apk, 0, apk.length))
                    .put("headHash", md5(apk, 0, edge))
                    .put("tailHash", md5(apk, apk.length - edge, edge));
        }
        return ok(data);
    }

    /** The package bytes; "Range: bytes=N-" (or N-M) gives 206, a start past the end 416. */
    private void download(HttpExchange ex, String file) throws IOException {
        byte[] data;
        long delay;
        String range = ex.getRequestHeaders().getFirst("Range");
        synchronized (this) {
            if (apkFile == null || !apkFile.equals(file)) {
                send(ex, 404, "text/plain", "no such file");
                return;
            }
            data = apk;
            delay = downloadChunkDelay;
            downloadRanges.add(range == null ? "" : range);
        }
        System.out.println("[server] " + ex.getRequestURI().getPath() + (range == null ? "" : " " + range));
        int total = data.length;
        int from = 0;
        int to = total - 1;
        int status = 200;
        if (range != null && range.startsWith("bytes=")) {
            String[] ends = range.substring("bytes=".length()).split("-", -1);
            try {
                from = Integer.parseInt(ends[0].trim());
                if (ends.length > 1 && !ends[1].trim().isEmpty()) {
                    to = Math.min(to, Integer.parseInt(ends[1].trim()));
                }
            } catch (NumberFormatException e) {
                send(ex, 400, "text/plain", "bad range");
                return;
            }
            if (from >= total || from > to) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + total);
                ex.sendResponseHeaders(416, -1);
                return;
            }
            status = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + total);
        }
        int length = to - from + 1;
        ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        if ("HEAD".equals(ex.getRequestMethod())) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(length));
            ex.sendResponseHeaders(status, -1);
            return;
        }
        ex.sendResponseHeaders(status, length);
        OutputStream out = ex.getResponseBody();
        for (int pos = from; pos <= to; pos += 1024) {
            out.write(data, pos, Math.min(1024, to + 1 - pos));
            if (delay > 0) {
                out.flush();
                try {
                    Thread.sleep(delay);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
        out.close();
    }

    // ---------------------------------------------------------------- helpers

    static String page(String title, String text) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escape(title) + "</title></head>"
                + "<body><h1>" + escape(title) + "</h1><p>" + escape(text) + "</p></body></html>";
    }

    static String escape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String md5(String s) {
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        return md5(b, 0, b.length);
    }

    static String md5(byte[] b, int off, int len) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(b, off, len);
            StringBuilder hex = new StringBuilder();
            for (byte x : md.digest()) {
                hex.append(String.format("%02x", x & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String body(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static Map<String, String> query(HttpExchange ex) throws UnsupportedEncodingException {
        String q = ex.getRequestURI().getRawQuery();
        return form(q == null ? "" : q);
    }

    /** application/x-www-form-urlencoded text to a map (last value wins). */
    static Map<String, String> form(String text) throws UnsupportedEncodingException {
        Map<String, String> map = new LinkedHashMap<>();
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return map;
    }

    /** The fields of a form or JSON body that name what arrived, as "name=value ...". */
    private static String names(String body) throws UnsupportedEncodingException {
        Map<String, String> fields = new LinkedHashMap<>();
        try {
            JSONObject json = new JSONObject(body);
            for (String name : NAMES) {
                if (json.has(name)) fields.put(name, json.optString(name));
            }
        } catch (JSONException e) {
            fields = form(body);
        }
        StringBuilder s = new StringBuilder();
        for (String name : NAMES) {
            if (fields.containsKey(name)) s.append(' ').append(name).append('=').append(fields.get(name));
        }
        return s.toString();
    }

    /** Sends the answer and prints the request's line: path, naming fields, answer code (and the order id it issued). */
    private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        String answer = String.valueOf(status);
        try {
            Object value = new JSONTokener(text).nextValue();
            if (value instanceof JSONObject) {
                JSONObject json = (JSONObject) value;
                answer = json.has("code") ? "code " + json.opt("code") : "status " + json.opt("status");
                JSONObject data = json.optJSONObject("data");
                if (data != null && (data.has("orderId") || data.has("orderid"))) {
                    answer += " order " + data.optString("orderId", data.optString("orderid"));
                }
            }
        } catch (JSONException e) {
            // not JSON: the HTTP status stands
        }
        Object names = ex.getAttribute("names");
        System.out.println("[server] " + ex.getRequestURI().getPath() + (names == null ? "" : names) + " -> " + answer);
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(bytes);
            out.close();
        }
    }
}
