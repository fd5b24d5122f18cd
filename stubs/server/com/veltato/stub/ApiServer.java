// Stand-in for the app's backend API, written for this project (the real server can't be had).
// JDK com.sun.net.httpserver + Gson; seeded from stubs/server/data.json, every reply computed from that data.
package com.veltato.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.DateTimeException;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.UTF_8;

/*
 * Amounts are kept in fen and converted per endpoint, as its callers read them:
 * | endpoint                                | field                                        | unit                         |
 * | v1.1 order/history                      | list[].payFee, refundFee / payTime           | fen / epoch ms               |
 * | v1.8 order/info                         | totalFee, payFee, refundFee / payTime        | fen / epoch ms               |
 * | v1.1 order/refund                       | [].refundFee / refundTime                    | yuan / "yyyy-MM-dd HH:mm:ss" |
 * | v1 order/first                          | data                                         | epoch ms                     |
 * | v1.1 order/detailList                   | list[].list[].payFee, refundFee / createdDate| yuan / "yyyy-MM-dd HH:mm:ss.0" |
 * | v1.8 order/statistics, income/list,     | payFee, refundFee, realFee, discountableFee  | yuan                         |
 * |      income/statistics; v1.7 income/sum | (income/sum: realFee, payFee, refundFee)     |                              |
 * | v1.8 income/sum (today)                 | realFee, payFee, refundFee                   | fen, whole numbers           |
 * | v1 device/getList                       | fee (last payment) / time                    | yuan / epoch ms              |
 * | v1.7 message/list                       | pushTime                                     | epoch ms as text             |
 * | v1.6 version                            | appSize                                      | MB                           |
 * | v1 device/pushAmount, order/pay, order/qrcode | amount (request)                       | fen                          |
 * Sums take paid and refunded orders (status 1, 3) of one currency (parameter currency, default CNY);
 * realFee = payFee - refundFee, refundCount = orders with refunds, realCount = payCount - refundCount,
 * discountableFee = totalFee - payFee. Dates are "yyyy-MM-dd HH:mm:ss"; other forms are reported on stderr
 * (unpadded fields and a bare date are read as such, anything else gets code 1002).
 */
public class ApiServer {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final Pattern DATE = Pattern.compile("(\\d{4})-(\\d{1,2})-(\\d{1,2})(?: (\\d{1,2}):(\\d{1,2}):(\\d{1,2}))?");

    static class Customer { int id, parent; String name, treeId; }
    static class User { int id, customerId; String username, password, userType; }
    static class Device { String serial; int customerId, modelType; boolean connected; }
    static class Refund { String no, transactionId; long fee, time; }
    static class Order {
        long id, time, totalFee, payFee;
        int customerId, payType, status; // 0 pending (qrcode), 1 paid, 2 failed, 3 refunded
        String serial, orderNo, transactionId, reason, currency = "CNY";
        List<Refund> refunds = new ArrayList<>();
    }
    static class Bad extends RuntimeException { Bad(String what) { super(what); } }

    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final HttpServer http;
    private final List<String> requests = new ArrayList<>();
    private final JsonObject version;
    private final List<String> currencies = new ArrayList<>();
    private final List<Customer> customers = new ArrayList<>();
    private final List<User> users = new ArrayList<>();
    private final List<Device> devices = new ArrayList<>();
    private final List<Order> orders = new ArrayList<>();
    private final List<String[]> notices = new ArrayList<>(); // pushTime, title, content
    private final Map<String, int[]> tokens = new HashMap<>(); // token -> {userId, 200 valid / 302 superseded / 205 expired}
    private final LocalDateTime started = LocalDateTime.now();
    private String lang;

