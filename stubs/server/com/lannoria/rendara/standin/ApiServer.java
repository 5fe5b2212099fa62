/*
 * Stand-in for the vendor's API server, which cannot be had: a small working replacement on the
 * JDK's HTTP server, for tests and the start command. It answers every path the app calls from
 * the state it keeps (users, sessions, SMS codes, relatives, device states, uploads) and from a
 * data file (stubs/server/data.json: countries, help menus, banners, the latest version, devices
 * with their live state, alarms and nights, dates as day offsets from today). It also takes the
 * cloud-storage form upload and serves the files it holds. SMS codes are made at random and
 * printed, as the SMS gateway would deliver them.
 *
 * Replies are {"returnCode": "...", "messsageBody": ...}. A request with headers names userCode
 * and userToken; a token replaced by a newer login gets "5", a missing or unknown one "4".
 */
package com.lannoria.rendara.standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.Executors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class ApiServer {
    static final String TOKEN_REPLACED = "5";
    static final String TOKEN_MISSING = "4";
    private static final Set<String> OPEN_PATHS = new HashSet<>(java.util.Arrays.asList(
            "/checkPhone", "/common/sendsms", "/common/checksms", "/register", "/resetPassword", "/login",
            "/common/country", "/common/menus", "/common/version/latest", "/userkin/device"));
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final byte[] SIGNING_KEY = "rendara-stand-in".getBytes(StandardCharsets.UTF_8);

    private final HttpServer server;
    private JsonObject data;
    private java.nio.file.Path dataDir;
    private final Gson gson = new GsonBuilder().serializeNulls().create();
    private final String base;
    private int nextCode = 1000;

    static class User {
        String countryCode, phone, password, userCode, userName, headImg = "", headImgUrl = "", sex = "", birthday = "", email = "";
        String token;
        final Set<String> replaced = new HashSet<>();
    }

    static class Kin {
        String careUserCode, userCode, careUserName, userImg, macId;
    }

    static class Sms {
        String code;
        long sentAt;
        boolean checked;
    }

    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Kin> kin = new LinkedHashMap<>();
    final Map<String, JsonObject> devices = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    final Map<String, Sms> sms = new HashMap<>();
    final Map<String, byte[]> files = new HashMap<>();

    public ApiServer(int port, String dataFile) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        load(dataFile);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
    }

    /** Forgets all state and starts again from the data file. */
    public synchronized void load(String dataFile) throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8)).getAsJsonObject();
        dataDir = Paths.get(dataFile).toAbsolutePath().getParent();
        users.clear();
        kin.clear();
        devices.clear();
        sms.clear();
        files.clear();
        for (JsonElement device : array("devices")) {
            devices.put(device.getAsJsonObject().get("macId").getAsString(), device.getAsJsonObject());
        }
        for (JsonElement element : array("users")) {
            JsonObject u = element.getAsJsonObject();
            User user = newUser(u.get("countryCode").getAsString(), u.get("phone").getAsString(), u.get("password").getAsString(), u.get("userName").getAsString());
            for (JsonElement k : u.has("kin") ? u.getAsJsonArray("kin") : new JsonArray()) {
                JsonObject relative = k.getAsJsonObject();
                addKin(user.userCode, relative.get("careUserName").getAsString(), "",
                        relative.has("macId") ? relative.get("macId").getAsString() : null);
            }
        }
    }

    public ApiServer start() {
        server.start();
        System.out.println("API stand-in at " + base);
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public String base() {
        return base;
    }

    /** The last SMS code made for the phone, as the gateway would deliver it. */
    public String smsCode(String countryCode, String phone) {
        Sms s = sms.get(countryCode + phone);
        return s == null ? null : s.code;
    }

    public static void main(String[] args) throws IOException {
        new ApiServer(Integer.parseInt(args[0]), args.length > 1 ? args[1] : "stubs/server/data.json").start();
    }

    // ---- plumbing

    private JsonArray array(String name) {
        return data.has(name) ? data.getAsJsonArray(name) : new JsonArray();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            byte[] body = readAll(exchange.getRequestBody());
            if (path.equals("/") && "POST".equals(exchange.getRequestMethod())) {
                upload(exchange, body);
            } else if (path.startsWith("/files/")) {
                serveFile(exchange, path.substring(7));
            } else if (path.startsWith("/pages/") || path.startsWith("/legal/") || path.startsWith("/vendor/bsharearticle/")) {
                send(exchange, 200, "text/html", ("<html><body>" + path + "</body></html>").getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/GLA1/article/gars")) {
                banner(exchange);
            } else if (path.startsWith("/app/")) {
                api(exchange, path.substring(4), body);
            } else {
                send(exchange, 404, "text/plain", new byte[0]);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private void reply(HttpExchange exchange, String code, Object body) throws IOException {
        JsonObject reply = new JsonObject();
        reply.addProperty("returnCode", code);
        reply.add("messsageBody", body instanceof JsonElement ? (JsonElement) body : gson.toJsonTree(body));
        send(exchange, 200, "application/json; charset=utf-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    // ---- the API

    private synchronized void api(HttpExchange exchange, String path, byte[] body) throws IOException {
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        Map<String, byte[]> parts = contentType != null && contentType.startsWith("multipart/") ? multipart(contentType, body) : null;
        JsonObject req = parts == null && body.length > 0 ? JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject() : new JsonObject();
        User user = null;
        if (!OPEN_PATHS.contains(path)) {
            String userCode = exchange.getRequestHeaders().getFirst("userCode");
            String token = exchange.getRequestHeaders().getFirst("userToken");
            User owner = userCode == null ? null : userByCode(userCode);
            if (owner != null && token != null && owner.replaced.contains(token)) {
                reply(exchange, TOKEN_REPLACED, "");
                return;
            }
            if (owner == null || token == null || !token.equals(owner.token)) {
                reply(exchange, TOKEN_MISSING, "");
                return;
            }
            user = owner;
        }
        switch (path) {
            case "/checkPhone":
                reply(exchange, users.containsKey(str(req, "countryCode") + str(req, "phone")) ? "202" : "203", "");
                return;
            case "/common/sendsms":
                sendSms(exchange, str(req, "countryCode"), str(req, "phone"));
                return;
            case "/common/checksms": {
                Sms s = sms.get(str(req, "countryCode") + str(req, "phone"));
                boolean right = s != null && s.code.equals(str(req, "verifyCode"));
                if (right) s.checked = true;
                reply(exchange, right ? "102" : "103", "");
                return;
            }
            case "/register": {
                JsonObject u = req.getAsJsonObject("user");
                String key = str(u, "countryCode") + str(u, "phone");
                Sms s = sms.get(key);
                if (users.containsKey(key) || s == null || !s.checked || str(req, "password") == null) {
                    reply(exchange, "200", "");
                    return;
                }
                sms.remove(key);
                User created = newUser(str(u, "countryCode"), str(u, "phone"), str(req, "password"), str(u, "userName"));
                reply(exchange, "0", userJson(login(created)));
                return;
            }
            case "/resetPassword": {
                String key = str(req, "countryCode") + str(req, "loginname");
                Sms s = sms.get(key);
                User found = users.get(key);
                if (found == null || s == null || !s.checked) {
                    reply(exchange, "200", "");
                    return;
                }
                sms.remove(key);
                found.password = str(req, "password");
                reply(exchange, "0", userJson(login(found)));
                return;
            }
            case "/login": {
                User found = users.get(str(req, "countryCode") + str(req, "loginName"));
                if (found == null || !found.password.equals(str(req, "password"))) {
                    reply(exchange, "3", "");
                } else {
                    reply(exchange, "0", userJson(login(found)));
                }
                return;
            }
            case "/logout":
                user.token = null;
                reply(exchange, "0", "");
                return;
            case "/common/country":
                reply(exchange, "0", array("countries"));
                return;
            case "/common/menus": {
                JsonArray menus = new JsonArray();
                for (JsonElement m : array("menus")) {
                    JsonObject menu = m.getAsJsonObject().deepCopy();
                    menu.addProperty("url", base + str(menu, "url"));
                    menus.add(menu);
                }
                reply(exchange, "0", menus);
                return;
            }
            case "/common/version/latest": {
                JsonObject latest = data.getAsJsonObject("latestVersion").deepCopy();
                latest.addProperty("downloadUrl", base + "/files/" + str(latest, "file"));
                latest.remove("file");
                reply(exchange, "0", latest);
                return;
            }
            case "/user/modify":
                user.userName = str(req, "userName");
                user.email = str(req, "email");
                user.birthday = str(req, "birthday");
                user.sex = str(req, "sex");
                reply(exchange, "0", "");
                return;
            case "/user/headImg/headImg": {
                byte[] image = parts.get("imgFile");
                if (image == null || image.length == 0) {
                    reply(exchange, "1", "");
                    return;
                }
                String key = "head-" + user.userCode + "-" + (nextCode++);
                files.put(key, image);
                user.headImg = key;
                user.headImgUrl = base + "/files/" + key;
                reply(exchange, "0", user.headImgUrl);
                return;
            }
            case "/user/getQiniuToken": {
                JsonObject token = new JsonObject();
                String key = "kin-" + (nextCode++);
                token.addProperty("key", key);
                token.addProperty("token", uploadToken(key, System.currentTimeMillis() / 1000 + 3600));
                reply(exchange, "0", token);
                return;
            }
            case "/user/updateDeviceWifiStatus": {
                JsonObject device = devices.get(str(req, "macId"));
                if (device == null) {
                    reply(exchange, "400", "");
                    return;
                }
                device.addProperty("wifiStatus", str(req, "wifiStatus"));
                reply(exchange, "0", "");
                return;
            }
            default:
                kinApi(exchange, path, req, user);
        }
    }

    private void kinApi(HttpExchange exchange, String path, JsonObject req, User user) throws IOException {
        String macId = str(req, "macId");
        Kin relative = kin.get(str(req, "careUserCode"));
        if (relative != null && user != null && !relative.userCode.equals(user.userCode)) {
            relative = null;
        }
        switch (path) {
            case "/userkin/list": {
                JsonArray list = new JsonArray();
                for (Kin k : kin.values()) {
                    if (k.userCode.equals(user.userCode)) list.add(careJson(k));
                }
                reply(exchange, "0", list);
                return;
            }
            case "/userkin/device":
                realTime(exchange, kin.get(str(req, "careUserCode")));
                return;
            case "/userkin/warnlist":
                alarms(exchange, relative, req.get("pageSize").getAsInt(), req.get("pageNo").getAsInt());
                return;
            case "/userkin/check/deviceExists":
                reply(exchange, "0", devices.containsKey(macId) ? "Y" : "N");
                return;
            case "/userkin/check/deviceNew": {
                JsonObject device = devices.get(macId);
                if (device == null || kinOf(macId) != null) {
                    reply(exchange, "0", "false");
                } else if (device.has("entered") && !device.get("entered").getAsBoolean()) {
                    reply(exchange, "0", "unEnter");
                } else if (device.has("home") && !device.get("home").getAsBoolean()) {
                    reply(exchange, "0", "no_home");
                } else {
                    reply(exchange, "0", str(device, "deviceType"));
                }
                return;
            }
            case "/userkin/check/deviceWiFiNew": {
                JsonObject device = devices.get(macId);
                // "N": a Wi-Fi device not yet on a network; a Bluetooth device has no Wi-Fi to set.
                boolean unset = device != null && "wifi".equals(str(device, "deviceType")) && !"Y".equals(str(device, "wifiStatus"));
                reply(exchange, "0", unset ? "N" : "Y");
                return;
            }
            case "/userkin/baseinfo/name": {
                Kin named = kinByName(user.userCode, str(req, "careUserName"));
                JsonObject body = null;
                if (named != null) {
                    body = new JsonObject();
                    body.addProperty("userCode", named.userCode);
                    body.addProperty("careUserCode", named.careUserCode);
                }
                reply(exchange, "0", body == null ? JsonNull.INSTANCE : body);
                return;
            }
            case "/userkin/binddevice": {
                if (kinByName(user.userCode, str(req, "careUserName")) != null) {
                    reply(exchange, "300", "");
                } else if (!bindable(macId)) {
                    reply(exchange, "400", "");
                } else {
                    Kin created = addKin(user.userCode, str(req, "careUserName"), str(req, "userImg"), macId);
                    JsonObject reply = new JsonObject();
                    reply.addProperty("returnCode", "0");
                    reply.add("messsageBody", JsonNull.INSTANCE);
                    reply.addProperty("macId", macId);
                    reply.addProperty("userCode", created.userCode);
                    reply.addProperty("careUserName", created.careUserName);
                    reply.addProperty("careUserCode", created.careUserCode);
                    reply.addProperty("userImgUrl", imageUrl(created.userImg));
                    reply.addProperty("userImg", created.userImg);
                    send(exchange, 200, "application/json; charset=utf-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
                }
                return;
            }
            case "/userkin/changedevice":
                if (relative == null || !bindable(macId)) {
                    reply(exchange, "400", "");
                } else {
                    relative.macId = macId;
                    reply(exchange, "0", "");
                }
                return;
            case "/userkin/removekin":
                if (relative != null) kin.remove(relative.careUserCode);
                reply(exchange, "0", "");
                return;
            case "/userkin/unbinddevice":
                if (relative != null) relative.macId = null;
                reply(exchange, "0", "");
                return;
            case "/userkin/editkinname": {
                Kin named = kinByName(user.userCode, str(req, "careUserName"));
                if (relative == null || (named != null && named != relative)) {
                    reply(exchange, "300", "");
                } else {
                    relative.careUserName = str(req, "careUserName");
                    reply(exchange, "0", "");
                }
                return;
            }
            default:
                Reports.handle(this, exchange, path, req, relative);
        }
    }

    // ---- users and sessions

    private User newUser(String countryCode, String phone, String password, String name) {
        User user = new User();
        user.countryCode = countryCode;
        user.phone = phone;
        user.password = password;
        user.userName = name;
        user.userCode = "U" + (nextCode++);
        users.put(countryCode + phone, user);
        return user;
    }

    private User login(User user) {
        if (user.token != null) {
            user.replaced.add(user.token);
        }
        user.token = Long.toHexString(RANDOM.nextLong()) + Long.toHexString(RANDOM.nextLong());
        return user;
    }

    /** A device of the data file, to change its state as the device would. */
    public synchronized JsonObject device(String macId) {
        return devices.get(macId);
    }

    /** Logs the user in as another phone would, so the app's token is replaced. */
    public synchronized void loginElsewhere(String countryCode, String phone) {
        login(users.get(countryCode + phone));
    }

    private User userByCode(String userCode) {
        for (User user : users.values()) {
            if (user.userCode.equals(userCode)) return user;
        }
        return null;
    }

    private JsonObject userJson(User user) {
        JsonObject u = new JsonObject();
        u.addProperty("userCode", user.userCode);
        u.addProperty("userToken", user.token);
        u.addProperty("userName", user.userName);
        u.addProperty("headImg", user.headImg);
        u.addProperty("headImgUrl", user.headImgUrl);
        u.addProperty("sex", user.sex);
        u.addProperty("birthday", user.birthday);
        u.addProperty("email", user.email);
        boolean bound = false;
        for (Kin k : kin.values()) {
            bound |= k.userCode.equals(user.userCode) && k.macId != null;
        }
        u.addProperty("hasDeviceBound", bound);
        return u;
    }

    private void sendSms(HttpExchange exchange, String countryCode, String phone) throws IOException {
        if (phone == null || !phone.matches("\\d{6,15}")) {
            reply(exchange, "100", "");
            return;
        }
        Sms last = sms.get(countryCode + phone);
        if (last != null && System.currentTimeMillis() - last.sentAt < 60000) {
            reply(exchange, "101", "");
            return;
        }
        Sms s = new Sms();
        s.code = String.format(Locale.US, "%06d", RANDOM.nextInt(1000000));
        s.sentAt = System.currentTimeMillis();
        sms.put(countryCode + phone, s);
        System.out.println("SMS to +" + countryCode + " " + phone + ": your code is " + s.code);
        reply(exchange, "0", "");
    }

    // ---- relatives and devices

    private Kin addKin(String userCode, String name, String userImg, String macId) {
        Kin k = new Kin();
        k.careUserCode = "C" + (nextCode++);
        k.userCode = userCode;
        k.careUserName = name;
        k.userImg = userImg == null ? "" : userImg;
        k.macId = macId;
        kin.put(k.careUserCode, k);
        return k;
    }

    private Kin kinByName(String userCode, String name) {
        for (Kin k : kin.values()) {
            if (k.userCode.equals(userCode) && k.careUserName.equals(name)) return k;
        }
        return null;
    }

    Kin kinOf(String macId) {
        for (Kin k : kin.values()) {
            if (macId != null && macId.equalsIgnoreCase(k.macId)) return k;
        }
        return null;
    }

    private boolean bindable(String macId) {
        JsonObject device = devices.get(macId);
        return device != null && kinOf(macId) == null && (!device.has("entered") || device.get("entered").getAsBoolean())
                && (!device.has("home") || device.get("home").getAsBoolean());
    }

    private String imageUrl(String key) {
        return key == null || key.isEmpty() ? "" : base + "/files/" + key;
    }

    private JsonObject careJson(Kin k) {
        JsonObject device = k.macId == null ? null : devices.get(k.macId);
        JsonObject careUser = new JsonObject();
        careUser.addProperty("careUserCode", k.careUserCode);
        careUser.addProperty("userCode", k.userCode);
        careUser.addProperty("careUserName", k.careUserName);
        careUser.addProperty("userImgUrl", imageUrl(k.userImg));
        careUser.addProperty("userImg", k.userImg);
        careUser.addProperty("macId", k.macId == null ? "" : k.macId);
        careUser.addProperty("typeCodeHub", device == null ? "" : str(device, "typeCodeHub"));
        careUser.addProperty("wifiName", device == null || !device.has("wifiName") ? "" : str(device, "wifiName"));
        JsonObject deviceBase = new JsonObject();
        String status = device == null ? "unbind" : str(device, "status");
        deviceBase.addProperty("status", status);
        deviceBase.addProperty("netStatus", status);
        deviceBase.addProperty("charegeStatus", device == null ? "" : str(device, "chargeStatus"));
        deviceBase.addProperty("batteryValue", device == null ? "0" : String.valueOf(device.get("battery").getAsInt()));
        deviceBase.addProperty("wifiStatus", device == null ? "" : str(device, "wifiStatus"));
        JsonObject lastReport = new JsonObject();
        JsonObject night = device == null ? null : Reports.latestNight(device);
        lastReport.addProperty("reportCode", night == null ? "" : k.macId + "-" + Reports.reportDate(night));
        lastReport.addProperty("reportDate", night == null ? "" : Reports.reportDate(night));
        lastReport.addProperty("score", night == null ? "" : String.valueOf(night.get("score").getAsInt()));
        JsonObject care = new JsonObject();
        care.add("careUser", careUser);
        care.add("deviceBase", deviceBase);
        care.add("lastReport", lastReport);
        return care;
    }

    private void realTime(HttpExchange exchange, Kin k) throws IOException {
        JsonObject device = k == null || k.macId == null ? null : devices.get(k.macId);
        if (device == null) {
            reply(exchange, "400", JsonNull.INSTANCE);
            return;
        }
        JsonObject live = device.getAsJsonObject("live");
        JsonObject body = new JsonObject();
        JsonObject info = new JsonObject();
        info.addProperty("status", str(device, "status"));
        info.addProperty("netStatus", str(device, "status"));
        info.addProperty("chargeStatus", str(device, "chargeStatus"));
        info.addProperty("batteryValue", String.valueOf(device.get("battery").getAsInt()));
        info.addProperty("displayStatus", str(live, "displayStatus"));
        info.addProperty("bodyMove", str(live, "bodyMove"));
        info.addProperty("noMan", "noman".equals(str(live, "displayStatus")) ? "Y" : "N");
        info.addProperty("heartRate", str(live, "heartRate"));
        info.addProperty("breatRate", str(live, "breatRate"));
        info.addProperty("macId", k.macId);
        JsonObject health = new JsonObject();
        health.addProperty("heartRateStart", 50);
        health.addProperty("heartRateEnd", 100);
        health.addProperty("breatRateStart", 10);
        health.addProperty("breatRateEnd", 24);
        body.add("careUser", careJson(k).get("careUser"));
        body.add("deviceInfo", info);
        body.add("heathValue", health);
        reply(exchange, "0", body);
    }

    private void alarms(HttpExchange exchange, Kin k, int pageSize, int pageNo) throws IOException {
        List<JsonObject> all = new ArrayList<>();
        JsonObject device = k == null || k.macId == null ? null : devices.get(k.macId);
        if (device != null && device.has("alarms")) {
            for (JsonElement alarm : device.getAsJsonArray("alarms")) all.add(alarm.getAsJsonObject());
        }
        all.sort((a, b) -> Integer.compare(a.get("minutesAgo").getAsInt(), b.get("minutesAgo").getAsInt()));
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        JsonArray result = new JsonArray();
        long now = System.currentTimeMillis();
        for (int i = (pageNo - 1) * pageSize; i < Math.min(all.size(), pageNo * pageSize); i++) {
            JsonObject alarm = all.get(i);
            JsonObject row = new JsonObject();
            row.addProperty("warnTime", format.format(new Date(now - alarm.get("minutesAgo").getAsLong() * 60000)));
            row.addProperty("display", str(alarm, "display"));
            row.addProperty("type", str(alarm, "type"));
            row.addProperty("heartRate", str(alarm, "heartRate"));
            row.addProperty("breatRate", str(alarm, "breatRate"));
            result.add(row);
        }
        JsonObject body = new JsonObject();
        body.addProperty("pageNum", pageNo);
        body.addProperty("pages", (all.size() + pageSize - 1) / pageSize);
        body.add("result", result);
        reply(exchange, "0", body);
    }

    // ---- banners, files and the cloud-storage upload

    private void banner(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getQuery();
        String rid = query == null ? "" : query.replace("rid=", "");
        JsonArray list = new JsonArray();
        JsonObject banners = data.getAsJsonObject("banners");
        for (JsonElement b : banners.has(rid) ? banners.getAsJsonArray(rid) : new JsonArray()) {
            JsonObject article = new JsonObject();
            article.addProperty("aid", str(b.getAsJsonObject(), "aid"));
            article.addProperty("atitle", str(b.getAsJsonObject(), "atitle"));
            article.addProperty("appath", base + "/files/" + str(b.getAsJsonObject(), "image"));
            JsonObject item = new JsonObject();
            item.add("article", article);
            list.add(item);
        }
        JsonObject inner = new JsonObject();
        inner.add("list", list);
        JsonObject reply = new JsonObject();
        reply.add("data", inner);
        send(exchange, 200, "application/json; charset=utf-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    private void serveFile(HttpExchange exchange, String name) throws IOException {
        byte[] bytes;
        synchronized (this) {
            bytes = files.get(name);
        }
        if (bytes == null && data.has("files") && data.getAsJsonObject("files").has(name)) {
            String source = data.getAsJsonObject("files").get(name).getAsString();
            bytes = source.startsWith("bytes:") ? new byte[Integer.parseInt(source.substring(6))]
                    : Files.readAllBytes(dataDir.resolve(source));
        }
        if (bytes == null) {
            send(exchange, 404, "text/plain", new byte[0]);
        } else {
            send(exchange, 200, name.endsWith(".png") ? "image/png" : "application/octet-stream", bytes);
        }
    }

    String uploadToken(String scope, long deadline) {
        String policy = Base64.getUrlEncoder().encodeToString(
                ("{\"scope\":\"" + scope + "\",\"deadline\":" + deadline + "}").getBytes(StandardCharsets.UTF_8));
        return "standin:" + sign(policy) + ":" + policy;
    }

    private static String sign(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(SIGNING_KEY, "HmacSHA1"));
            return Base64.getUrlEncoder().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private synchronized void upload(HttpExchange exchange, byte[] body) throws IOException {
        Map<String, byte[]> parts = multipart(exchange.getRequestHeaders().getFirst("Content-Type"), body);
        String token = parts.containsKey("token") ? new String(parts.get("token"), StandardCharsets.UTF_8) : "";
        String key = parts.containsKey("key") ? new String(parts.get("key"), StandardCharsets.UTF_8) : "";
        String[] pieces = token.split(":");
        JsonObject policy = null;
        if (pieces.length == 3 && sign(pieces[2]).equals(pieces[1])) {
            policy = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(pieces[2]), StandardCharsets.UTF_8)).getAsJsonObject();
        }
        exchange.getResponseHeaders().set("X-Reqid", "standin-" + (nextCode++));
        if (policy == null || policy.get("deadline").getAsLong() < System.currentTimeMillis() / 1000
                || !key.equals(str(policy, "scope")) || parts.get("file") == null) {
            send(exchange, 401, "application/json", "{\"error\":\"bad token\"}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        files.put(key, parts.get("file"));
        JsonObject reply = new JsonObject();
        reply.addProperty("key", key);
        try {
            reply.addProperty("hash", Base64.getUrlEncoder().encodeToString(MessageDigest.getInstance("SHA-1").digest(parts.get("file"))));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        send(exchange, 200, "application/json", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    /** The parts of a multipart/form-data body by field name. */
    private static Map<String, byte[]> multipart(String contentType, byte[] body) {
        Map<String, byte[]> parts = new HashMap<>();
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            int nameAt = part.indexOf("name=\"");
            if (headerEnd < 0 || nameAt < 0 || nameAt > headerEnd) continue;
            String name = part.substring(nameAt + 6, part.indexOf('"', nameAt + 6));
            String value = part.substring(headerEnd + 4);
            if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
            parts.put(name, value.getBytes(StandardCharsets.ISO_8859_1));
        }
        return parts;
    }

    static String today(int daysAgo) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -daysAgo);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendar.getTime());
    }

    void replyTo(HttpExchange exchange, String code, Object body) throws IOException {
        reply(exchange, code, body);
    }
}
