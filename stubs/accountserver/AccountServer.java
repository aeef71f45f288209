/*
 * Stands in for the app's account server (not served here): WeChat login by auth code, member
 * settings for a token, VIP plans, WeChat pay orders (signed with a key of its own) and their state,
 * recharge records and account deletion. A small HTTP server on this machine, answering the form
 * posts of NetWorKManager.
 * No order is ever paid by itself: only markPaid (a test's own call) pays one.
 * Try: java -cp <classes>:<gson jar> accountserver.AccountServer [port [WeChat app id]] (port 8765
 * by default, the port of the app's account_server_url setting).
 */
package accountserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AccountServer {
    private static final long DAY = 24L * 60 * 60 * 1000;

    static final class Plan {
        final int id;
        final String name;
        final int price;
        final int days;

        Plan(int id, String name, int price, int days) {
            this.id = id;
            this.name = name;
            this.price = price;
            this.days = days;
        }
    }

    static final class User {
        final int id;
        final String openCode;
        long expiration;
        final List<JsonObject> records = new ArrayList<>();

        User(int id, String openCode) {
            this.id = id;
            this.openCode = openCode;
        }
    }

    static final class Order {
        final String outTradeNo;
        final User user;
        final Plan plan;
        boolean paid;

        Order(String outTradeNo, User user, Plan plan) {
            this.outTradeNo = outTradeNo;
            this.user = user;
            this.plan = plan;
        }
    }

    private final Plan[] plans = {
            new Plan(1, "1 month", 1990, 30),
            new Plan(2, "1 year", 9900, 365),
            new Plan(3, "Lifetime", 19900, 36500)};
    private final Map<String, User> usersByToken = new HashMap<>();
    private final Map<String, User> usersByCode = new HashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final String appId;
    private final String signKey = hex(randomBytes(16));
    private HttpServer server;

    public AccountServer(String appId) {
        this.appId = appId;
    }

    public AccountServer() {
        this("wx_app_id");
    }

    /**
     * Listens on 127.0.0.1 at port (0 picks a free one) and returns the port.
     */
    public synchronized int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /**
     * The payment of an order arrived: the order reads paid, its plan's days are added to the
     * user's membership and a recharge record is written. False for an unknown order.
     */
    public synchronized boolean markPaid(String outTradeNo) {
        Order order = orders.get(outTradeNo);
        if (order == null) {
            return false;
        }
        if (!order.paid) {
            order.paid = true;
            long now = System.currentTimeMillis();
            User user = order.user;
            user.expiration = Math.max(now, user.expiration) + order.plan.days * DAY;
            JsonObject record = new JsonObject();
            record.addProperty("memberTypeName", order.plan.name);
            record.addProperty("memberPrice", order.plan.price);
            record.addProperty("expirationTime", user.expiration);
            record.addProperty("payTime", now);
            user.records.add(record);
        }
        return true;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            JsonObject answer;
            synchronized (this) {
                answer = answer(path, form);
            }
            int status = answer.has("errorCode") ? answer.get("errorCode").getAsInt() : 200;
            send(exchange, status, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private JsonObject answer(String path, Map<String, String> form) {
        switch (path) {
            case "/wx/login": {
                String code = form.get("code");
                if (code == null || code.isEmpty()) {
                    return error(400, "no code");
                }
                // One WeChat user per auth code: a known code logs the same user in again.
                User user = usersByCode.get(code);
                if (user == null) {
                    user = new User(usersByCode.size() + 1, code);
                    usersByCode.put(code, user);
                }
                String token = hex(randomBytes(16));
                usersByToken.put(token, user);
                JsonObject data = new JsonObject();
                data.addProperty("token", token);
                return ok("data", data);
            }
            case "/vip/list": {
                JsonArray list = new JsonArray();
                for (Plan plan : plans) {
                    JsonObject item = new JsonObject();
                    item.addProperty("id", plan.id);
                    item.addProperty("typeName", plan.name);
                    item.addProperty("price", plan.price);
                    list.add(item);
                }
                return ok("datas", list);
            }
            default:
                break;
        }
        String token = form.get("token");
        if (token == null || token.isEmpty()) {
            return error(400, "no token");
        }
        User user = usersByToken.get(token);
        if (user == null) {
            return error(403, "unknown token");
        }
        switch (path) {
            case "/settings": {
                JsonObject data = new JsonObject();
                data.addProperty("nickname", "WeChat user " + user.id);
                long left = user.expiration - System.currentTimeMillis();
                data.addProperty("surplusDays", left > 0 ? (int) ((left + DAY - 1) / DAY) : 0);
                return ok("data", data);
            }
            case "/order/create": {
                Plan plan = null;
                for (Plan p : plans) {
                    if (String.valueOf(p.id).equals(form.get("memberTypeId"))) {
                        plan = p;
                    }
                }
                if (plan == null) {
                    return error(404, "unknown plan");
                }
                String outTradeNo = "T" + System.currentTimeMillis() + (orders.size() + 1);
                orders.put(outTradeNo, new Order(outTradeNo, user, plan));
                JsonObject data = new JsonObject();
                data.addProperty("appid", appId);
                data.addProperty("partnerid", "1900000109");
                data.addProperty("prepayid", "wx" + hex(randomBytes(12)));
                data.addProperty("package", "Sign=WXPay");
                data.addProperty("noncestr", hex(randomBytes(8)));
                data.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
                data.addProperty("sign", sign(data));
                data.addProperty("outTradeNo", outTradeNo);
                return ok("data", data);
            }
            case "/order/state": {
                Order order = orders.get(form.get("outTradeNo"));
                if (order == null || order.user != user) {
                    return error(404, "unknown order");
                }
                JsonObject data = new JsonObject();
                data.addProperty("payState", order.paid ? 1 : 0);
                return ok("data", data);
            }
            case "/recharge/records": {
                JsonArray list = new JsonArray();
                user.records.forEach(list::add);
                return ok("datas", list);
            }
            case "/account/delete": {
                usersByToken.values().removeIf(u -> u == user);
                usersByCode.remove(user.openCode);
                return ok(null, null);
            }
            default:
                return error(404, "unknown path " + path);
        }
    }

    private static JsonObject ok(String key, com.google.gson.JsonElement value) {
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        if (key != null) {
            answer.add(key, value);
        }
        return answer;
    }

    private static JsonObject error(int code, String msg) {
        JsonObject answer = new JsonObject();
        answer.addProperty("success", false);
        answer.addProperty("errorCode", code);
        answer.addProperty("msg", msg);
        return answer;
    }

    /**
     * The pay request's fields sorted by name, joined as key=value&..., with the server's key, hashed.
     */
    private String sign(JsonObject data) {
        StringBuilder text = new StringBuilder();
        data.keySet().stream().sorted().forEach(k -> text.append(k).append('=').append(data.get(k).getAsString()).append('&'));
        text.append("key=").append(signKey);
        try {
            return hex(MessageDigest.getInstance("SHA-256").digest(text.toString().getBytes(StandardCharsets.UTF_8))).toUpperCase();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> parseForm(String body) {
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

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private byte[] randomBytes(int n) {
        byte[] bytes = new byte[n];
        random.nextBytes(bytes);
        return bytes;
    }

    private static String hex(byte[] bytes) {
        StringBuilder text = new StringBuilder();
        for (byte b : bytes) {
            text.append(String.format("%02x", b));
        }
        return text.toString();
    }

    public static void main(String[] args) throws IOException {
        AccountServer server = args.length > 1 ? new AccountServer(args[1]) : new AccountServer();
        int port = server.start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("Account server stand-in listening on http://127.0.0.1:" + port + "/");
    }
}
