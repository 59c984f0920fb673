/*
 * Replacement for the restaurant's server (the real one can't be had): answers the app's
 * /api/food/*.ashx calls on 127.0.0.1:50050. Desks, menu, stock, waiters, members and the device
 * setting come from seed.json beside this file; orders are kept in memory, and every answer is
 * computed from that state and the request. Start it with: mvn -q compile exec:java
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RestaurantServer {
    public static final int PORT = 50050;
    private static final String BASE = "/api/food/";
    private static final String PICTURES = BASE + "pic/";

    private final HttpServer http;
    private final JSONObject seed;
    /** Remaining stock by menuId. */
    private final Map<Integer, BigDecimal> stock = new HashMap<Integer, BigDecimal>();
    private final List<Order> orders = new ArrayList<Order>();

    /** An open order: its desks and the dishes booked on it. */
    private static class Order {
        int orderId;
        String orderCode;
        List<Integer> deskIds;
        String openedAt;
        /** Who opened it and for whom: waiter, member, people count and desk names. */
        JSONObject guests = new JSONObject(true);
        JSONArray menu = new JSONArray();
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("restaurant server on http://127.0.0.1:" + PORT + BASE);
    }

    public static RestaurantServer start() throws IOException {
        return new RestaurantServer();
    }

    private RestaurantServer() throws IOException {
        seed = JSON.parseObject(resource("seed.json"), JSONObject.class);
        for (Object dish : seed.getJSONArray("dishes")) {
            JSONObject d = (JSONObject) dish;
            stock.put(d.getInteger("menuId"), d.getBigDecimal("stock"));
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        http.createContext(BASE, this::handle);
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    private static byte[] resource(String name) throws IOException {
        InputStream in = RestaurantServer.class.getResourceAsStream(name);
        if (in == null) {
            return null;
        }
        try (InputStream stream = in) {
            return stream.readAllBytes();
        }
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith(PICTURES)) {
            byte[] picture = path.contains("..") ? null : resource("pic/" + path.substring(PICTURES.length()));
            send(exchange, picture == null ? 404 : 200, "image/png", picture == null ? new byte[0] : picture);
            return;
        }
        Map<String, String> p = params(exchange);
        JSONObject answer;
        switch (path.substring(BASE.length())) {
            case "getdesks.ashx": answer = desks(); break;
            case "getmenucatalog.ashx": answer = ok(seed.getJSONArray("categories")); break;
            case "getmenu.ashx": answer = menu(p.get("cid"), exchange.getRequestHeaders().getFirst("Host")); break;
            case "isElectronic.ashx": answer = ok(null).fluentPut("isElectronic", seed.getInteger("isElectronic")); break;
            case "getManager.ashx": answer = managers(); break;
            case "login.ashx": answer = login(p.get("loginName"), p.get("loginPass")); break;
            case "getCustomer.ashx": answer = customer(p.get("key")); break;
            case "foodorder.ashx": answer = foodOrder(p); break;
            case "menuchange.ashx": answer = menuChange(p); break;
            case "getorderdetail.ashx": answer = orderDetail(p); break;
            case "urgesDish.ashx": answer = urge(p.get("deskName")); break;
            default:
                send(exchange, 404, "text/plain", "no such endpoint".getBytes(StandardCharsets.UTF_8));
                return;
        }
        send(exchange, 200, "application/json; charset=utf-8", answer.toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        String query = exchange.getRequestURI().getRawQuery();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        exchange.getRequestBody().transferTo(body);
        for (String form : new String[] {query, body.toString(StandardCharsets.UTF_8)}) {
            if (form == null || form.isEmpty()) {
                continue;
            }
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static JSONObject ok(Object result) {
        JSONObject answer = new JSONObject(true).fluentPut("code", 1);
        return result == null ? answer : answer.fluentPut("result", result);
    }

    private static JSONObject fail(int code, String msg) {
        return new JSONObject(true).fluentPut("code", code).fluentPut("msg", msg);
    }

    private List<Order> ordersOf(int deskId) {
        List<Order> open = new ArrayList<Order>();
        for (Order order : orders) {
            if (order.deskIds.contains(deskId)) {
                open.add(order);
            }
        }
        return open;
    }

    private JSONObject desks() {
        JSONArray result = new JSONArray();
        for (Object o : seed.getJSONArray("desks")) {
            JSONObject desk = (JSONObject) o;
            boolean booked = desk.getBooleanValue("booked");
            List<Order> open = ordersOf(desk.getIntValue("deskId"));
            List<String> codes = new ArrayList<String>();
            for (Order order : open) {
                codes.add(order.orderCode);
            }
            result.add(new JSONObject(true)
                    .fluentPut("deskId", desk.getIntValue("deskId"))
                    .fluentPut("deskName", desk.getString("deskName"))
                    .fluentPut("seatNum", desk.getIntValue("seatNum"))
                    .fluentPut("useState", booked || !open.isEmpty() ? 1 : 0)
                    .fluentPut("relOrderId", open.isEmpty() ? 0 : open.get(0).orderId)
                    .fluentPut("orderCode", String.join(",", codes))
                    .fluentPut("relOrderType", booked ? 1 : 0)
                    .fluentPut("relUseTime", booked ? desk.getString("bookTime") : open.isEmpty() ? "" : open.get(0).openedAt));
        }
        return ok(result);
    }

    private JSONObject menu(String cid, String host) {
        JSONArray result = new JSONArray();
        for (Object o : seed.getJSONArray("dishes")) {
            JSONObject dish = (JSONObject) o;
            if (!dish.getString("cid").equals(cid)) {
                continue;
            }
            JSONObject item = new JSONObject(true)
                    .fluentPut("menuId", dish.getIntValue("menuId"))
                    .fluentPut("menuName", dish.getString("menuName"))
                    .fluentPut("picurl", pictureUrl(host, dish.getString("pic")))
                    .fluentPut("bigPicUrl", pictureUrl(host, dish.getString("bigPic")))
                    .fluentPut("tastes", dish.getString("tastes"))
                    .fluentPut("price", dish.getBigDecimal("price"))
                    .fluentPut("dishType", dish.getString("dishType"))
                    .fluentPut("t9key", dish.getString("t9key"))
                    .fluentPut("unitCodename", dish.getString("unitCodename"))
                    .fluentPut("unitCode", dish.getString("unitCode"));
            JSONArray groups = dish.getJSONArray("comboGroups");
            if (groups != null) {
                JSONArray comboGroups = new JSONArray();
                for (Object g : groups) {
                    JSONObject group = (JSONObject) g;
                    JSONArray groupDishes = new JSONArray();
                    for (Object gd : group.getJSONArray("groupDishes")) {
                        groupDishes.add(new JSONObject(true).fluentPutAll((JSONObject) gd)
                                .fluentPut("groupId", group.getString("groupId")));
                    }
                    comboGroups.add(new JSONObject(true)
                            .fluentPut("dishId", dish.getString("menuId"))
                            .fluentPut("groupId", group.getString("groupId"))
                            .fluentPut("groupName", group.getString("groupName"))
                            .fluentPut("totalNum", group.getString("totalNum"))
                            .fluentPut("needChooseNum", group.getString("needChooseNum"))
                            .fluentPut("groupDishes", groupDishes));
                }
                item.put("comboGroups", comboGroups);
            }
            result.add(item);
        }
        return ok(result.isEmpty() ? "[]" : result);
    }

    private static String pictureUrl(String host, String file) {
        return file == null || file.isEmpty() ? "" : "http://" + host + PICTURES + file;
    }

    private JSONObject managers() {
        JSONArray result = new JSONArray();
        for (Object o : seed.getJSONArray("managers")) {
            JSONObject manager = (JSONObject) o;
            result.add(new JSONObject(true).fluentPut("id", manager.getIntValue("id"))
                    .fluentPut("managerId", manager.getIntValue("managerId"))
                    .fluentPut("realName", manager.getString("realName")));
        }
        return ok(result);
    }

    private JSONObject login(String loginName, String loginPass) {
        for (Object o : seed.getJSONArray("managers")) {
            JSONObject manager = (JSONObject) o;
            if (manager.getString("loginName").equals(loginName)
                    && md5(manager.getString("password")).equals(loginPass)) {
                return ok(new JSONObject(true).fluentPut("managerId", manager.getIntValue("managerId"))
                        .fluentPut("realName", manager.getString("realName")));
            }
        }
        return fail(0, "账号或密码错误");
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private JSONObject customer(String key) {
        for (Object o : seed.getJSONArray("members")) {
            JSONObject member = (JSONObject) o;
            if (member.getString("tel").equals(key) || member.getString("card").equals(key)) {
                return ok(new JSONObject(true).fluentPut("userName", member.getString("userName"))
                        .fluentPut("tel", member.getString("tel")).fluentPut("mid", member.getIntValue("mid")));
            }
        }
        return fail(0, "会员不存在");
    }

    /**
     * Books the dishes of a menu parameter against stock: null when all were booked, else the
     * code -3 answer listing each short dish with what remains (and nothing is booked).
     */
    private JSONObject book(JSONArray menu) {
        Map<Integer, BigDecimal> wanted = new LinkedHashMap<Integer, BigDecimal>();
        for (Object o : menu) {
            JSONObject line = (JSONObject) o;
            wanted.merge(line.getInteger("dishId"), line.getBigDecimal("nums"), BigDecimal::add);
        }
        JSONArray shortDishes = new JSONArray();
        for (Map.Entry<Integer, BigDecimal> want : wanted.entrySet()) {
            BigDecimal left = stock.get(want.getKey());
            if (left == null || left.compareTo(want.getValue()) < 0) {
                shortDishes.add(new JSONObject(true).fluentPut("name", dishName(want.getKey()))
                        .fluentPut("num", left == null ? 0 : left.intValue()));
            }
        }
        if (!shortDishes.isEmpty()) {
            return fail(-3, "菜品数量不足").fluentPut("result", shortDishes.toJSONString());
        }
        for (Map.Entry<Integer, BigDecimal> want : wanted.entrySet()) {
            stock.put(want.getKey(), stock.get(want.getKey()).subtract(want.getValue()));
        }
        return null;
    }

    private JSONObject dish(int menuId) {
        for (Object o : seed.getJSONArray("dishes")) {
            if (((JSONObject) o).getIntValue("menuId") == menuId) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    private String dishName(int menuId) {
        JSONObject dish = dish(menuId);
        return dish == null ? String.valueOf(menuId) : dish.getString("menuName");
    }

    private void addLines(Order order, JSONArray menu) {
        for (Object o : menu) {
            JSONObject line = (JSONObject) o;
            JSONObject dish = dish(line.getIntValue("dishId"));
            order.menu.add(new JSONObject(true)
                    .fluentPut("id", line.getIntValue("dishId"))
                    .fluentPut("menuName", dish.getString("menuName"))
                    .fluentPut("dishCountNum", line.getBigDecimal("nums"))
                    .fluentPut("unitCodename", line.getString("unitCodeName"))
                    .fluentPut("price", line.getBigDecimal("price"))
                    .fluentPut("tastes", line.getString("tastes"))
                    .fluentPut("remark", ""));
        }
    }

    private JSONObject foodOrder(Map<String, String> p) {
        List<Integer> deskIds = new ArrayList<Integer>();
        for (String id : p.getOrDefault("deskId", "").split(",")) {
            JSONObject desk = null;
            for (Object o : seed.getJSONArray("desks")) {
                if (((JSONObject) o).getString("deskId").equals(id.trim())) {
                    desk = (JSONObject) o;
                }
            }
            if (desk == null) {
                return fail(0, "餐桌不存在");
            }
            if (desk.getBooleanValue("booked")) {
                return fail(0, "该桌已经被预定");
            }
            deskIds.add(desk.getIntValue("deskId"));
        }
        if (!"1".equals(p.get("isMerger"))) {
            for (int deskId : deskIds) {
                List<Order> open = ordersOf(deskId);
                if (!open.isEmpty()) {
                    return fail(-1, "该桌已有订单").fluentPut("orderId", open.get(0).orderId);
                }
            }
        }
        JSONArray menu = JSON.parseArray(p.get("menu"));
        JSONObject shortAnswer = book(menu);
        if (shortAnswer != null) {
            return shortAnswer;
        }
        Order order = new Order();
        order.orderId = orders.size() + 1;
        order.orderCode = "DD" + (1000 + order.orderId);
        order.deskIds = deskIds;
        order.openedAt = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
        for (String key : new String[] {"deskName", "realName", "manager", "mid", "mName", "tel", "pCount"}) {
            order.guests.put(key, p.getOrDefault(key, ""));
        }
        addLines(order, menu);
        orders.add(order);
        return ok(new JSONObject(true).fluentPut("orderId", order.orderId).fluentPut("orderCode", order.orderCode));
    }

    /** The order named by orderCode when given, else by orderId. */
    private Order order(Map<String, String> p) {
        for (Order order : orders) {
            if (p.containsKey("orderCode") ? order.orderCode.equals(p.get("orderCode"))
                    : String.valueOf(order.orderId).equals(p.get("orderId"))) {
                return order;
            }
        }
        return null;
    }

    private JSONObject menuChange(Map<String, String> p) {
        Order order = order(p);
        if (order == null) {
            return fail(0, "订单不存在");
        }
        JSONArray menu = JSON.parseArray(p.get("menu"));
        JSONObject shortAnswer = book(menu);
        if (shortAnswer != null) {
            return shortAnswer;
        }
        addLines(order, menu);
        return ok(new JSONObject(true).fluentPut("orderId", order.orderId).fluentPut("orderCode", order.orderCode));
    }

    private JSONObject orderDetail(Map<String, String> p) {
        Order order = order(p);
        if (order == null) {
            return fail(0, "订单不存在");
        }
        return ok(new JSONObject(true).fluentPutAll(order.guests).fluentPut("menu", order.menu));
    }

    private JSONObject urge(String deskNames) {
        for (Object o : seed.getJSONArray("desks")) {
            JSONObject desk = (JSONObject) o;
            for (String name : (deskNames == null ? "" : deskNames).split(",")) {
                if (desk.getString("deskName").equals(name) && !ordersOf(desk.getIntValue("deskId")).isEmpty()) {
                    return ok(null);
                }
            }
        }
        return fail(0, "该桌没有订单");
    }
}