    private ApiServer(int port) throws IOException {
        JsonObject d = JsonParser.parseReader(new InputStreamReader(new FileInputStream("stubs/server/data.json"), UTF_8)).getAsJsonObject();
        version = d.getAsJsonObject("version");
        for (JsonElement e : d.getAsJsonArray("currencies")) currencies.add(e.getAsString());
        for (JsonElement e : d.getAsJsonArray("customers")) {
            JsonArray a = e.getAsJsonArray();
            Customer c = new Customer();
            c.id = a.get(0).getAsInt(); c.name = a.get(1).getAsString(); c.treeId = a.get(2).getAsString(); c.parent = a.get(3).getAsInt();
            customers.add(c);
        }
        for (JsonElement e : d.getAsJsonArray("users")) {
            JsonArray a = e.getAsJsonArray();
            User u = new User();
            u.id = a.get(0).getAsInt(); u.username = a.get(1).getAsString(); u.password = a.get(2).getAsString();
            u.userType = a.get(3).getAsString(); u.customerId = a.get(4).getAsInt();
            users.add(u);
        }
        for (JsonElement e : d.getAsJsonArray("devices")) {
            JsonArray a = e.getAsJsonArray();
            Device v = new Device();
            v.serial = a.get(0).getAsString(); v.customerId = a.get(1).getAsInt(); v.modelType = a.get(2).getAsInt(); v.connected = a.get(3).getAsBoolean();
            devices.add(v);
        }
        // Seed times are read as offsets from the moment the server starts (see at), and refund
        // times are capped at that moment, so each run serves the same orders with fresh dates
        // near now. A real backend serves stored times that do not move when it restarts.
        long now = millis(started);
        for (JsonElement e : d.getAsJsonArray("orders")) {
            JsonArray a = e.getAsJsonArray();
            Order o = newOrder(device(a.get(0).getAsString()), at(a.get(1), a.get(2).getAsString()), a.get(3).getAsInt(), a.get(5).getAsLong(), a.get(6).getAsInt());
            o.totalFee = a.get(4).getAsLong();
            if (a.size() > 8) o.currency = a.get(8).getAsString();
            if (o.status == 2) o.reason = a.get(7).getAsString();
            if (o.status == 3) {
                for (JsonElement r : a.get(7).getAsJsonArray()) {
                    Refund f = new Refund();
                    f.fee = r.getAsJsonArray().get(0).getAsLong();
                    f.time = Math.min(now, o.time + r.getAsJsonArray().get(1).getAsLong() * 60000);
                    f.no = "R" + o.orderNo + (o.refunds.size() + 1);
                    f.transactionId = "50" + format(f.time, "yyyyMMddHHmmss") + o.id + (o.refunds.size() + 1);
                    o.refunds.add(f);
                }
            }
        }
        for (JsonElement e : d.getAsJsonArray("notices")) {
            JsonArray a = e.getAsJsonArray();
            notices.add(new String[]{"" + at(a.get(0), "10:00:00"), a.get(1).getAsString(), a.get(2).getAsString()});
        }
        // Listens on the loopback address only, so only the same machine can reach this stub. The
        // app's real backend is reached over the network.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", x -> handle(x));
        http.start();
    }

