/*
 * Serves the app's HTTP calls from in-memory maps guarded by this object's monitor. handle is
 * synchronized: it finds the caller's user by the Authorization token, then tries handleFile
 * first, because an upload's multipart body must be read raw. Only then does it parse the body as
 * JSON and offer the call in turn to handleHomeUser, handleDevice, handleVehicle and
 * handleVehicleData, then to its own sign-in, message and common cases, then to handleMap, and it
 * answers 404 when none takes the call. Package downloads run apart on packageHost, one thread per
 * connection, so holdPackage can stall one mid-body without blocking other calls.
 */
package com.motuofans.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stands in for the app's REST backend (AppModel.HOST), which can't be had: a small HTTP server on
 * loopback (LoopbackServer) for the endpoints of AuthApi, CommonApi and MessageApi that
 * the app calls, answering in the InfoResult envelope {code, msg, success, data}. Everything
 * is held in memory and every answer is computed from what was sent or put in: SMS codes are
 * generated per phone (read them with {@link #smsCode}), users are created on first sign-in and
 * known by their token (the Authorization header; an unknown token gets HTTP 401), and
 * properties, the version, banners and unread messages are what a run or test put here; so are the
 * Home and Mine tabs' moods, points, orders, VIP prices and goods (VIP pre-pay orders stay unpaid:
 * the billing service's answer, which only a test's own {@link #markPaid} changes).
 */
public class AppServer extends LoopbackServer {

    private final SecureRandom random = new SecureRandom();

    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, Map<String, Object>> usersByPhone = new HashMap<>();
    private final Map<String, Map<String, Object>> usersByOpenid = new HashMap<>();
    private final Map<String, Map<String, Object>> usersByToken = new HashMap<>();
    private final Map<String, Integer> unread = new HashMap<>();
    private final Map<String, String> properties = new HashMap<>();
    private final Map<String, List<Map<String, Object>>> banners = new HashMap<>();
    private Map<String, Object> version;
    private int nextUserId = 1;

    /** The code last sent to phone and not yet used, or null. */
    public synchronized String smsCode(String phone) {
        return codes.get(phone);
    }

    public synchronized void putProperty(String key, String value) {
        properties.put(key, value);
    }

    public synchronized void setVersion(String latestVersion, String versionName, boolean forceUpdate) {
        version = new LinkedHashMap<>();
        version.put("latestVersion", latestVersion);
        version.put("versionName", versionName);
        version.put("isForceUpdate", forceUpdate);
        version.put("downloadUrl", "http://127.0.0.1:" + packageHost.getLocalPort() + "/app/" + latestVersion + ".apk");
    }

    /** Adds a banner at a location (a BannerLocationEnum name). */
    public synchronized void addBanner(String location, String url, String title, String desc, String type) {
        Map<String, Object> banner = new LinkedHashMap<>();
        banner.put("url", url);
        banner.put("title", title);
        banner.put("desc", desc);
        banner.put("type", type);
        banners.computeIfAbsent(location, k -> new ArrayList<>()).add(banner);
    }

    /** Counts one more unread message for the user of that phone. */
    public synchronized void addUnreadMessage(String phone) {
        unread.merge(phone, 1, Integer::sum);
    }

    // Home and Mine tabs, account, VIP, mall: moods, follows, points, orders, passwords,
    // feedback, account deletion, VIP prices and pre-pay orders (billing: unpaid until a test pays),
    // goods; all held here as put or sent.
    private final List<Map<String, Object>> moods = new ArrayList<>();
    private final Map<String, List<String>> follows = new HashMap<>();
    private final Map<String, String> orderStates = new LinkedHashMap<>();
    private final Map<String, String> passwords = new HashMap<>();
    private final List<String> feedbacks = new ArrayList<>();
    private final List<String> cancelReasons = new ArrayList<>();
    private final List<String> cancelApplied = new ArrayList<>();
    private final List<Map<String, Object>> vipPrices = new ArrayList<>();
    private final List<Map<String, Object>> payments = new ArrayList<>();
    private final List<Map<String, Object>> goods = new ArrayList<>();
    private int nextOrder = 1;

    public synchronized void addMood(String background, String mode, String discourse) {
        Map<String, Object> mood = new LinkedHashMap<>();
        mood.put("background", background);
        mood.put("mode", mode);
        mood.put("discourse", discourse);
        moods.add(mood);
    }

    /** Gives the user of that phone points (integral). */
    public synchronized void addPoints(String phone, int points) {
        Map<String, Object> user = usersByPhone.get(phone);
        user.put("integral", String.valueOf(Integer.parseInt((String) user.getOrDefault("integral", "0")) + points));
    }

    /** An order of the user of that phone in a state: waitPay, waitDelivery or waitReceive. */
    public synchronized void addOrder(String phone, String state) {
        orderStates.put(phone + "#" + nextOrder++, state);
    }

    public synchronized void addCancelReason(String reason) {
        cancelReasons.add(reason);
    }

    public synchronized void addVipPrice(String id, String name, String amount) {
        Map<String, Object> price = new LinkedHashMap<>();
        price.put("id", id);
        price.put("name", name);
        price.put("amount", amount);
        vipPrices.add(price);
    }

    /** Adds a goods item of a mall type with its pictures. */
    public synchronized void addGoods(String id, String type, String goodsName, String cover, String vrUrl, List<String> images, List<String> videos) {
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("id", id);
        item.put("type", type);
        item.put("goodsName", goodsName);
        item.put("cover", cover);
        item.put("vrUrl", vrUrl);
        item.put("images", urls(images));
        item.put("vrs", vrUrl == null ? null : urls(List.of(vrUrl)));
        item.put("videos", urls(videos));
        goods.add(item);
    }

    /** What users sent as feedback. */
    public synchronized List<String> feedbacks() {
        return new ArrayList<>(feedbacks);
    }

    /** The phones whose account deletion was applied for. */
    public synchronized List<String> cancelApplied() {
        return new ArrayList<>(cancelApplied);
    }

    /** The VIP pre-pay orders: priceId, payType, phone, paid (false until {@link #markPaid}). */
    public synchronized List<Map<String, Object>> payments() {
        return new ArrayList<>(payments);
    }

    /** The billing service's answer for an order: only a test calls this. */
    public synchronized void markPaid(String orderNo) {
        payments.stream().filter(p -> orderNo.equals(p.get("orderNo"))).forEach(p -> p.put("paid", true));
    }

    private static List<Map<String, Object>> urls(List<String> urls) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (String url : urls) {
            list.add(new LinkedHashMap<>(Map.of("url", url)));
        }
        return list;
    }

    /** The endpoints of the Home and Mine tabs, account, VIP and mall; false when path is none of them. */
    private boolean handleHomeUser(HttpExchange exchange, String call, Map<String, String> query,
                                   Map<String, Object> user, JsonObject body) throws IOException {
        if (call.matches("PATCH api/customer/[^/]+/follow-switch")) {
            if (user == null) {
                answer(exchange, 401, fail("401", "unauthorized"));
                return true;
            }
            String target = call.split("/")[2];
            List<String> mine = follows.computeIfAbsent((String) user.get("id"), k -> new ArrayList<>());
            if (!mine.remove(target)) {
                mine.add(target);
            }
            answer(exchange, 200, ok(mine.contains(target) ? 1 : 0));
            return true;
        }
        if (call.matches("GET api/mall/goods-detail/[^/]+/[^/]+")) {
            String[] parts = call.split("/");
            Map<String, Object> item = goods.stream().filter(g -> parts[4].equals(g.get("id")) && parts[3].equals(g.get("type"))).findFirst().orElse(null);
            answer(exchange, 200, item == null ? fail("40400", "no such goods") : ok(item));
            return true;
        }
        switch (call) {
            case "GET client/home/index":
            case "GET api/customer/person-center":
            case "GET api/mall/order/state-count":
            case "PUT api/customer/avatar":
            case "PUT api/customer/password":
            case "POST api/feedback":
            case "POST api/customer/cancel/send-code":
            case "POST api/customer/cancel/apply":
            case "POST api/vip/pre-pay":
                if (user == null) {
                    answer(exchange, 401, fail("401", "unauthorized"));
                    return true;
                }
                break;
            default:
        }
        String phone = user == null ? null : (String) user.get("phone");
        switch (call) {
            case "GET client/home/index": {
                List<Map<String, Object>> stars = new ArrayList<>();
                for (Map<String, Object> other : usersByPhone.values()) {
                    if (other != user) {
                        Map<String, Object> star = new LinkedHashMap<>();
                        star.put("id", other.get("id"));
                        star.put("nickName", other.get("nickName"));
                        star.put("avatar", other.get("avatar"));
                        star.put("followState", follows.getOrDefault((String) user.get("id"), List.of()).contains(other.get("id")) ? 1 : 0);
                        stars.add(star);
                    }
                }
                Map<String, Object> index = new LinkedHashMap<>();
                index.put("moods", moods);
                index.put("travelStars", stars);
                index.put("groups", new ArrayList<>());
                index.put("banners", banners.getOrDefault("HomePageBanner", new ArrayList<>()));
                answer(exchange, 200, ok(index));
                return true;
            }
            case "GET api/customer/person-center": {
                Map<String, Object> info = new LinkedHashMap<>();
                info.put("avatar", user.get("avatar"));
                info.put("nickName", user.get("nickName"));
                info.put("integral", user.getOrDefault("integral", "0"));
                answer(exchange, 200, ok(info));
                return true;
            }
            case "GET api/mall/order/state-count": {
                Map<String, Object> count = new LinkedHashMap<>();
                for (String state : List.of("waitPay", "waitDelivery", "waitReceive")) {
                    count.put(state, orderStates.entrySet().stream()
                            .filter(e -> e.getKey().startsWith(phone + "#") && e.getValue().equals(state)).count());
                }
                answer(exchange, 200, ok(count));
                return true;
            }
            case "PUT api/customer/avatar":
                user.put("avatar", query.get("avatar"));
                answer(exchange, 200, ok(null));
                return true;
            case "PUT api/customer/password": {
                String stored = passwords.get(phone);
                if (stored == null || !stored.equals(string(body, "origin"))) {
                    answer(exchange, 200, fail("30003", "wrong password"));
                    return true;
                }
                passwords.put(phone, string(body, "newPass"));
                answer(exchange, 200, ok(null));
                return true;
            }
            case "POST api/auth/password/send-code":
            case "POST api/customer/mobile/new/send-code": {
                sendCode(string(body, "phone"));
                answer(exchange, 200, ok(null));
                return true;
            }
            case "PUT api/auth/password/reset": {
                String to = string(body, "phone");
                if (!useCode(to, string(body, "code"))) {
                    answer(exchange, 200, fail("30001", "wrong verification code"));
                    return true;
                }
                passwords.put(to, string(body, "newPass"));
                answer(exchange, 200, ok(null));
                return true;
            }
            case "POST api/feedback":
                feedbacks.add(string(body, "content"));
                answer(exchange, 200, ok(null));
                return true;
            case "GET api/customer/cancel/reasons":
                answer(exchange, 200, ok(cancelReasons));
                return true;
            case "POST api/customer/cancel/send-code":
                sendCode(phone);
                answer(exchange, 200, ok(null));
                return true;
            case "POST api/customer/cancel/apply":
                if (!cancelReasons.contains(string(body, "reason")) || !useCode(phone, string(body, "code"))) {
                    answer(exchange, 200, fail("30004", "wrong reason or code"));
                    return true;
                }
                cancelApplied.add(phone);
                answer(exchange, 200, ok(phone));
                return true;
            case "GET api/vip/price-list":
                answer(exchange, 200, ok(vipPrices));
                return true;
            case "POST api/vip/pre-pay": {
                if (vipPrices.stream().noneMatch(p -> p.get("id").equals(query.get("priceId")))) {
                    answer(exchange, 200, fail("40400", "no such price"));
                    return true;
                }
                Map<String, Object> payment = new LinkedHashMap<>();
                payment.put("orderNo", "vip-" + nextOrder++);
                payment.put("priceId", query.get("priceId"));
                payment.put("payType", query.get("payType"));
                payment.put("phone", phone);
                payment.put("paid", false);
                payments.add(payment);
                answer(exchange, 200, ok(payment));
                return true;
            }
            case "GET api/mall/goods/page-list": {
                List<Map<String, Object>> records = new ArrayList<>();
                String name = query.get("goodsName");
                for (Map<String, Object> item : goods) {
                    if (item.get("type").equals(query.get("type")) && (name == null || ((String) item.get("goodsName")).contains(name))) {
                        records.add(new LinkedHashMap<>(Map.of("id", item.get("id"))));
                    }
                }
                answer(exchange, 200, ok(Map.of("records", records)));
                return true;
            }
            default:
                return false;
        }
    }

    // The device endpoints (DeviceApi): the devices and products a run or test put here, the
    // devices' parameters (pinned by data-top-set), and devices added and deleted through the app.
    private final Map<String, Map<String, Object>> devices = new LinkedHashMap<>();
    private final Map<String, List<Map<String, Object>>> deviceParams = new HashMap<>();
    private final List<Map<String, Object>> products = new ArrayList<>();
    private int nextDeviceId = 1;

    /** Puts a device (category VEHICLE or DEVICE); its dashboard is the map returned, to fill further. */
    public synchronized Map<String, Object> putDevice(String id, String deviceCode, String name, String typeCode, String category) {
        Map<String, Object> device = new LinkedHashMap<>();
        device.put("id", id);
        device.put("deviceCode", deviceCode);
        device.put("deviceModel", typeCode);
        device.put("name", name);
        device.put("typeCode", typeCode);
        device.put("productCode", typeCode);
        device.put("category", category);
        device.put("moduleList", new ArrayList<Map<String, Object>>());
        devices.put(id, device);
        return device;
    }

    /** Adds a module (function) to a device's dashboard. */
    @SuppressWarnings("unchecked")
    public synchronized void putDeviceModule(String deviceId, String code, String name) {
        List<Map<String, Object>> modules = (List<Map<String, Object>>) devices.get(deviceId).get("moduleList");
        Map<String, Object> module = new LinkedHashMap<>();
        module.put("id", deviceId + "-" + code);
        module.put("code", code);
        module.put("name", name);
        module.put("sort", modules.size());
        modules.add(module);
    }

    /** Adds a running parameter to a device, in a data group. */
    public synchronized void putDeviceParam(String deviceId, String dataGroupCode, String code, String name, String value, String unit) {
        List<Map<String, Object>> params = deviceParams.computeIfAbsent(deviceId, k -> new ArrayList<>());
        Map<String, Object> param = new LinkedHashMap<>();
        param.put("code", code);
        param.put("name", name);
        param.put("value", value);
        param.put("valueShow", value);
        param.put("unit", unit);
        param.put("dataGroupCode", dataGroupCode);
        param.put("sort", params.size());
        param.put("top", false);
        param.put("topSort", 0);
        param.put("isOnline", true);
        params.add(param);
    }

    /** The codes of a device's pinned parameters, in their order. */
    public synchronized List<String> pinnedParams(String deviceId) {
        List<Map<String, Object>> pinned = new ArrayList<>();
        for (Map<String, Object> param : deviceParams.getOrDefault(deviceId, new ArrayList<>())) {
            if ((Boolean) param.get("top")) {
                pinned.add(param);
            }
        }
        pinned.sort((x, y) -> (Integer) x.get("topSort") - (Integer) y.get("topSort"));
        List<String> codes = new ArrayList<>();
        pinned.forEach(p -> codes.add((String) p.get("code")));
        return codes;
    }

    /** Puts a smart product (a vehicle model or a device type) under a parent type code. */
    public synchronized void putProduct(String code, String parentTypeCode) {
        Map<String, Object> product = new LinkedHashMap<>();
        product.put("code", code);
        product.put("parentTypeCode", parentTypeCode);
        products.add(product);
    }

    public synchronized boolean hasDevice(String id) {
        return devices.containsKey(id);
    }

    private boolean handleDevice(HttpExchange exchange, String call, Map<String, String> query, JsonObject body) throws IOException {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("(GET|DELETE) api/device/(?:delete/)?([^/]+)/?(dashboard|dashboard-func|data-list)?").matcher(call);
        if (call.equals("GET api/device/dashboard-list")) {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> device : devices.values()) {
                if (query.get("category") == null || query.get("category").equals(device.get("category"))) {
                    list.add(device);
                }
            }
            answer(exchange, 200, ok(list));
        } else if (call.equals("GET api/device/smart-product/tree-list") || call.equals("GET api/device/smart-product/list")) {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> product : products) {
                if (query.get("typeCode") == null || query.get("typeCode").equals(product.get("parentTypeCode"))) {
                    list.add(product);
                }
            }
            answer(exchange, 200, ok(list));
        } else if (call.equals("POST api/device/singleDevice/add")) {
            String code = string(body, "productCode");
            putDevice("d" + nextDeviceId++, string(body, "deviceCode"), code, code, "DEVICE");
            answer(exchange, 200, ok(null));
        } else if (call.equals("POST api/device/data-top-set")) {
            Map<String, Integer> tops = new HashMap<>();
            body.getAsJsonArray("tops").forEach(t -> tops.put(t.getAsJsonObject().get("code").getAsString(), t.getAsJsonObject().get("topSort").getAsInt()));
            for (List<Map<String, Object>> params : deviceParams.values()) {
                if (params.stream().anyMatch(p -> tops.containsKey(p.get("code")))) {
                    params.forEach(p -> {
                        p.put("top", tops.containsKey(p.get("code")));
                        p.put("topSort", tops.getOrDefault(p.get("code"), 0));
                    });
                }
            }
            answer(exchange, 200, ok(null));
        } else if (m.matches() && devices.containsKey(m.group(2)) && (m.group(1).equals("DELETE") == (m.group(3) == null))) {
            if (m.group(1).equals("DELETE")) {
                devices.remove(m.group(2));
                deviceParams.remove(m.group(2));
                answer(exchange, 200, ok(null));
            } else if (m.group(3).equals("data-list")) {
                List<Map<String, Object>> list = new ArrayList<>();
                for (Map<String, Object> param : deviceParams.getOrDefault(m.group(2), new ArrayList<>())) {
                    String group = query.get("dataGroupCode");
                    if (group == null || group.isEmpty() || group.equals(param.get("dataGroupCode"))) {
                        list.add(param);
                    }
                }
                answer(exchange, 200, ok(list));
            } else {
                answer(exchange, 200, ok(devices.get(m.group(2))));
            }
        } else if (m.matches() && m.group(3) != null | m.group(1).equals("DELETE")) {
            answer(exchange, 200, fail("40400", "no such device"));
        } else {
            return false;
        }
        return true;
    }

    private final List<Map<String, Object>> distributors = new ArrayList<>();

    /** Puts a dealer of a kind (DistributorTypeEnum's name, e.g. TestDrive). */
    public synchronized void putDistributor(String id, String type, String name, String address) {
        distributors.add(new LinkedHashMap<>(Map.of("id", id, "type", type, "name", name, "address", address)));
    }

    // The vehicle endpoints (CarApi): the user's vehicles are the devices of category VEHICLE
    // (putDevice, or added through the app: named by brand and model, the device code as sent);
    // the dealers of a kind whose name or address holds the keyword.
    private boolean handleVehicle(HttpExchange exchange, String call, Map<String, String> query, JsonObject body) throws IOException {
        if (call.equals("GET api/distributor/list")) {
            String keyword = query.getOrDefault("keyword", "");
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> d : distributors) {
                if (d.get("type").equals(query.get("type"))
                        && (((String) d.get("name")).contains(keyword) || ((String) d.get("address")).contains(keyword))) {
                    list.add(d);
                }
            }
            answer(exchange, 200, ok(list));
        } else if (call.equals("GET api/vehicle/page")) {
            List<Map<String, Object>> records = new ArrayList<>();
            for (Map<String, Object> device : devices.values()) {
                if ("VEHICLE".equals(device.get("category"))) {
                    Map<String, Object> record = new LinkedHashMap<>(device);
                    record.put("equipmentCode", device.get("deviceCode"));
                    record.put("vehicleBrand", device.get("name"));
                    records.add(record);
                }
            }
            answer(exchange, 200, ok(Map.of("records", records)));
        } else if (call.equals("POST api/vehicle/add")) {
            String model = string(body, "model");
            if (model == null || model.isEmpty()) {
                answer(exchange, 200, fail("40000", "model required"));
                return true;
            }
            putDevice("v" + nextDeviceId++, string(body, "deviceCode"), string(body, "brand") + " " + model,
                    string(body, "productCode"), "VEHICLE");
            answer(exchange, 200, ok(null));
        } else {
            return false;
        }
        return true;
    }

    // Photos and their OCR (CarApi): an uploaded picture is kept and answered with its address
    // (files/n, served back); OCR can't be had here, so a picture reads as the fields a run or test
    // put for its bytes (putOcr), and one with none put is refused.
    private final List<byte[]> files = new ArrayList<>();
    private final Map<String, Map<String, Object>> ocr = new HashMap<>();

    public synchronized void putOcr(byte[] picture, Map<String, Object> fields) {
        ocr.put(java.util.Base64.getEncoder().encodeToString(picture), fields);
    }

    /** The picture kept at an address ending in files/n, or null. */
    private byte[] file(String address) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?:.*/)?files/(\\d+)").matcher(address);
        int n = m.matches() ? Integer.parseInt(m.group(1)) : 0;
        return n >= 1 && n <= files.size() ? files.get(n - 1) : null;
    }

    private boolean handleFile(HttpExchange exchange, String call, Map<String, String> query) throws IOException {
        if (call.equals("POST api/file/upload")) {
            String boundary = "\r\n--" + exchange.getRequestHeaders().getFirst("Content-Type").replaceAll(".*boundary=", "");
            String raw = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
            files.add(raw.substring(raw.indexOf("\r\n\r\n") + 4, raw.lastIndexOf(boundary)).getBytes(StandardCharsets.ISO_8859_1));
            answer(exchange, 200, ok("http://127.0.0.1:" + server.getAddress().getPort() + "/files/" + files.size()));
        } else if (call.startsWith("GET files/") && file(call.substring(4)) != null) {
            byte[] bytes = file(call.substring(4));
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        } else if (call.startsWith("GET api/ocr/")) {
            byte[] picture = file(query.getOrDefault("url", ""));
            Map<String, Object> fields = picture == null ? null : ocr.get(java.util.Base64.getEncoder().encodeToString(picture));
            answer(exchange, 200, fields == null ? fail("40000", "nothing recognised") : ok(fields));
        } else {
            return false;
        }
        return true;
    }

    // The offered version's package (Version.downloadUrl): a file made here from the version at
    // app/<latestVersion>.apk; any other address is not found. It has a plain socket of its own:
    // com.sun's HttpServer writes "Content-length", and Aria, on the JVM's HttpURLConnection (whose
    // header map is case-sensitive), takes the length only from "Content-Length".
    private ServerSocket packageHost;
    private final Object packageGate = new Object();
    private boolean packageHeld;

    /** While held, a package is sent half-way and then waits (a slow link) until let go. */
    public void holdPackage(boolean held) {
        synchronized (packageGate) {
            packageHeld = held;
            packageGate.notifyAll();
        }
    }

    @Override
    public int start(int port) throws IOException {
        packageHost = new ServerSocket(0, 0, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            try {
                while (true) {
                    Socket socket = packageHost.accept();
                    new Thread(() -> sendPackage(socket)).start();
                }
            } catch (IOException closed) {
                // stopped
            }
        }).start();
        return super.start(port);
    }

    @Override
    public void stop() {
        holdPackage(false);
        try {
            packageHost.close();
        } catch (IOException ignored) {
        }
        super.stop();
    }

    private void sendPackage(Socket socket) {
        try (socket) {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
            String path = in.readLine().split(" ")[1];
            java.util.regex.Pattern rangeHeader = java.util.regex.Pattern.compile("(?i)range: *bytes=(\\d+)-(\\d*)");
            java.util.regex.Matcher range = null;
            for (String header = in.readLine(); !header.isEmpty(); header = in.readLine()) {
                java.util.regex.Matcher m = rangeHeader.matcher(header);
                range = m.matches() ? m : range;
            }
            byte[] bytes = null;
            synchronized (this) {
                if (version != null && path.equals("/app/" + version.get("latestVersion") + ".apk")) {
                    // The body is this line of text repeated 4096 times, not an Android package,
                    // though it is sent with the package content type.
                    bytes = ("motuofans " + version.get("latestVersion") + "\n").repeat(4096).getBytes(StandardCharsets.UTF_8);
                }
            }
            OutputStream out = socket.getOutputStream();
            if (bytes == null) {
                out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                return;
            }
            // a range asked for (bytes=from- or from-to) is answered alone, as 206, as file hosts do
            int from = range == null ? 0 : Integer.parseInt(range.group(1));
            int to = range == null || range.group(2).isEmpty() ? bytes.length - 1 : Integer.parseInt(range.group(2));
            out.write(((range == null ? "HTTP/1.1 200 OK\r\n" : "HTTP/1.1 206 Partial Content\r\nContent-Range: bytes "
                    + from + "-" + to + "/" + bytes.length + "\r\n") + "Content-Type: application/vnd.android.package-archive\r\n"
                    + "Content-Length: " + (to - from + 1) + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            int half = (from + to + 1) / 2;
            out.write(bytes, from, half - from);
            out.flush();
            synchronized (packageGate) {
                while (packageHeld) {
                    packageGate.wait();
                }
            }
            out.write(bytes, half, to + 1 - half);
        } catch (IOException | InterruptedException | RuntimeException e) {
            // a request broken off
        }
    }

    // The vehicle command and data endpoints (VehicleApi), for the code of a device put here: a
    // command is kept as a record whose id is answered (its state stays SENT: nothing here reaches
    // a vehicle); the data, tire, self-check and init calls answer the vehicle's code.
    private final Map<String, String> commandStates = new HashMap<>();

    private boolean handleVehicleData(HttpExchange exchange, String call) throws IOException {
        java.util.regex.Matcher command = java.util.regex.Pattern.compile("POST api/command/([^/]+)/([^/]+)").matcher(call);
        java.util.regex.Matcher record = java.util.regex.Pattern.compile("GET api/command/record/([^/]+)/state").matcher(call);
        java.util.regex.Matcher data = java.util.regex.Pattern.compile(
                "(?:GET api/data/vehicle/([^/]+)(?:/drive-situation)?|GET api/data/tp/([^/]+)|(?:GET|POST) api/vehicle/([^/]+)/self-checking|POST api/data/vehicle/([^/]+)/init)").matcher(call);
        if (record.matches()) {
            String state = commandStates.get(record.group(1));
            answer(exchange, 200, state == null ? fail("40400", "no such record") : ok(state));
            return true;
        }
        boolean isCommand = command.matches();
        if (!isCommand && !data.matches()) {
            return false;
        }
        String code = isCommand ? command.group(1) : null;
        for (int i = 1; code == null; i++) {
            code = data.group(i);
        }
        String known = code;
        if (devices.values().stream().noneMatch(d -> known.equals(d.get("deviceCode")))) {
            answer(exchange, 200, fail("40400", "no such vehicle"));
        } else if (isCommand) {
            String recordId = "c" + (commandStates.size() + 1);
            commandStates.put(recordId, "SENT");
            answer(exchange, 200, ok(recordId));
        } else {
            answer(exchange, 200, ok(Map.of("equipmentCode", code)));
        }
        return true;
    }

    @Override
    protected synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        Map<String, Object> user = usersByToken.get(exchange.getRequestHeaders().getFirst("Authorization"));
        if (handleFile(exchange, exchange.getRequestMethod() + " " + path, query)) {
            return;
        }
        JsonElement sent = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8));
        JsonObject body = sent.isJsonObject() ? sent.getAsJsonObject() : null;
        if (handleHomeUser(exchange, exchange.getRequestMethod() + " " + path, query, user, body)
                || handleDevice(exchange, exchange.getRequestMethod() + " " + path, query, body)
                || handleVehicle(exchange, exchange.getRequestMethod() + " " + path, query, body)
                || handleVehicleData(exchange, exchange.getRequestMethod() + " " + path)) {
            return;
        }
        switch (exchange.getRequestMethod() + " " + path) {
            case "POST api/auth/send-code": {
                String phone = query.get("phone");
                if (phone == null || !phone.matches("1\\d{10}")) {
                    answer(exchange, 200, fail("30000", "invalid phone number"));
                    return;
                }
                sendCode(phone);
                answer(exchange, 200, ok(null));
                return;
            }
            case "POST api/auth/sign-in": {
                String phone = string(body, "phone");
                if (!useCode(phone, string(body, "code"))) {
                    answer(exchange, 200, fail("30001", "wrong verification code"));
                    return;
                }
                Map<String, Object> signedIn = usersByPhone.get(phone);
                if (signedIn == null) {
                    signedIn = newUser(phone, phone, null);
                }
                answer(exchange, 200, ok(issueToken(signedIn)));
                return;
            }
            case "POST api/auth/wechat-login": {
                String openid = string(body, "openid");
                if (openid == null || openid.isEmpty()) {
                    answer(exchange, 200, fail("30002", "no WeChat openid"));
                    return;
                }
                Map<String, Object> wechatUser = usersByOpenid.get(openid);
                if (wechatUser == null) {
                    wechatUser = newUser(null, string(body, "nickname"), string(body, "headimgurl"));
                    usersByOpenid.put(openid, wechatUser);
                }
                answer(exchange, 200, ok(issueToken(wechatUser)));
                return;
            }
            case "POST api/auth/wechat-bind-phone": {
                if (user == null) {
                    answer(exchange, 401, fail("401", "unauthorized"));
                    return;
                }
                String phone = string(body, "phone");
                if (!useCode(phone, string(body, "code"))) {
                    answer(exchange, 200, fail("30001", "wrong verification code"));
                    return;
                }
                user.put("phone", phone);
                usersByPhone.put(phone, user);
                answer(exchange, 200, ok(user));
                return;
            }
            case "GET api/auth/user-info":
                if (user == null) {
                    answer(exchange, 401, fail("401", "unauthorized"));
                    return;
                }
                answer(exchange, 200, ok(user));
                return;
            case "GET api/message/unread-count":
                if (user == null) {
                    answer(exchange, 401, fail("401", "unauthorized"));
                    return;
                }
                answer(exchange, 200, ok(unread.getOrDefault((String) user.get("phone"), 0)));
                return;
            case "GET api/common/property": {
                String value = properties.get(query.get("key"));
                if (value == null) {
                    answer(exchange, 200, fail("40400", "no such property"));
                    return;
                }
                Map<String, Object> property = new LinkedHashMap<>();
                property.put("propertyKey", query.get("key"));
                property.put("propertyValue", value);
                answer(exchange, 200, ok(property));
                return;
            }
            case "GET api/common/version":
                answer(exchange, 200, ok(version));
                return;
            case "GET api/common/banner-list":
                answer(exchange, 200, ok(banners.getOrDefault(query.get("location"), new ArrayList<>())));
                return;
            default:
                if (handleMap(exchange, exchange.getRequestMethod() + " " + path, user, body)) {
                    return;
                }
                answer(exchange, 404, fail("404", "no such endpoint: " + exchange.getRequestMethod() + " " + path));
        }
    }

    // The map area's endpoints: the car finder's device position (dashboard heart data) and the
    // travel team (created by a signed-in user as its captain, joined by its code; members report
    // their positions; the captain's team is renamed and given a route; a member reads their team).
    private final Map<String, Map<String, Object>> devicePositions = new HashMap<>();
    private final Map<String, Map<String, Object>> teams = new HashMap<>();
    private int nextTeamId = 1;

    /** Puts where the device with that code is; its dashboard heart data answers with it. */
    public synchronized void putDevicePosition(String deviceCode, double latitude, double longitude, String address) {
        Map<String, Object> dashboard = new LinkedHashMap<>();
        dashboard.put("id", deviceCode);
        dashboard.put("deviceCode", deviceCode);
        dashboard.put("latitude", latitude);
        dashboard.put("longitude", longitude);
        dashboard.put("address", address);
        devicePositions.put(deviceCode, dashboard);
    }

    /** The join code of the team of the user with that phone, or null. */
    public synchronized String teamCode(String phone) {
        Map<String, Object> user = usersByPhone.get(phone);
        Map<String, Object> team = user == null ? null : teams.get((String) user.get("teamId"));
        return team == null ? null : (String) team.get("code");
    }

    @SuppressWarnings("unchecked")
    private boolean handleMap(HttpExchange exchange, String call, Map<String, Object> user, JsonObject body) throws IOException {
        java.util.regex.Matcher heart = java.util.regex.Pattern.compile("GET api/device/([^/]+)/dashboard-heart-data").matcher(call);
        if (!heart.matches() && !call.startsWith("POST api/team/") && !call.equals("GET travel-team/my-team")) {
            return false;
        }
        if (user == null) {
            answer(exchange, 401, fail("401", "unauthorized"));
            return true;
        }
        if (heart.matches()) {
            Map<String, Object> dashboard = devicePositions.get(heart.group(1));
            answer(exchange, 200, dashboard == null ? fail("40400", "no such device") : ok(dashboard));
            return true;
        }
        Map<String, Object> team = teams.get((String) user.get("teamId"));
        switch (call) {
            case "POST api/team/create":
                team = new LinkedHashMap<>();
                team.put("teamId", String.valueOf(nextTeamId++));
                team.put("code", String.format("%06d", random.nextInt(1000000)));
                team.put("type", string(body, "type"));
                team.put("teamName", user.get("nickName"));
                team.put("captainId", user.get("id"));
                team.put("members", new ArrayList<Map<String, Object>>());
                teams.put((String) team.get("teamId"), team);
                join(team, user);
                answer(exchange, 200, ok(team));
                return true;
            case "POST api/team/join": {
                String code = string(body, "code");
                Map<String, Object> found = null;
                for (Map<String, Object> t : teams.values()) {
                    if (t.get("code").equals(code)) {
                        found = t;
                    }
                }
                if (found == null) {
                    answer(exchange, 200, fail("40401", "no team with that code"));
                } else {
                    join(found, user);
                    answer(exchange, 200, ok(found));
                }
                return true;
            }
            default:
                break;
        }
        if (team == null) {
            answer(exchange, 200, fail("40402", "not in a team"));
            return true;
        }
        switch (call) {
            case "GET travel-team/my-team":
                answer(exchange, 200, ok(team));
                return true;
            case "POST api/team/location":
                for (Map<String, Object> member : (List<Map<String, Object>>) team.get("members")) {
                    if (member.get("userId").equals(string(body, "userId"))) {
                        member.put("appLatitude", body.get("latitude").getAsDouble());
                        member.put("appLongitude", body.get("longitude").getAsDouble());
                        answer(exchange, 200, ok(member));
                        return true;
                    }
                }
                answer(exchange, 200, fail("40403", "no such member"));
                return true;
            case "POST api/team/name":
            case "POST api/team/route":
                if (!team.get("captainId").equals(user.get("id"))) {
                    answer(exchange, 200, fail("40300", "only the captain changes the team"));
                    return true;
                }
                if (call.endsWith("name")) {
                    team.put("teamName", string(body, "teamName"));
                } else {
                    team.put("route", body);
                }
                answer(exchange, 200, ok(team));
                return true;
            default:
                answer(exchange, 404, fail("404", "no such endpoint: " + call));
                return true;
        }
    }

    @SuppressWarnings("unchecked")
    private void join(Map<String, Object> team, Map<String, Object> user) {
        List<Map<String, Object>> members = (List<Map<String, Object>>) team.get("members");
        for (Map<String, Object> member : members) {
            if (member.get("userId").equals(user.get("id"))) {
                return;
            }
        }
        Map<String, Object> member = new LinkedHashMap<>();
        member.put("userId", user.get("id"));
        member.put("teamAvatar", user.get("avatar"));
        member.put("isCaptain", user.get("id").equals(team.get("captainId")) ? 1 : 0);
        member.put("appLatitude", 0.0);
        member.put("appLongitude", 0.0);
        members.add(member);
        user.put("teamId", team.get("teamId"));
    }

    /** A new SMS code for the phone, replacing one not yet used. */
    private void sendCode(String phone) {
        // The code is only stored here for smsCode to read; no message goes out to the phone.
        codes.put(phone, String.format("%04d", random.nextInt(10000)));
    }

    private boolean useCode(String phone, String code) {
        if (phone == null || code == null || !code.equals(codes.get(phone))) {
            return false;
        }
        codes.remove(phone);
        return true;
    }

    private Map<String, Object> newUser(String phone, String nickName, String avatar) {
        Map<String, Object> user = new LinkedHashMap<>();
        String id = String.valueOf(nextUserId++);
        user.put("id", id);
        user.put("phone", phone);
        user.put("nickName", nickName);
        user.put("avatar", avatar);
        user.put("imUserId", id);
        user.put("teamId", null);
        if (phone != null) {
            usersByPhone.put(phone, user);
        }
        return user;
    }

    /** A new token for the user; the one it had before is no longer known. */
    private Map<String, Object> issueToken(Map<String, Object> user) {
        usersByToken.remove((String) user.get("token"));
        String token = UUID.randomUUID().toString();
        user.put("token", token);
        usersByToken.put(token, user);
        return user;
    }

    private static String string(JsonObject body, String name) {
        return body == null || !body.has(name) || body.get(name).isJsonNull() ? null : body.get(name).getAsString();
    }

    private static Map<String, Object> ok(Object data) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("code", "200");
        result.put("msg", "success");
        result.put("success", true);
        result.put("data", data);
        return result;
    }

    private static Map<String, Object> fail(String code, String msg) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("code", code);
        result.put("msg", msg);
        result.put("success", false);
        result.put("data", null);
        return result;
    }

}
