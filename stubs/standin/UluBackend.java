// Stand-in for the ULU platform server (ulu_base_url), the part of StandInServer under /ulu/: accounts
// (a guest per device id, email + password accounts, email binding), sessions and tokens, event tracking,
// notices, the product list (from Catalogue), orders and store purchase verification, and the policy,
// user-centre and customer-service pages. Signed requests are checked by the LanguageUtils.sign rule.
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class UluBackend {

    public static final class Account {
        public final String uid;
        public String email;
        String salt;
        String passwordHash;

        Account(String uid) {
            this.uid = uid;
        }
    }

    public static final class Order {
        public final String orderId;
        public final String uid;
        public final String productId;
        public final String request;           // the order/create body
        public volatile String status = "UNPAID";
        public volatile String purchaseId;

        Order(String orderId, String uid, String productId, String request) {
            this.orderId = orderId;
            this.uid = uid;
            this.productId = productId;
            this.request = request;
        }
    }

    // status convention (login, notices)
    static final int OK = 200, BAD_REQUEST = 400, BAD_SIGNATURE = 401, WRONG_PASSWORD = 403,
            UNKNOWN_ACCOUNT = 404, EMAIL_TAKEN = 409, BAD_TOKEN = 498;
    // code convention (pay); 0 is success
    static final int E_REQUEST = 1, E_SIGNATURE = 2, E_ACCOUNT = 3, E_PRODUCT = 4, E_ORDER = 5,
            E_PURCHASE = 6, E_MISMATCH = 7;

    private final String webBase;
    /**
     * Held only in memory, so every account, session and order is lost when the process ends,
     * unlike on a real account server.
     */
    private final Map<String, Account> accounts = new LinkedHashMap<>();      // uid -> account
    private final Map<String, Account> guests = new HashMap<>();              // device id -> account
    private final Map<String, Account> emails = new HashMap<>();              // lower-case email -> account
    private final Map<String, String> sessions = new HashMap<>();             // token -> uid
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final List<String> events = new ArrayList<>();
    private int uidSeq = 100000;
    private int orderSeq;

    UluBackend(String webBase) {
        this.webBase = webBase;
    }

    public synchronized List<Order> orders() {
        return Collections.unmodifiableList(new ArrayList<>(orders.values()));
    }

    public synchronized List<String> events() {
        return Collections.unmodifiableList(new ArrayList<>(events));
    }

    /** The account of a live session, or null. */
    synchronized Account session(String uid, String token) {
        return uid != null && uid.equals(sessions.get(token)) ? accounts.get(uid) : null;
    }

    synchronized JSONObject api(String api, String text) throws JSONException {
        JSONObject body;
        try {
            body = new JSONObject(text);
        } catch (JSONException e) {
            return status(BAD_REQUEST, "body is not JSON");
        }
        switch (api) {
            case "user/login": return login(body);
            case "event/track":
                events.add(body.toString());
                return new JSONObject().put("status", OK).put("message", "");
            case "notice/list": return notices(body);
            case "product/list": return products(body);
            case "order/create": return createOrder(body);
            case "order/verify": return verify(body);
            case "order/check": return checkOrder(body);
            default: return status(BAD_REQUEST, "no such api: " + api);
        }
    }

    // ---------------------------------------------------------------- accounts

    private static JSONObject status(int status, String message) throws JSONException {
        return new JSONObject().put("status", status).put("message", message);
    }

    private JSONObject login(JSONObject body) throws JSONException {
        if (!signed(body)) {
            return status(BAD_SIGNATURE, "bad signature");
        }
        String action = body.optString("action", "login");
        String email = body.optString("email", "").trim();
        String password = body.optString("password", "");
        String deviceId = body.optString("deviceId", "");
        Account account;
        switch (action) {
            case "login":
                if (body.optInt("type", 0) == 1) {
                    if (deviceId.isEmpty()) return status(BAD_REQUEST, "deviceId missing");
                    account = guests.get(deviceId);
                    if (account == null) {
                        account = newAccount();
                        guests.put(deviceId, account);
                    }
                } else {
                    account = emails.get(email.toLowerCase());
                    if (account == null) return status(UNKNOWN_ACCOUNT, "no account with this email");
                    if (!account.passwordHash.equals(hash(account.salt, password))) {
                        return status(WRONG_PASSWORD, "wrong password");
                    }
                }
                break;
            case "register":
                if (email.isEmpty() || password.isEmpty()) return status(BAD_REQUEST, "email and password required");
                if (emails.containsKey(email.toLowerCase())) return status(EMAIL_TAKEN, "email already registered");
                account = newAccount();
                setEmail(account, email, password);
                break;
            case "bind":
                if (email.isEmpty() || password.isEmpty()) return status(BAD_REQUEST, "email and password required");
                if (emails.containsKey(email.toLowerCase())) return status(EMAIL_TAKEN, "email already registered");
                String uid = body.optString("uid", "");
                if (!uid.isEmpty()) {
                    account = session(uid, body.optString("token", ""));
                    if (account == null) return status(BAD_TOKEN, "login session invalid or expired");
                } else {
                    if (deviceId.isEmpty()) return status(BAD_REQUEST, "deviceId missing");
                    account = guests.get(deviceId);
                    if (account == null) {
                        account = newAccount();
                        guests.put(deviceId, account);
                    }
                }
                if (account.email != null) return status(EMAIL_TAKEN, "account already has an email");
                setEmail(account, email, password);
                break;
            default:
                return status(BAD_REQUEST, "unknown action " + action);
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, account.uid);
        return status(OK, "").put("data", new JSONObject()
                .put("uid", account.uid)
                .put("token", token)
                .put("email", account.email == null ? "" : account.email)
                .put("needBindEmail", account.email == null));
    }

    private Account newAccount() {
        Account account = new Account(String.valueOf(++uidSeq));
        accounts.put(account.uid, account);
        return account;
    }

    private void setEmail(Account account, String email, String password) {
        account.email = email;
        account.salt = UUID.randomUUID().toString();
        account.passwordHash = hash(account.salt, password);
        emails.put(email.toLowerCase(), account);
    }

    private static String hash(String salt, String password) {
        return StandInServer.md5(salt + ":" + password);
    }

    private JSONObject notices(JSONObject body) throws JSONException {
        String token = body.optString("token", "");
        if (!sessions.containsKey(token)) {
            return status(BAD_TOKEN, "login session invalid or expired");
        }
        return status(OK, "").put("data", new JSONObject().put("httpUrl", webBase).put("records", new JSONArray()));
    }

    // ---------------------------------------------------------------- pay

    private static JSONObject code(int code, String message) throws JSONException {
        return new JSONObject().put("code", code).put("message", message);
    }

    private JSONObject products(JSONObject body) throws JSONException {
        JSONArray ids = body.optJSONArray("uluProductIds");
        JSONArray data = new JSONArray();
        for (int i = 0; ids != null && i < ids.length(); i++) {
            JSONObject id = ids.optJSONObject(i);
            String[] line = Catalogue.product(id == null ? null : id.optString("id", null));
            if (line == null) continue;
            data.put(new JSONObject()
                    .put("storeProductId", line[1])
                    .put("productCode", line[0])
                    .put("productName", line[2])
                    .put("storeTier", line[3])
                    .put("price", line[4])
                    .put("currency", Catalogue.CURRENCY)
                    .put("mark", "US$"));
        }
        return code(0, "").put("data", data);
    }

    private JSONObject createOrder(JSONObject body) throws JSONException {
        if (!signed(body)) return code(E_SIGNATURE, "bad signature");
        String uid = body.optString("uid", "");
        if (!accounts.containsKey(uid)) return code(E_ACCOUNT, "unknown uid");
        String productId = body.optString("uluProductId", "");
        if (Catalogue.product(productId) == null) return code(E_PRODUCT, "unknown product " + productId);
        Order order = new Order(String.format("U%d%06d", System.currentTimeMillis(), ++orderSeq), uid, productId, body.toString());
        orders.put(order.orderId, order);
        return code(0, "").put("data", new JSONObject().put("orderId", order.orderId).put("orderStatus", order.status));
    }

    /**
     * Body: the signed store purchase JSON (purchaseId, purchaseData, ...) plus the ULU order id as
     * "uluOrderId", added after signing. The purchase's payload names the order; when "uluOrderId"
     * is sent, it must be that order.
     */
    private JSONObject verify(JSONObject body) throws JSONException {
        JSONObject purchaseFields = new JSONObject(body.toString());
        purchaseFields.remove("uluOrderId");
        if (!signed(purchaseFields)) return code(E_SIGNATURE, "bad signature");
        String purchaseId = body.optString("purchaseId", "");
        if (!StoreLedger.isIssued(purchaseId, body.optString("purchaseData", ""))) {
            return code(E_PURCHASE, "purchase was not issued by the store");
        }
        StoreLedger.Purchase purchase = StoreLedger.find(purchaseId);
        String orderId = body.optString("uluOrderId", "");
        if (!orderId.isEmpty() && !orderId.equals(purchase.payload)) {
            return code(E_MISMATCH, "purchase was bought for another order");
        }
        Order order = orders.get(purchase.payload);
        if (order == null) return code(E_ORDER, "unknown order");
        if (!Catalogue.product(order.productId)[1].equals(purchase.productId)) {
            return code(E_MISMATCH, "purchase is for another product");
        }
        if (order.purchaseId != null && !order.purchaseId.equals(purchaseId)) {
            return code(E_MISMATCH, "order already paid by another purchase");
        }
        for (Order other : orders.values()) {
            if (other != order && purchaseId.equals(other.purchaseId)) {
                return code(E_MISMATCH, "purchase already paid another order");
            }
        }
        order.purchaseId = purchaseId;
        order.status = "PAID";
        return code(0, "").put("data", new JSONObject().put("orderId", order.orderId));
    }

    /** PayFlow.checkOrder: the state of a known order (orderId), else an error code. */
    private JSONObject checkOrder(JSONObject body) throws JSONException {
        Order order = orders.get(body.optString("orderId", ""));
        if (order == null) return code(E_ORDER, "unknown order");
        return code(0, "").put("data", new JSONObject().put("orderId", order.orderId).put("orderStatus", order.status));
    }

    // ---------------------------------------------------------------- signature and pages

    /** LanguageUtils.sign: md5 hex of the sorted key=value pairs except signature, then &key=<gameId>. */
    static String sign(JSONObject body) {
        List<String> keys = new ArrayList<>();
        for (Iterator<String> it = body.keys(); it.hasNext(); ) {
            String key = it.next();
            if (!key.equals("signature")) keys.add(key);
        }
        Collections.sort(keys);
        StringBuilder text = new StringBuilder();
        for (String key : keys) {
            if (text.length() > 0) text.append('&');
            text.append(key).append('=').append(body.opt(key));
        }
        text.append("&key=").append(body.optString("gameId", ""));
        return StandInServer.md5(text.toString());
    }

    private static boolean signed(JSONObject body) {
        return sign(body).equalsIgnoreCase(body.optString("signature", ""));
    }

    synchronized String page(String name, Map<String, String> query) {
        switch (name) {
            case "policyen.html": return StandInServer.page("Terms and Privacy Policy", "English terms of service and privacy policy.");
            case "policykr.html": return StandInServer.page("이용약관 및 개인정보 처리방침", "Korean terms of service and privacy policy.");
            case "policyjpn.html": return StandInServer.page("利用規約・プライバシーポリシー", "Japanese terms of service and privacy policy.");
            case "policycn.html": return StandInServer.page("用户协议与隐私政策", "Chinese terms of service and privacy policy.");
            case "usercenter.html": {
                Account account = accounts.get(query.get("uid"));
                String who = account == null ? "Unknown account"
                        : "Account " + account.uid + (account.email == null ? " (guest)" : " (" + account.email + ")");
                int count = 0;
                for (Order order : orders.values()) {
                    if (account != null && order.uid.equals(account.uid)) count++;
                }
                return StandInServer.page("User Center", who + ", orders: " + count);
            }
            case "customerservice.html":
                return StandInServer.page("Customer Service",
                        "Game " + query.get("gameId") + ", account " + query.get("uid") + ": write to the support desk.");
            default: return null;
        }
    }
}