    /** port 0 = any free port; reads stubs/server/data.json relative to the working directory. */
    public static ApiServer start(int port) {
        try {
            return new ApiServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] args) {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 0).baseUrl());
    }

    /** The app version this server offers, live: a run may change it. */
    public JsonObject appVersion() {
        return version;
    }

    public String baseUrl() {
        return host() + "/api/";
    }

    public void stop() {
        http.stop(0);
    }

    /** Each request's path+query (+ "|" + form body for POST), in order. */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    public synchronized void expireTokens() {
        for (int[] t : tokens.values()) t[1] = 205;
    }

    private String host() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    private synchronized void handle(HttpExchange x) throws IOException {
        String body = new String(x.getRequestBody().readAllBytes(), UTF_8);
        String path = x.getRequestURI().getRawPath(), query = x.getRequestURI().getRawQuery();
        boolean post = "POST".equals(x.getRequestMethod());
        requests.add(path + (query == null ? "" : "?" + query) + (post ? "|" + body : ""));
        String type = "application/json;charset=UTF-8";
        byte[] out;
        Map<String, String> q = new HashMap<>();
        lang = "zh";
        try {
            params(q, query);
            if (post) params(q, body);
            lang = "en_us".equals(q.get("lang")) ? "en" : "zh";
            if (path.equals("/download/app.apk")) {
                out = Files.readAllBytes(Paths.get(version.get("apk").getAsString()));
                type = "application/vnd.android.package-archive";
            } else if (path.startsWith("/notice/")) {
                String[] n = notices.get(Integer.parseInt(path.substring(8)));
                out = ("<html><head><meta charset=\"utf-8\"><title>" + pick(n[1]) + "</title></head><body><h3>" + pick(n[1])
                        + "</h3><p>" + pick(n[2]) + "</p></body></html>").getBytes(UTF_8);
                type = "text/html;charset=UTF-8";
            } else {
                out = gson.toJson(route(path, q)).getBytes(UTF_8);
            }
        } catch (Bad e) {
            out = gson.toJson(fail(1002, "参数错误：" + e.getMessage(), "Invalid parameter: " + e.getMessage())).getBytes(UTF_8);
        } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
            out = gson.toJson(fail(1002, "参数错误", "Invalid parameter")).getBytes(UTF_8);
        } catch (RuntimeException e) {
            e.printStackTrace();
            out = gson.toJson(fail(500, "服务器错误", "Server error")).getBytes(UTF_8);
        }
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(200, out.length);
        x.getResponseBody().write(out);
        x.close();
    }

    private Object route(String path, Map<String, String> q) {
        if (path.startsWith("/pay/")) return payCode(path.substring(5));
        String[] p = path.split("/bills/", 2);
        if (p.length < 2 || !p[0].startsWith("/api/")) return fail(404, "接口不存在", "Unknown API");
        String key = p[0].substring(5) + " " + p[1];
        if (key.equals("v1.8 login")) return login(q);
        if (key.equals("v1.6 version")) return version();
        String token = q.getOrDefault("token", "");
        int[] t = tokens.get(token);
        if (token.isEmpty()) return fail(1000, "请先登录", "Please log in");
        if (t == null) return fail(502, "登录信息无效，请重新登录", "Invalid token, please log in again");
        if (t[1] == 302) return fail(302, "账号已在其他设备登录", "The account has logged in on another device");
        if (t[1] == 205) return fail(205, "登录已过期，请重新登录", "Login expired, please log in again");
        Predicate<Order> byCustomer = o -> q.getOrDefault("customerId", "").equals("" + o.customerId);
        Predicate<Order> byTree = o -> inTree(q.getOrDefault("treeId", ""), customer(o.customerId));
        switch (key) {
            case "v1 logout":
                tokens.remove(token);
                return ok(null);
            case "v1.1 order/history": {
                List<Order> all = select(q, byCustomer);
                List<Object> list = new ArrayList<>();
                for (Order o : page(all, q)) {
                    list.add(map("id", o.id, "orderNo", o.orderNo, "serialNum", o.serial, "deviceSerialNum", o.serial, "customerId", o.customerId,
                            "payType", o.payType, "orderStatus", o.status, "payFee", o.payFee, "refundFee", refunded(o),
                            "payTime", o.time, "reason", reason(o), "transactionId", o.transactionId));
                }
                return ok(map("pageIndex", num(q, "pageIndex", 1), "pageSize", num(q, "pageSize", 20), "pageCount", pages(all.size(), q),
                        "totalCount", all.size(), "list", list));
            }
            case "v1.8 order/info": {
                Order o = order(q.get("orderId"));
                if (o == null) return fail(1003, "订单不存在", "Order not found");
                return ok(map("id", o.id, "uOrderNo", o.orderNo, "transactionId", o.transactionId, "deviceSerialNum", o.serial,
                        "customerId", o.customerId, "payType", o.payType, "orderStatus", o.status, "payStatus", o.status == 2 ? 3 : o.status == 0 ? 1 : 2,
                        "totalFee", o.totalFee, "payFee", o.payFee, "refundFee", refunded(o), "refundCount", o.refunds.size(),
                        "refundStatus", o.refunds.isEmpty() ? 0 : 1, "payTime", o.time, "payFailedReason", reason(o)));
            }
            case "v1.1 order/refund": {
                Order o = order(q.get("orderId"));
                if (o == null) return fail(1003, "订单不存在", "Order not found");
                List<Object> list = new ArrayList<>();
                for (Refund r : o.refunds) {
                    list.add(map("orderNo", r.no, "refundFee", yuan(r.fee), "payType", o.payType, "refundTime", format(r.time, "yyyy-MM-dd HH:mm:ss"),
                            "transactionId", r.transactionId));
                }
                return ok(list);
            }
            case "v1 order/first": {
                List<Order> all = select(q, byCustomer);
                if (all.isEmpty()) return fail(1003, "暂无订单", "No orders");
                return ok(all.get(all.size() - 1).time);
            }
            case "v1 order/payTypeList": {
                TreeMap<Integer, Object> types = new TreeMap<>();
                for (Order o : select(q, byCustomer)) types.put(o.payType, map("payType", o.payType));
                return ok(map("list", new ArrayList<>(types.values())));
            }
            case "v1.1 order/detailList": {
                List<Order> all = select(q, byCustomer);
                Map<String, Integer> perDay = new HashMap<>();
                for (Order o : all) perDay.merge(format(o.time, "yyyy-MM-dd"), 1, Integer::sum);
                List<Object> groups = new ArrayList<>();
                String last = null;
                List<Object> items = null;
                for (Order o : page(all, q)) {
                    String day = format(o.time, "yyyy-MM-dd");
                    if (!day.equals(last)) {
                        items = new ArrayList<>();
                        groups.add(map("date", day, "count", perDay.get(day), "list", items));
                        last = day;
                    }
                    items.add(map("id", o.id, "payType", o.payType, "orderStatus", o.status, "payFee", yuan(o.payFee), "refundFee", yuan(refunded(o)),
                            "createdDate", format(o.time, "yyyy-MM-dd HH:mm:ss") + ".0", "orderNo", o.orderNo, "uOrderNo", o.orderNo,
                            "transactionId", o.transactionId, "deviceSerialNum", o.serial));
                }
                return ok(map("pageCount", pages(all.size(), q), "list", groups));
            }
            case "v1 order/countList": {
                TreeMap<Integer, TreeMap<Integer, Integer>> years = new TreeMap<>(Comparator.reverseOrder());
                for (Order o : select(q, byCustomer)) {
                    LocalDateTime t2 = time(o.time);
                    years.computeIfAbsent(t2.getYear(), y -> new TreeMap<>(Comparator.reverseOrder())).merge(t2.getMonthValue(), 1, Integer::sum);
                }
                List<int[]> rows = new ArrayList<>();
                years.forEach((y, ms) -> ms.forEach((mo, c) -> rows.add(new int[]{y, mo, c})));
                List<Object> groups = new ArrayList<>();
                List<Object> months = null;
                int year = 0;
                for (int[] r : page(rows, q)) {
                    if (r[0] != year) {
                        months = new ArrayList<>();
                        year = r[0];
                        groups.add(map("year", year, "count", years.get(year).values().stream().mapToInt(Integer::intValue).sum(), "list", months));
                    }
                    months.add(map("month", r[1], "count", r[2]));
                }
                return ok(map("pageCount", pages(rows.size(), q), "list", groups));
            }
            case "v1.8 order/statistics": {
                TreeMap<Integer, List<Order>> byType = new TreeMap<>();
                for (Order o : select(q, byCustomer)) byType.computeIfAbsent(o.payType, k -> new ArrayList<>()).add(o);
                Customer c = customer(num(q, "customerId", 0));
                List<Object> list = new ArrayList<>();
                byType.forEach((type, os) -> {
                    Map<String, Object> s = sums(os, q, false);
                    if ((int) s.get("payCount") == 0) return;
                    s.put("payType", type);
                    s.put("customerId", c == null ? 0 : c.id);
                    s.put("customerName", c == null ? null : c.name);
                    list.add(s);
                });
                return ok(list);
            }
            case "v1.7 income/sum": {
                Map<String, Object> s = sums(select(q, byTree), q, false);
                return ok(map("realFee", s.get("realFee"), "payFee", s.get("payFee"), "refundFee", s.get("refundFee")));
            }
            case "v1.8 income/sum": {
                q.put("startDate", LocalDate.now() + " 00:00:00");
                q.remove("endDate");
                Map<String, Object> s = sums(select(q, byTree), q, true);
                return ok(map("realFee", s.get("realFee"), "payFee", s.get("payFee"), "refundFee", s.get("refundFee")));
            }
            case "v1.1 currency/list": {
                List<Order> tree = select(q, byTree);
                List<String> list = new ArrayList<>();
                for (String cur : currencies) {
                    if (tree.stream().anyMatch(o -> o.currency.equals(cur))) list.add(cur);
                }
                return ok(list);
            }
            case "v1.8 income/list":
            case "v1.8 income/statistics": {
                List<Map<String, Object>> list = new ArrayList<>();
                for (Customer c : stores(q.getOrDefault("treeId", ""))) {
                    Map<String, Object> s = sums(select(q, o -> o.customerId == c.id), q, false);
                    s.put("customerId", c.id);
                    s.put("customerName", c.name);
                    list.add(s);
                }
                if (key.endsWith("statistics")) {
                    list.sort(Comparator.comparingDouble((Map<String, Object> s) -> (double) s.get("realFee")).reversed());
                    return ok(list);
                }
                return ok(q.containsKey("pageIndex") ? page(list, q) : list);
            }
            case "v1 device/getList": {
                List<Object> list = new ArrayList<>();
                for (Device v : devices) {
                    if (!q.getOrDefault("customerId", "").equals("" + v.customerId)) continue;
                    Order last = null;
                    for (Order o : orders) if (o.serial.equals(v.serial) && (o.status == 1 || o.status == 3) && (last == null || o.time > last.time)) last = o;
                    list.add(map("serialNum", v.serial, "customerId", v.customerId, "customerName", customer(v.customerId).name, "modelType", v.modelType,
                            "connected", v.connected, "fee", last == null ? 0 : yuan(last.payFee), "time", last == null ? 0 : last.time,
                            "type", last == null ? 0 : last.payType));
                }
                return ok(page(list, q));
            }
            case "v1.6 customer/list": {
                List<Object> list = new ArrayList<>();
                for (Customer c : stores(q.getOrDefault("treeId", ""))) list.add(map("id", c.id, "name", c.name));
                return ok(list);
            }
            case "v1.7 message/list": {
                List<Integer> ids = new ArrayList<>();
                for (int i = 0; i < notices.size(); i++) ids.add(i);
                ids.sort(Comparator.comparingLong((Integer i) -> Long.parseLong(notices.get(i)[0])).reversed());
                List<Object> list = new ArrayList<>();
                for (int i : page(ids, q)) {
                    list.add(map("title", pick(notices.get(i)[1]), "url", host() + "/notice/" + i, "pushTime", notices.get(i)[0]));
                }
                return ok(map("list", list, "pageSize", num(q, "pageSize", 20), "totalPage", pages(notices.size(), q)));
            }
            case "v1 user/updatePassword": {
                User u = null;
                for (User x : users) if (("" + x.id).equals(q.get("userId")) && ("" + x.customerId).equals(q.get("customerId"))) u = x;
                if (u == null) return fail(1003, "用户不存在", "User not found");
                if (!u.password.equals(q.get("oldPassword"))) return fail(1001, "原密码错误", "The old password is wrong");
                if (q.getOrDefault("newPassword", "").isEmpty()) throw new Bad("newPassword");
                u.password = q.get("newPassword");
                return ok(null);
            }
            case "v1 device/pushAmount":
            case "v1 order/pay":
            case "v1 order/qrcode": {
                Device v = device(q.get("serialNum"));
                if (v == null || !q.getOrDefault("customerId", "").equals("" + v.customerId)) return fail(1003, "设备不存在", "Device not found");
                long amount;
                try {
                    amount = Long.parseLong(q.getOrDefault("amount", ""));
                } catch (NumberFormatException e) {
                    amount = 0;
                }
                if (amount <= 0) return fail(1002, "金额无效", "Invalid amount");
                if (key.endsWith("pushAmount")) {
                    return v.connected ? ok(null) : fail(1004, "设备离线", "Device offline");
                }
                String code = q.getOrDefault("authCode", "");
                // Only the form of the payment code is checked: 16 to 24 digits, with the pay type
                // taken from its first two digits. The order is then recorded as paid at once and
                // nothing is charged, unlike a real WeChat or Alipay payment-code charge, which
                // debits the payer's account.
                if (key.endsWith("pay") && !code.matches("\\d{16,24}")) return fail(1002, "付款码无效", "Invalid payment code");
                int prefix = key.endsWith("pay") ? Integer.parseInt(code.substring(0, 2)) : 0;
                Order o = newOrder(v, System.currentTimeMillis(), prefix >= 10 && prefix <= 15 ? 1 : prefix >= 25 && prefix <= 30 ? 2 : 12,
                        amount, key.endsWith("pay") ? 1 : 0);
                if (key.endsWith("pay")) return ok(map("orderNo", o.orderNo));
                o.transactionId = null;
                return ok(map("codeUrl", host() + "/pay/" + o.orderNo, "orderNo", o.orderNo));
            }
            default:
                return fail(404, "接口不存在", "Unknown API");
        }
    }

    private Object login(Map<String, String> q) {
        User u = null;
        for (User x : users) if (x.username.equals(q.get("username"))) u = x;
        if (u == null || !u.password.equals(q.get("password"))) return fail(1001, "用户名或密码错误", "Wrong username or password");
        for (int[] t : tokens.values()) if (t[0] == u.id && t[1] == 200) t[1] = 302;
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, new int[]{u.id, 200});
        Customer c = customer(u.customerId);
        return ok(map("token", token, "userInfo", map("customerId", "" + c.id, "userId", "" + u.id, "customerName", c.name,
                "username", u.username, "userType", u.userType, "treeId", c.treeId)));
    }

    private Object version() {
        return ok(map("versionCode", version.get("versionCode").getAsInt(), "version", version.get("version").getAsString(),
                "isforce", version.get("isforce").getAsString(), "appSize", Math.round(new File(version.get("apk").getAsString()).length() / 10485.76) / 100.0,
                "upgradeDescription", pick(version.get("upgradeDescription").getAsString()), "downloadUrl", host() + "/download/app.apk"));
    }

    /** The payer's side of a qrcode order: opening codeUrl pays it (WeChat). */
    private Object payCode(String orderNo) {
        // Any request for /pay/<orderNo> turns a pending qrcode order into a paid WeChat order at
        // the current time, with no payment taken. In real WeChat native payment, the order is
        // paid only after the payer scans the code and confirms in WeChat.
        for (Order o : orders) {
            if (o.status == 0 && o.orderNo.equals(orderNo)) {
                o.status = 1;
                o.payType = 1;
                o.time = System.currentTimeMillis();
                o.transactionId = "42" + format(o.time, "yyyyMMddHHmmss") + o.id;
                return ok(map("orderNo", o.orderNo));
            }
        }
        return fail(1003, "订单不存在", "Order not found");
    }

    private Order newOrder(Device v, long time, int payType, long fee, int status) {
        Order o = new Order();
        o.id = 1001 + orders.size();
        o.serial = v.serial;
        o.customerId = v.customerId;
        o.time = time;
        o.payType = payType;
        o.totalFee = fee;
        o.payFee = fee;
        o.status = status;
        o.orderNo = format(time, "yyyyMMddHHmmss") + o.id;
        o.transactionId = status == 2 ? null : "42" + format(time, "yyyyMMddHHmmss") + o.id;
        orders.add(o);
        return o;
    }

    /** Orders (status 1-3) matching who and the request's serialNum, payType list, orderNo, orderStatus, refundStatus and dates; newest first. */
    private List<Order> select(Map<String, String> q, Predicate<Order> who) {
        long from = date(q, "startDate", false), to = date(q, "endDate", true);
        String serial = q.getOrDefault("serialNum", ""), types = q.getOrDefault("payType", ""), no = q.getOrDefault("orderNo", "");
        String status = q.getOrDefault("orderStatus", ""), refund = q.getOrDefault("refundStatus", "");
        if (!refund.isEmpty() && !refund.equals("0") && !refund.equals("1")) throw new Bad("refundStatus=" + refund);
        List<Order> list = new ArrayList<>();
        for (Order o : orders) {
            if (o.status == 0 || !who.test(o) || o.time < from || o.time > to) continue;
            if (!serial.isEmpty() && !serial.equals(o.serial) || !no.isEmpty() && !o.orderNo.contains(no)) continue;
            if (!types.isEmpty() && !("," + types + ",").contains("," + o.payType + ",")) continue;
            if (!status.isEmpty() && !status.equals("" + o.status) || refund.equals("1") != (o.status == 3) && !refund.isEmpty()) continue;
            list.add(o);
        }
        list.sort(Comparator.comparingLong((Order o) -> o.time).reversed());
        return list;
    }

    /** StoreData figures of the paid and refunded orders in the request's currency: yuan, or fen as whole numbers. */
    private Map<String, Object> sums(List<Order> os, Map<String, String> q, boolean fen) {
        String currency = q.getOrDefault("currency", "");
        int payCount = 0, refundCount = 0, discountCount = 0;
        long pay = 0, refund = 0, discount = 0;
        for (Order o : os) {
            if (o.status == 2 || !o.currency.equals(currency.isEmpty() ? "CNY" : currency)) continue;
            payCount++;
            pay += o.payFee;
            refund += refunded(o);
            if (o.status == 3) refundCount++;
            if (o.totalFee > o.payFee) discountCount++;
            discount += o.totalFee - o.payFee;
        }
        return map("payCount", payCount, "payFee", fen ? (Object) pay : yuan(pay), "refundCount", refundCount, "refundFee", fen ? (Object) refund : yuan(refund),
                "realCount", payCount - refundCount, "realFee", fen ? (Object) (pay - refund) : yuan(pay - refund),
                "discountableCount", discountCount, "discountableFee", fen ? (Object) discount : yuan(discount));
    }

    private long date(Map<String, String> q, String name, boolean end) {
        String s = q.get(name);
        if (s == null || s.isEmpty()) return end ? Long.MAX_VALUE : Long.MIN_VALUE;
        Matcher m = DATE.matcher(s);
        LocalDateTime t;
        try {
            if (!m.matches()) throw new DateTimeException(s);
            boolean day = m.group(4) == null;
            t = LocalDateTime.of(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)),
                    day ? (end ? 23 : 0) : Integer.parseInt(m.group(4)), day ? (end ? 59 : 0) : Integer.parseInt(m.group(5)),
                    day ? (end ? 59 : 0) : Integer.parseInt(m.group(6)));
        } catch (DateTimeException e) {
            System.err.println("ApiServer: malformed " + name + " '" + s + "', answered 1002");
            throw new Bad(name + "=" + s);
        }
        if (!s.equals(TIME.format(t))) System.err.println("ApiServer: non-standard " + name + " '" + s + "' read as " + TIME.format(t));
        return millis(t) + (end ? 999 : 0);
    }

    /** day: n (days from today, n <= 0) or [-months, dayOfMonth]; today's times are scaled into 00:00..now. */
    private long at(JsonElement day, String time) {
        LocalTime t = LocalTime.parse(time);
        LocalDate d;
        if (day.isJsonArray()) {
            LocalDate m = started.toLocalDate().plusMonths(day.getAsJsonArray().get(0).getAsInt());
            d = m.withDayOfMonth(Math.min(day.getAsJsonArray().get(1).getAsInt(), m.lengthOfMonth()));
        } else {
            d = started.toLocalDate().plusDays(day.getAsInt());
            if (day.getAsInt() == 0) t = LocalTime.ofSecondOfDay(t.toSecondOfDay() * (long) started.toLocalTime().toSecondOfDay() / 86400);
        }
        return millis(d.atTime(t));
    }

    private <T> List<T> page(List<T> all, Map<String, String> q) {
        int size = num(q, "pageSize", 20), from = (num(q, "pageIndex", 1) - 1) * size;
        if (size <= 0 || from < 0) throw new Bad("pageIndex/pageSize");
        return from >= all.size() ? new ArrayList<>() : all.subList(from, Math.min(all.size(), from + size));
    }

    private int pages(int n, Map<String, String> q) {
        int size = num(q, "pageSize", 20);
        return (n + size - 1) / size;
    }

    private int num(Map<String, String> q, String name, int def) {
        String s = q.get(name);
        try {
            return s == null || s.isEmpty() ? def : Integer.parseInt(s);
        } catch (NumberFormatException e) {
            throw new Bad(name + "=" + s);
        }
    }

    private static void params(Map<String, String> q, String s) {
        if (s == null) return;
        for (String kv : s.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            q.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), UTF_8), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), UTF_8));
        }
    }

    private Order order(String id) {
        for (Order o : orders) if (("" + o.id).equals(id) && o.status != 0) return o;
        return null;
    }

    private Device device(String serial) {
        for (Device v : devices) if (v.serial.equals(serial)) return v;
        return null;
    }

    private Customer customer(int id) {
        for (Customer c : customers) if (c.id == id) return c;
        return null;
    }

    private static boolean inTree(String treeId, Customer c) {
        return !treeId.isEmpty() && (c.treeId.equals(treeId) || c.treeId.startsWith(treeId + "."));
    }

    /** The stores (customers below a merchant) in a tree. */
    private List<Customer> stores(String treeId) {
        List<Customer> list = new ArrayList<>();
        for (Customer c : customers) if (c.parent != 0 && inTree(treeId, c)) list.add(c);
        return list;
    }

    private static long refunded(Order o) {
        long sum = 0;
        for (Refund r : o.refunds) sum += r.fee;
        return sum;
    }

    private String reason(Order o) {
        return o.reason == null ? null : pick(o.reason);
    }

    /** "中文|English" -> the request's language. */
    private String pick(String text) {
        String[] two = text.split("\\|", 2);
        return lang.equals("en") && two.length > 1 ? two[1] : two[0];
    }

    private static double yuan(long fen) {
        return fen / 100.0;
    }

    private static long millis(LocalDateTime t) {
        return t.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    private static LocalDateTime time(long ms) {
        return LocalDateTime.ofInstant(Instant.ofEpochMilli(ms), ZoneId.systemDefault());
    }

    private static String format(long ms, String pattern) {
        return DateTimeFormatter.ofPattern(pattern).format(time(ms));
    }

    private Map<String, Object> ok(Object data) {
        return map("code", 200, "message", lang.equals("en") ? "Success" : "成功", "data", data);
    }

    private Map<String, Object> fail(int code, String zh, String en) {
        return map("code", code, "message", lang.equals("en") ? en : zh, "data", null);
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }
}
