// Stands in for the app's backend at manifest meta-data BASE_URL (app.ocr.api.AppService): app info,
// SMS-code and WeChat-code sign-in, user info, package list, orders. Buying makes an UNPAID order and
// nothing here pays it; a user owns a package only through an order whose status is 1.
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class BackendServer {
    static final String DATA_DIR = "stubs/data/";
    static final String PAY_APPID = "wx0000000000000000";
    static final String PAY_PARTNER_ID = "1900000000";
    static final String PAY_KEY = "stub-merchant-key";

    public static class User {
        public int id;
        public String mobile;
        public String openid;
        public String nickname;
        public String token;
    }

    public static class Order {
        public String orderNo;
        public int userId;
        public int packageId;
        public String title;
        public float price;
        /** 0 unpaid, 1 paid. */
        public int status;
        /** Seconds; -1 = lifetime. Computed from the package when the order is made. */
        public long expiresTime;
        public long createTime;
        public long updateTime;
    }

    private static BackendServer running;

    public final List<User> users = new CopyOnWriteArrayList<>();
    public final List<Order> orders = new CopyOnWriteArrayList<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private HttpServer server;

    public static synchronized BackendServer start(int port) throws IOException {
        if (running != null && running.server.getAddress().getPort() == port) {
            return running;
        }
        BackendServer backend = new BackendServer();
        backend.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        backend.server.createContext("/", backend::handle);
        backend.server.start();
        running = backend;
        return backend;
    }

    public synchronized void stop() {
        server.stop(0);
        synchronized (BackendServer.class) {
            if (running == this) {
                running = null;
            }
        }
    }

    /** The last SMS code sent to this mobile and not used yet, or null. */
    public synchronized String smsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    public User userByToken(String token) {
        for (User user : users) {
            if (user.token.equals(token)) {
                return user;
            }
        }
        return null;
    }

    public List<Order> ordersOf(String token) {
        User user = userByToken(token);
        List<Order> list = new ArrayList<>();
        for (Order order : orders) {
            if (user != null && order.userId == user.id) {
                list.add(order);
            }
        }
        return list;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String token = exchange.getRequestHeaders().getFirst("token");
        Object answer;
        if (path.startsWith("/uploads/") && path.endsWith("/app.json")) {
            answer = readJson("app.json");
        } else if (path.equals("/api/sms/send")) {
            answer = sendSms(form.get("mobile"));
        } else if (path.equals("/api/user/mobilelogin")) {
            answer = mobileLogin(form.get("mobile"), form.get("captcha"));
        } else if (path.equals("/addons/third/api/login")) {
            answer = thirdLogin(form.get("code"));
        } else if (path.equals("/api/user/info")) {
            answer = userInfo(token);
        } else if (path.equals("/api/package/list")) {
            answer = result(1, "", readJson("packages.json"));
        } else if (path.equals("/api/user/package")) {
            answer = buy(token, form.get("package_id"));
        } else if (path.equals("/api/order/list")) {
            answer = orderList(token);
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] body = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * No SMS is sent: the four-digit code (0000 to 9999, so a draw of 42 gives 0042) is only
     * stored for that mobile and printed, and smsCode lets a test read it back.
     */
    private synchronized Object sendSms(String mobile) {
        String code = String.format("%04d", random.nextInt(10000));
        smsCodes.put(mobile, code);
        System.out.println("BackendServer: SMS code for " + mobile + " is " + code);
        return result(1, "发送成功", null);
    }

    private synchronized Object mobileLogin(String mobile, String captcha) {
        if (captcha == null || !captcha.equals(smsCodes.get(mobile))) {
            return result(0, "验证码不正确", null);
        }
        smsCodes.remove(mobile);
        User user = null;
        for (User u : users) {
            if (mobile.equals(u.mobile)) {
                user = u;
            }
        }
        if (user == null) {
            user = newUser(mobile.substring(0, 3) + "****" + mobile.substring(mobile.length() - 4));
            user.mobile = mobile;
        }
        return loginResult(user);
    }

    private synchronized Object thirdLogin(String code) {
        if (code == null || code.isEmpty()) {
            return result(0, "登录失败", null);
        }
        // The openid comes from the login code alone, where WeChat's own service maps a code to
        // the same openid for the same person each time; WeChatStandIn hands out a random code on
        // each login, so every WeChat sign-in here makes a new user.
        String openid = "o" + hex("SHA-256", code).substring(0, 27);
        User user = null;
        for (User u : users) {
            if (openid.equals(u.openid)) {
                user = u;
            }
        }
        if (user == null) {
            user = newUser("微信用户");
            user.openid = openid;
        }
        return loginResult(user);
    }

    private User newUser(String nickname) {
        User user = new User();
        user.id = users.size() + 1;
        user.token = UUID.randomUUID().toString();
        user.nickname = nickname;
        users.add(user);
        return user;
    }

    private Object loginResult(User user) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("user", userJson(user));
        return result(1, "登录成功", data);
    }

    private Object userInfo(String token) {
        User user = token == null ? null : userByToken(token);
        if (user == null) {
            return result(0, "请登录", null);
        }
        List<Object> packages = new ArrayList<>();
        for (Order order : ordersOf(token)) {
            if (order.status == 1) {
                Map<String, Object> pkg = new LinkedHashMap<>();
                pkg.put("id", order.packageId);
                pkg.put("expires_time", order.expiresTime);
                pkg.put("order_no", order.orderNo);
                pkg.put("package_price", order.price);
                pkg.put("package_title", order.title);
                packages.add(pkg);
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("user", userJson(user));
        data.put("packages", packages);
        return result(1, "", data);
    }

    private synchronized Object buy(String token, String packageId) throws IOException {
        User user = token == null ? null : userByToken(token);
        if (user == null) {
            return result(0, "请登录", null);
        }
        JsonElement pkg = null;
        for (JsonElement p : (JsonArray) readJson("packages.json")) {
            if (p.getAsJsonObject().get("id").getAsString().equals(packageId)) {
                pkg = p;
            }
        }
        if (pkg == null) {
            return result(0, "套餐不存在", null);
        }
        Calendar now = Calendar.getInstance();
        int months = pkg.getAsJsonObject().get("expires_date").getAsInt();
        Order order = new Order();
        order.orderNo = String.format("%tY%<tm%<td%<tH%<tM%<tS%04d", now, orders.size() + 1);
        order.createTime = now.getTimeInMillis() / 1000;
        order.updateTime = order.createTime;
        now.add(Calendar.MONTH, months);
        order.expiresTime = months == -1 ? -1 : now.getTimeInMillis() / 1000;
        order.userId = user.id;
        order.packageId = pkg.getAsJsonObject().get("id").getAsInt();
        order.title = pkg.getAsJsonObject().get("title").getAsString();
        order.price = pkg.getAsJsonObject().get("price").getAsFloat();
        orders.add(order);

        // WeChat's app-pay fields, signed with an MD5 over the sorted fields and the merchant key
        Map<String, Object> content = new LinkedHashMap<>();
        content.put("appid", PAY_APPID);
        content.put("noncestr", new BigInteger(128, random).toString(16));
        content.put("package", "Sign=WXPay");
        content.put("partnerid", PAY_PARTNER_ID);
        // The prepay id is built from the order number and the whole field set is signed here,
        // instead of coming from WeChat Pay's order service; no payment notice ever sets the
        // order's status to 1.
        content.put("prepayid", "wx" + order.orderNo);
        content.put("timestamp", String.valueOf(order.createTime));
        StringBuilder signed = new StringBuilder();
        for (Map.Entry<String, Object> e : content.entrySet()) {
            signed.append(e.getKey()).append('=').append(e.getValue()).append('&');
        }
        content.put("sign", hex("MD5", signed + "key=" + PAY_KEY).toUpperCase());
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("order_no", order.orderNo);
        data.put("content", content);
        return result(1, "", data);
    }

    private Object orderList(String token) {
        if (token == null || userByToken(token) == null) {
            return result(0, "请登录", null);
        }
        List<Object> list = new ArrayList<>();
        for (Order order : ordersOf(token)) {
            Map<String, Object> o = new LinkedHashMap<>();
            o.put("orderid", order.orderNo);
            o.put("status", order.status);
            o.put("amount", Math.round(order.price * 100));
            o.put("package_price", order.price);
            o.put("title", order.title);
            o.put("type", "wechat");
            o.put("expires_time", order.expiresTime);
            o.put("updatetime", order.updateTime);
            o.put("createtime", order.createTime);
            list.add(0, o);
        }
        return result(1, "", list);
    }

    private static Map<String, Object> userJson(User user) {
        Map<String, Object> u = new LinkedHashMap<>();
        u.put("user_id", user.id);
        u.put("username", user.mobile != null ? user.mobile : "wx" + user.id);
        u.put("nickname", user.nickname);
        u.put("mobile", user.mobile != null ? user.mobile : "");
        u.put("avatar", "");
        u.put("score", 0);
        u.put("token", user.token);
        u.put("openid", user.openid != null ? user.openid : "");
        u.put("unionid", "");
        u.put("sex", 0);
        return u;
    }

    private static Map<String, Object> result(int code, String msg, Object data) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("code", code);
        r.put("msg", msg);
        r.put("data", data);
        return r;
    }

    static JsonElement readJson(String name) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(Paths.get(DATA_DIR + name)), StandardCharsets.UTF_8));
    }

    static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    static String hex(String algorithm, String text) {
        try {
            byte[] digest = MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%0" + digest.length * 2 + "x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
