// Stand-in for the servers the app calls and which can't be had here: the SDK server under
// UConstants.BASE_URL (sdk-api.example) with its web pages (sdk-web.example), the CH SDK server
// (sdk-host.example, ports 80 and 8300), the game server (api.gameserver.example, ports 80 and 8300)
// with the server_url host a purchase names, and the cache collector (AgentConstants.uploadUrl).
// Not those servers: one JDK HttpServer on 127.0.0.1 with in-memory state and a small seeded data
// set. start() points the JVM's http proxy properties at it, so the code's URLs stay as written and
// each request arrives with its absolute URL (dispatch on host, port and path). Billing answers
// unpaid; only a test's markPaid(id) makes an order paid.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.testin.agent.storage.AgentConstants;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class StandInServer {

    /** One request as the stand-in received it. */
    public static final class Received {
        public final String method, url, body;

        Received(String method, String url, String body) {
            this.method = method;
            this.url = url;
            this.body = body;
        }

        @Override
        public String toString() {
            return method + " " + url + " " + body;
        }
    }

    static final int PAGE_SIZE = 10;
    static final Gson GSON = new Gson();
    static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");

    private static HttpServer server;
    private static int port;
    private static final List<Received> RECEIVED = Collections.synchronizedList(new ArrayList<>());

    // --- state (guarded by StandInServer.class) ---
    static final class Account {
        String username, password, phone, realName = "", idCard = "";
        int coins;
        List<Map<String, Object>> subs = new ArrayList<>();
        Map<Integer, String> gifts = new HashMap<>();       // claimed gift id -> code
        Set<Integer> coupons = new HashSet<>();              // claimed coupon ids
        String cancelRequest;

        Account(String username, String password, String phone) {
            this.username = username;
            this.password = password;
            this.phone = phone;
            for (int i = 1; i <= 2; i++) {
                subs.add(m("username", username + "_" + i, "nickname", "Alt " + i, "login_time", "2024-01-0" + i + " 10:00:00"));
            }
        }
    }

    static final class Order {
        final String id, user, amount, payType, attach;
        final boolean recharge;

        Order(String id, String user, String amount, String payType, String attach, boolean recharge) {
            this.id = id;
            this.user = user;
            this.amount = amount;
            this.payType = payType;
            this.attach = attach;
            this.recharge = recharge;
        }
    }

    private static final Map<String, Account> ACCOUNTS = new LinkedHashMap<>();
    private static final Map<String, String> CODES = new HashMap<>();             // phone -> sms code
    private static final Map<String, Order> ORDERS = new LinkedHashMap<>();
    private static final Set<String> PAID = new HashSet<>();
    private static final List<Map<String, String>> ROLES = new ArrayList<>();
    private static final List<Map<String, Object>> CH_USERS = new ArrayList<>();
    private static final Map<String, String> PURCHASES = new LinkedHashMap<>();   // transactionId -> uid
    private static final List<String> UPLOADS = new ArrayList<>();
    private static int nextId = 1000;

    static {
        ACCOUNTS.put("player1", new Account("player1", "pass123", "13800000001"));
        ACCOUNTS.put("player2", new Account("player2", "pass456", ""));
        // the game server knows player1 too (CH login form: phone or name, password)
        CH_USERS.add(m("uid", 100001, "iphone", "13800000001", "password", "pass123", "sex", "1", "username", "player1"));
    }

    private StandInServer() {
    }

    // ---------------------------------------------------------------- public API for tests

    /**
     * Binds 127.0.0.1 on a free port (once; later calls return the same port) and points the
     * JVM's http proxy properties at it. Loopback stays direct, so a test's own local server
     * is still reached after a start.
     */
    public static synchronized int start() {
        if (server == null) {
            try {
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            server.createContext("/", StandInServer::handle);
            server.start();
            port = server.getAddress().getPort();
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        System.setProperty("http.nonProxyHosts", "localhost|127.*|[::1]");  // loopback servers of other tests stay direct
        return port;
    }

    public static int port() {
        return port;
    }

    /** Marks an order paid: an SDK order number (game/order), a CH transaction id, or a recharge. */
    public static synchronized void markPaid(String orderId) {
        if (PAID.add(orderId)) {
            Order o = ORDERS.get(orderId);
            if (o != null && o.recharge && ACCOUNTS.containsKey(o.user)) {
                ACCOUNTS.get(o.user).coins += (int) (Double.parseDouble(o.amount) * 10);
            }
        }
    }

    /** Every request received so far, in order. */
    public static List<Received> received() {
        synchronized (RECEIVED) {
            return new ArrayList<>(RECEIVED);
        }
    }

    /** The last request whose path ends with pathEnd, or null. */
    public static Received last(String pathEnd) {
        List<Received> all = received();
        for (int i = all.size() - 1; i >= 0; i--) {
            if (URI.create(all.get(i).url).getPath().endsWith(pathEnd)) {
                return all.get(i);
            }
        }
        return null;
    }

    /** The verification code last sent to phone by Sdkhome/yzm, or null. */
    public static synchronized String codeFor(String phone) {
        return CODES.get(phone);
    }

    /** The role reports (user/setRole forms) received so far. */
    public static synchronized List<Map<String, String>> roles() {
        return new ArrayList<>(ROLES);
    }

    /** Bodies received at the cache upload URL. */
    public static synchronized List<String> uploads() {
        return new ArrayList<>(UPLOADS);
    }

    // ---------------------------------------------------------------- dispatch

    static void handle(HttpExchange ex) throws IOException {
        URI uri = ex.getRequestURI();
        String host = uri.getHost();
        int p = uri.getPort();
        if (host == null) {  // origin-form request: take host and port from the Host header
            String h = String.valueOf(ex.getRequestHeaders().getFirst("Host"));
            host = h.replaceAll(":.*", "");
            p = h.contains(":") ? Integer.parseInt(h.substring(h.indexOf(':') + 1)) : 80;
        }
        if (p == -1) {
            p = 80;
        }
        String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
        RECEIVED.add(new Received(ex.getRequestMethod(), uri.toString(), body));

        Object[] answer;  // {status, content type, byte[]}
        try {
            synchronized (StandInServer.class) {
                answer = answer(host, p, uri.getPath(), uri.getRawQuery(), body);
            }
        } catch (RuntimeException e) {
            answer = text(400, "bad request: " + e);
        }
        byte[] out = (byte[]) answer[2];
        ex.getResponseHeaders().set("Content-Type", (String) answer[1]);
        ex.sendResponseHeaders((Integer) answer[0], out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    static Object[] answer(String host, int port, String path, String query, String body) {
        if (host.equals(uploadHost())) {
            UPLOADS.add(body);
            return json(m("code", 1, "msg", "ok"));
        }
        if (path.endsWith("buy/event/monthly_buy/info")) {
            return monthlyBuy(form(body));
        }
        switch (host) {
            case "sdk-api.example":
                return sdk(path.replaceFirst("^/", ""), form(body));
            case "sdk-web.example":
                return path.endsWith(".png") ? new Object[]{200, "image/png", PNG}
                        : new Object[]{200, "text/html; charset=utf-8", ("<html><body><h1>" + path + "</h1>"
                        + (query == null ? "" : "<p>" + query + "</p>") + "</body></html>").getBytes(StandardCharsets.UTF_8)};
            case "sdk-host.example":
            case "api.gameserver.example":
                return ch(port, path, body);
            default:
                return text(404, "no such host here: " + host);
        }
    }

    static String uploadHost() {
        try {
            return new URL(AgentConstants.uploadUrl).getHost();
        } catch (Exception e) {
            return "";
        }
    }

    // ---------------------------------------------------------------- SDK server (sdk-api.example)

    static Object[] sdk(String path, Map<String, String> f) {
        String user = f.containsKey("username") ? f.get("username") : f.get("z");
        Account a = user == null ? null : ACCOUNTS.get(user);
        switch (path) {
            case "Sdkhome/info":
                return json(m("code", 1, "msg", "ok", "data", m("game_id", or(f.get("game_id"), "1"), "cps_id", or(f.get("cps_id"), "1"))));
            case "login/dologin":
            case "login/dologin_yzm": {
                boolean byCode = path.endsWith("_yzm");
                Account u = byCode ? byPhone(f.get("z")) : a;
                boolean ok = u != null && (byCode ? f.get("b").equals(CODES.get(u.phone)) : f.get("b").equals(u.password));
                if (!ok) {
                    return json(m("z", 0, "x", u == null ? "Account does not exist" : "Wrong password"));
                }
                String time = String.valueOf(System.currentTimeMillis() / 1000);
                return json(m("z", 1, "x", "Login successful", "b", u.username, "e", time,
                        "d", md5(u.username + time), "sid", or(f.get("sid"), "1"), "rz", u.idCard.isEmpty() ? "0" : "1"));
            }
            case "Sdkhome/yzm": {
                String phone = or(f.get("sj"), "");
                if (!phone.matches("1\\d{10}")) {
                    return json(m("code", 0, "msg", "Please enter a valid phone number"));
                }
                CODES.put(phone, String.format("%06d", Math.floorMod(phone.hashCode() * 31 + CODES.size(), 1000000)));
                return json(m("code", 1, "msg", "Verification code sent"));
            }
            case "Sdkhome/forgetpassword":
            case "user/changePassword": {
                Account u = path.startsWith("user") ? a : byPhone(f.get("phone"));
                if (u == null || u.phone.isEmpty() || !u.phone.equals(f.get("phone"))) {
                    return json(m("code", 0, "msg", "Phone number is not bound to this account"));
                }
                if (!or(f.get("yzm"), "").equals(CODES.get(u.phone))) {
                    return json(m("code", 0, "msg", "Wrong verification code"));
                }
                u.password = f.get("password");
                CODES.remove(u.phone);
                return json(m("code", 1, "msg", "Password changed"));
            }
            case "index/adddllog":
                return json(m("code", a != null ? 1 : 0, "msg", a != null ? "ok" : "Not logged in"));
            case "user/setRole":
                ROLES.add(new LinkedHashMap<>(f));
                return json(m("code", 1, "msg", "ok"));
            case "user/fcm":
            case "index/qudao":
                return result(a != null ? 1 : 0, a == null ? "Not logged in" : a.idCard.isEmpty() ? "Not verified" : "Verified");
            case "home/index":
                return home(a);
            case "home/gl": {
                int type = intOf(f.get("leixing"), 0);
                List<Map<String, Object>> all = new ArrayList<>();
                for (int i = 1; i <= 12; i++) {
                    if (type == 0 || type == 6) {
                        all.add(m("id", i, "tag", i % 3 == 0 ? "News" : "Guide", "post_title", "Guide " + i, "pic", "", "leixing", 6));
                    }
                }
                return json(paged(all, intOf(f.get("page"), 1)));
            }
            case "home/libao": {
                List<Map<String, Object>> all = new ArrayList<>();
                for (int i = 1; i <= 12; i++) {
                    all.add(gift(i, a));
                }
                return json(paged(all, intOf(f.get("page"), 1)));
            }
            case "home/getlibao": {
                int id = intOf(f.get("lid"), 0);
                if (a == null || id < 1 || id > 12) {
                    return json(m("valueA", 0, "valueB", a == null ? "Not logged in" : "No such gift"));
                }
                if (a.gifts.containsKey(id)) {
                    return json(m("valueA", 0, "valueB", "Already claimed", "valueC", a.gifts.get(id)));
                }
                String code = "GIFT" + id + "-" + md5(a.username + id).substring(0, 8).toUpperCase();
                a.gifts.put(id, code);
                return json(m("valueA", 1, "valueB", "Claimed", "valueC", code));
            }
            case "home/youhuiquan": {
                List<Map<String, Object>> list = new ArrayList<>();
                for (int i = 1; i <= 4; i++) {
                    list.add(coupon(i, a == null || !a.coupons.contains(i)));
                }
                return json(m("code", 1, "msg", "ok", "couponData", m("data", list)));
            }
            case "home/useyouhuiquan":
            case "home/getyouhuiquan": {
                int id = intOf(f.containsKey("cid") ? f.get("cid") : f.get("qid"), 0);
                if (a == null || id < 1 || id > 4) {
                    return json(m("code", 0, "msg", a == null ? "Not logged in" : "No such coupon"));
                }
                if (!a.coupons.add(id)) {
                    return json(m("code", 0, "msg", "Already claimed"));
                }
                return json(m("code", 1, "msg", "Coupon claimed"));
            }
            case "home/myyouhuiquan": {
                List<Map<String, Object>> list = new ArrayList<>();
                if (a != null) {
                    for (int id : new java.util.TreeSet<>(a.coupons)) {
                        list.add(coupon(id, true));
                    }
                }
                return json(paged(list, 1));
            }
            case "home/message": {
                int page = intOf(f.get("page"), 1);
                List<Map<String, Object>> all = new ArrayList<>();
                for (int i = 13; i >= 1; i--) {
                    all.add(m("id", i, "title", "Notice " + i, "content", "System message number " + i,
                            "addtime", "2024-02-" + (i < 10 ? "0" + i : i) + " 09:00", "status", i <= 3 ? "1" : "0"));
                }
                Map<String, Object> pg = paged(all, page);
                if (((List<?>) pg.get("lists")).isEmpty()) {
                    return json(m("status", 0, "message", "No more messages", "lists", new ArrayList<>()));
                }
                pg.put("status", 1);
                pg.put("message", "ok");
                return json(pg);
            }
            case "home/qd": {
                boolean opened = intOf(f.get("time"), 0) == -1;
                List<Map<String, Object>> all = new ArrayList<>();
                LocalDate today = LocalDate.now();
                for (int i = 1; i <= 12; i++) {
                    LocalDate day = opened ? today.minusDays(i - 1) : today.plusDays(i);
                    all.add(m("day", day.toString().substring(5), "hour", (8 + i % 12) + ":00",
                            "servername", "S" + (opened ? 13 - i : 12 + i)));
                }
                return json(paged(all, intOf(f.get("d"), 1)));
            }
            case "home/jy": {
                List<Map<String, Object>> all = new ArrayList<>();
                for (int i = 1; i <= 12; i++) {
                    all.add(m("id", i, "time", "2024-03-" + (i < 10 ? "0" + i : i), "prices", "¥" + (i * 30), "title", "Account lot " + i,
                            "server", "S" + i, "gamename", "Qicheng", "devicetype", i % 2, "pic1", "http://sdk-web.example/trade" + i + ".png"));
                }
                return json(paged(all, intOf(f.get("page"), 1)));
            }
            case "login/xiaohao":
            case "login/addxiaohao": {
                if (a == null) {
                    return json(m("code", 0, "msg", "Not logged in", "data", new ArrayList<>()));
                }
                if (path.endsWith("addxiaohao")) {
                    a.subs.add(m("username", a.username + "_" + (a.subs.size() + 1), "nickname", or(f.get("x"), ""),
                            "login_time", ""));
                }
                return json(m("code", 1, "msg", "ok", "data", a.subs));
            }
            case "login/editSubAccount": {
                for (Map<String, Object> s : a == null ? new ArrayList<Map<String, Object>>() : a.subs) {
                    if (s.get("username").equals(f.get("subAccount"))) {
                        s.put("nickname", f.get("nickname"));
                        return json(m("code", 1, "msg", "Nickname changed"));
                    }
                }
                return json(m("code", 0, "msg", "No such sub-account"));
            }
            case "Login/idcheck": {
                Account u = ACCOUNTS.get(ACCOUNTS.containsKey(f.get("id")) ? f.get("id") : lastLoginUser());
                if (or(f.get("i"), "").trim().isEmpty() || !or(f.get("r"), "").matches("\\d{17}[\\dXx]")) {
                    return result(0, "Please enter a valid name and ID number");
                }
                if (u != null) {
                    u.realName = f.get("i");
                    u.idCard = f.get("r");
                }
                return result(1, "Verified");
            }
            case "user/zhuxiao": {  // BaseResult (password form) and Result (reason) read the same answer
                String msg = a == null ? "Not logged in" : f.containsKey("password") && !f.get("password").equals(a.password)
                        ? "Wrong password" : "Cancellation request received";
                int ok = msg.startsWith("Cancellation") ? 1 : 0;
                if (ok == 1) {
                    a.cancelRequest = or(f.get("reason"), "password confirmed");
                }
                return json(m("code", ok, "msg", msg, "status", ok, "message", msg));
            }
            case "payment/recharge": {
                String id = "R" + nextId++;
                ORDERS.put(id, new Order(id, lastLoginUser(), or(f.get("param2"), "0"), f.get("param1"), "", true));
                return json(m("code", 1, "msg", payUrl(id, f.get("param1"))));
            }
            case "Pay/payway": {
                String money = or(f.get("money"), "0");
                List<Map<String, Object>> list = new ArrayList<>();
                list.add(payway("ptb", "Platform coins", money, a == null ? "0" : String.valueOf(a.coins)));
                list.add(payway("zfb", "Alipay", money, ""));
                list.add(payway("wx", "WeChat Pay", money, ""));
                return json(m("code", 1, "msg", "Amount due: ¥" + money, "data", list));
            }
            case "Pay/youhuiquan": {
                double money = dbl(f.get("money"));
                List<Map<String, Object>> list = new ArrayList<>();
                if (a != null) {
                    for (int id : new java.util.TreeSet<>(a.coupons)) {
                        Map<String, Object> c = coupon(id, true);
                        c.put("av", dbl(String.valueOf(c.get("pay_money"))) <= money ? 1 : 0);
                        list.add(c);
                    }
                }
                return json(m("code", 1, "msg", "ok", "data", list));
            }
            case "Pay/jisuan": {
                int cid = intOf(f.get("djqid"), 0);
                double money = dbl(f.get("money"));
                if (a == null || (cid != 0 && !a.coupons.contains(cid))) {
                    return json(m("code", 0, "msg", "Coupon not available"));
                }
                double off = cid == 0 ? 0 : dbl(String.valueOf(coupon(cid, true).get("coupon_money")));
                String amount = fmt(Math.max(0, money * ("ptb".equals(f.get("zftype")) ? 0.9 : 1) - off));
                return json(m("code", 1, "msg", "ok", "data", m("amount", amount, "amount_str", "¥" + amount)));
            }
            case "Unipay/pay": {
                String id = f.get("xx");
                String type = or(f.get("z"), "");
                String amount = or(f.get("b"), or(f.get("p"), "0"));
                Account u = ACCOUNTS.get(or(f.get("f"), ""));
                ORDERS.put(id, new Order(id, or(f.get("f"), ""), amount, type, or(f.get("y"), ""), false));
                if ("ptb".equals(type)) {
                    int cost = (int) Math.round(dbl(amount) * 10);
                    if (u == null || u.coins < cost) {
                        return json(m("code", 0, "msg", "Not enough platform coins"));
                    }
                    u.coins -= cost;
                    PAID.add(id);
                    return json(m("code", 1, "msg", "Paid with platform coins"));
                }
                return json(m("code", 1, "msg", "ok", "data", payUrl(id, type)));
            }
            case "game/order":
                return PAID.contains(f.get("oid")) ? json(m("code", 1, "msg", "Payment successful"))
                        : json(m("code", 0, "msg", "Order not paid"));
            case "home/abc":
                return json(m("valueA", 1, "valueB", "Activity " + or(f.get("id"), ""), "valueC", ""));
            case "home/gonggao":
                return json(m("code", 1, "msg", "ok", "data", m("title", "Notice", "content", "Welcome to the game")));
            default:
                return text(404, "unknown SDK path: " + path);
        }
    }

    /** payment/recharge (and Login/idcheck's partner id) name no account: take the one that last logged in. */
    static String lastLoginUser() {
        for (int i = RECEIVED.size() - 1; i >= 0; i--) {
            Received r = RECEIVED.get(i);
            if (r.url.endsWith("login/dologin") || r.url.endsWith("login/dologin_yzm")) {
                return or(form(r.body).get("z"), "");
            }
        }
        return "";
    }

    static Object[] home(Account a) {
        if (a == null) {
            return json(m("a", "0", "b", "Not logged in"));
        }
        return json(m("a", "1", "b", "ok", "c", m(
                "ginfo", m("gid", 1, "gamename", "Qicheng", "qun", "10001", "fanli", "10%"),
                "post", m("t_title", "Welcome", "t_desc", "Server S12 opens today", "url", "http://sdk-web.example/announcement.html"),
                "uinfo", m("avatar", "http://sdk-web.example/logo.png", "nicename", a.username, "money", String.valueOf(a.coins),
                        "mobile", a.phone, "id_card", a.idCard),
                "tinfo", m("t_title", "Welfare", "t_desc", "Daily rewards", "t_button", "Open"))));
    }

    static Map<String, Object> gift(int i, Account a) {
        boolean got = a != null && a.gifts.containsKey(i);
        int claimed = 40 + i * 5 + (got ? 1 : 0);
        return m("id", i, "name", "Gift pack " + i, "excerpt", "Gold x" + (i * 100) + ", stamina x" + i,
                "getstatus", got ? 1 : 0, "code", got ? a.gifts.get(i) : "", "part_num", String.valueOf(claimed),
                "percentage", String.valueOf(100 - claimed * 100 / 200));
    }

    static Map<String, Object> coupon(int i, boolean available) {
        int[] off = {5, 10, 20, 50};
        int[] min = {30, 60, 98, 328};
        return m("id", i, "cid", i, "coupon_money", String.valueOf(off[i - 1]), "pay_money", String.valueOf(min[i - 1]),
                "name", "¥" + off[i - 1] + " off", "gamename", "Qicheng", "time", "2099-12-31", "av", available ? 1 : 0);
    }

    /** Platform coins pay 10% less than the price; the other methods pay the price. */
    static Map<String, Object> payway(String type, String name, String money, String yue) {
        String amount = fmt(dbl(money) * ("ptb".equals(type) ? 0.9 : 1));
        return m("paytype", type, "name", name, "icon", "http://sdk-web.example/" + type + ".png", "yue", yue,
                "amount", amount, "amount_str", "¥" + amount, "money_str", "¥" + money,
                "discount", "ptb".equals(type) ? "10% off" : "No discount");
    }

    static String payUrl(String order, String type) {
        return "http://sdk-web.example/pay.html?order=" + order + "&type=" + type;
    }

    static Map<String, Object> paged(List<Map<String, Object>> all, int page) {
        int total = (all.size() + PAGE_SIZE - 1) / PAGE_SIZE;
        int from = Math.min(all.size(), Math.max(0, (page - 1) * PAGE_SIZE));
        return m("code", 1, "msg", "ok", "lists", new ArrayList<>(all.subList(from, Math.min(all.size(), from + PAGE_SIZE))),
                "now_page", page, "total_page", total);
    }

    static Object[] result(int status, String message) {
        return json(m("status", status, "message", message));
    }

    static Account byPhone(String phone) {
        for (Account a : ACCOUNTS.values()) {
            if (!a.phone.isEmpty() && a.phone.equals(phone)) {
                return a;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- CH SDK and game servers

    static Object[] ch(int port, String path, String body) {
        if (port == 8300 && path.equals("/register/common/mobile")) {
            Map<String, String> f = form(body);
            for (Map<String, Object> u : CH_USERS) {
                if (u.get("iphone").equals(f.get("mob"))) {
                    return json(m("code", 6, "msg", "6请求数据错误"));
                }
            }
            int uid = 100000 + CH_USERS.size() + 1;
            CH_USERS.add(m("uid", uid, "iphone", or(f.get("mob"), ""), "password", or(f.get("password"), ""),
                    "sex", or(f.get("sex"), "1"), "username", or(f.get("nick"), ""), "thirdparty_uid", or(f.get("platformUID"), "")));
            return json(m("code", 200, "msg", "ok", "data", m("uid", uid)));
        }
        if (port != 80) {
            return text(404, "nothing on port " + port + " at " + path);
        }
        if (path.equals("/api/user/reg")) {
            JsonObject j = JsonParser.parseString(body).getAsJsonObject();
            Map<String, Object> u = chUser(Integer.parseInt(str(j, "uid")));
            if (u == null) {
                return new Object[]{404, "application/json", bytes(GSON.toJson(m("code", 404, "msg", "uid not registered")))};
            }
            u.put("username", str(j, "name"));
            u.put("iphone", str(j, "iphone"));
            u.put("password", str(j, "password"));
            u.put("sex", str(j, "sex"));
            u.put("channel_id", str(j, "channel_id"));
            if (j.has("thirdparty_uid")) {
                u.put("thirdparty_uid", str(j, "thirdparty_uid"));
            }
            return json(m("code", 200, "msg", "ok", "data", m("uid", u.get("uid"))));
        }
        if (path.startsWith("/api/user/get/")) {
            String[] parts = path.substring("/api/user/get/".length()).split("/");
            for (Map<String, Object> u : CH_USERS) {
                boolean match = parts.length == 1 ? parts[0].equals(u.get("thirdparty_uid"))
                        : (parts[0].equals(u.get("iphone")) || parts[0].equals(u.get("username"))) && parts[1].equals(u.get("password"));
                if (match) {
                    Map<String, Object> d = new LinkedHashMap<>(u);
                    d.remove("password");
                    return json(m("code", 200, "msg", "ok", "data", d));
                }
            }
            return json(m("code", 404, "msg", "user not found", "data", null));
        }
        if (path.startsWith("/api/payment/check/")) {
            String id = path.substring("/api/payment/check/".length());
            return text(200, isPaid(id) ? "3" : PURCHASES.containsKey(id) ? "1" : "0");
        }
        if (path.equals("/api/rechargeurl/get")) {
            JsonObject j = JsonParser.parseString(body).getAsJsonObject();
            String tid = j.has("transactionId") ? str(j, "transactionId") : "";
            return json(m("code", 200, "msg", "ok", "data", m("url", payUrl(tid, "ch"))));
        }
        return text(404, "unknown path: " + path);
    }

    static Object[] monthlyBuy(Map<String, String> f) {
        String tid = or(f.get("transactionId"), "");
        PURCHASES.put(tid, or(f.get("uid"), ""));
        return json(m("code", 200, "msg", "ok", "data", m("transactionId", tid, "state", "unpaid")));
    }

    static boolean isPaid(String id) {
        if (PAID.contains(id)) {
            return true;
        }
        for (Order o : ORDERS.values()) {
            if (id.equals(o.attach) && PAID.contains(o.id)) {
                return true;
            }
        }
        return false;
    }

    static Map<String, Object> chUser(int uid) {
        for (Map<String, Object> u : CH_USERS) {
            if (u.get("uid").equals(uid)) {
                return u;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- small helpers

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            map.put((String) kv[i], kv[i + 1]);
        }
        return map;
    }

    static Object[] json(Object o) {
        return new Object[]{200, "application/json; charset=utf-8", bytes(GSON.toJson(o))};
    }

    static Object[] text(int status, String s) {
        return new Object[]{status, "text/plain; charset=utf-8", bytes(s)};
    }

    static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    static Map<String, String> form(String body) {
        Map<String, String> f = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            f.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return f;
    }

    static String str(JsonObject j, String key) {
        return j.has(key) && !j.get(key).isJsonNull() ? j.get(key).getAsString() : "";
    }

    static String or(String s, String dflt) {
        return s == null ? dflt : s;
    }

    static int intOf(String s, int dflt) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return dflt;
        }
    }

    static double dbl(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    static String fmt(double d) {
        return d == Math.rint(d) ? String.valueOf((long) d) : String.format("%.2f", d);
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes(s))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
