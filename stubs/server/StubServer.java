/*
 * Backend stand-in: a small working stand-in for the flower marketplace app's backend, which can't be
 * had. It serves on 127.0.0.1 the endpoints the app calls (IFlowerApi, under /api/), the seller's own
 * goods list (GET goods/shoper/query) and an upload endpoint standing in for Qiniu (/qiniu/upload),
 * with in-memory state seeded from server/seed.json. Written from the app's own call sites and
 * entity classes; every answer is worked out from the stored state.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

public final class StubServer {

    /** Paths (under /api/) answered without a logged-in user. */
    private static final Set<String> PUBLIC = new HashSet<>(Arrays.asList(
            "version", "verify/getcode", "verify/checkcode", "users/register", "users/login", "users/resetpass",
            "plats/catetree", "plats/cate_attrs", "plats/attach_params", "plats/adlist", "plats/feedicts",
            "plats/logistics", "goods/search", "goods/shop_search", "goods/skuinfo", "shops/profiles"));

    /** Placeholder image (1x1 PNG) served for the seed's picture URLs. */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==");

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final HttpServer http;
    private final ExecutorService pool;
    private final JsonObject db;
    private final Map<String, Long> tokens = new HashMap<>();          // login token -> user id
    private final Map<String, String> codes = new HashMap<>();         // mobile#scene -> last verify code made
    private final Map<String, String> liveCodes = new HashMap<>();     // mobile#scene -> code not used yet
    private final Set<String> checkedCodes = new HashSet<>();          // mobile#scene passed verify/checkcode
    private final Map<String, Long> uploadTokens = new HashMap<>();    // Qiniu token -> user id
    private final Map<String, byte[]> uploads = new HashMap<>();       // key -> stored bytes

    /** An answer other than success: code (e.g. 400, 401, 403, 404) and message. */
    private static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** One API request. */
    private static final class Req {
        String path;
        String body;
        Map<String, List<String>> query;
        JsonObject json;
        JsonObject user;
        String token;

        String q(String key) {
            List<String> v = query.get(key);
            return v == null || v.isEmpty() ? null : v.get(0);
        }

        long ql(String key, long def) {
            String v = q(key);
            try {
                return v == null || v.trim().isEmpty() ? def : Long.parseLong(v.trim());
            } catch (NumberFormatException e) {
                throw new Fail(400, "参数错误: " + key);
            }
        }
    }

    // ------------------------------------------------------------------ lifecycle

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        String seed = readSeed().replace("{host}", "http://127.0.0.1:" + http.getAddress().getPort());
        db = new JsonParser().parse(seed).getAsJsonObject();
        prepareStore();
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::exchange);
        http.start();
    }

    /** Starts the stand-in on 127.0.0.1:port (0 = a free port) and returns it running. */
    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/api/";
    }

    public String uploadUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/qiniu/upload";
    }

    /** The last verify code made for mobile and scene (1 register, 2 reset password, 3 pay password), or null. */
    public synchronized String lastVerifyCode(String mobile, int scene) {
        return codes.get(mobile + "#" + scene);
    }

    /**
     * The live store: tables by name (users, shops, goods, categories, addresses, cards, carts, collects,
     * orders, trades, cashes, afters, supplier_applys, category_applys, prepays, ...). Read or change it
     * only while holding the server's lock: synchronized (server) { ... }.
     */
    public JsonObject state() {
        return db;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws InterruptedException {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Backend stand-in listening: " + server.baseUrl() + " (uploads: " + server.uploadUrl() + ")");
        new CountDownLatch(1).await();
    }

    private static String readSeed() throws IOException {
        InputStream in = StubServer.class.getClassLoader().getResourceAsStream("server/seed.json");
        if (in == null) in = new FileInputStream(new File("stubs/server/seed.json"));
        try (InputStream s = in) {
            return new String(readAll(s), StandardCharsets.UTF_8);
        }
    }

    private void prepareStore() {
        db.remove("_about");
        for (String t : new String[]{"users", "shops", "goods", "categories", "cate_attrs", "attach_params", "ads",
                "logistics", "feedicts", "addresses", "cards", "carts", "collects", "orders", "trades",
                "cashes", "afters", "supplier_applys", "category_applys", "prepays"}) {
            if (!db.has(t)) db.add(t, new JsonArray());
        }
        String now = now();
        for (JsonObject u : rows("users")) {
            for (String k : new String[]{"create_time", "update_time"}) if (!u.has(k)) u.addProperty(k, now);
        }
        for (JsonObject g : rows("goods")) {
            JsonObject shop = byId("shops", l(g, "shop_id"));
            for (String k : new String[]{"address", "province_id", "province_name", "city_id", "city_name", "district_id", "district_name"}) {
                if (!g.has(k) && shop != null && shop.has(k)) g.add(k, shop.get(k));
            }
            for (String k : new String[]{"create_time", "update_time"}) if (!g.has(k)) g.addProperty(k, now);
        }
        for (JsonObject s : rows("shops")) {
            for (String k : new String[]{"create_time", "update_time"}) if (!s.has(k)) s.addProperty(k, now);
        }
        for (String t : new String[]{"addresses", "cards"}) {
            for (JsonObject o : rows(t)) {
                for (String k : new String[]{"create_time", "update_time"}) if (!o.has(k)) o.addProperty(k, now);
                if (!o.has("delete_time")) o.addProperty("delete_time", "");
            }
        }
        db.add("seq", new JsonObject());
    }

    // ------------------------------------------------------------------ HTTP plumbing

    private void exchange(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = readAll(ex.getRequestBody());
            if (path.startsWith("/api/")) {
                api(ex, path.substring(5), new String(body, StandardCharsets.UTF_8));
            } else if (path.equals("/qiniu/upload") && "POST".equals(ex.getRequestMethod())) {
                upload(ex, body);
            } else if (path.startsWith("/files/")) {
                byte[] file;
                synchronized (this) {
                    file = uploads.get(path.substring(7));
                }
                if (file == null && path.startsWith("/files/seed/")) file = PNG;
                if (file == null) send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, "application/octet-stream", file);
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void api(HttpExchange ex, String path, String body) throws IOException {
        Req r = new Req();
        r.path = path;
        r.body = body;
        r.query = parseQuery(ex.getRequestURI().getRawQuery());
        JsonObject envelope = new JsonObject();
        JsonElement bare = null;
        synchronized (this) {
            try {
                authenticate(ex, r);
                if (path.equals("version")) {
                    bare = version();
                } else {
                    JsonElement data = route(r);
                    envelope.addProperty("code", 200);
                    envelope.addProperty("msg", "success");
                    envelope.add("data", data == null ? new JsonObject() : data);
                }
            } catch (Fail f) {
                envelope = failure(f.code, f.getMessage());
            } catch (RuntimeException e) {
                e.printStackTrace();
                envelope = failure(500, "服务器内部错误: " + e);
            }
        }
        JsonElement out = bare != null ? bare : envelope;
        System.out.println("[stub] " + ex.getRequestMethod() + " /api/" + path
                + (bare != null ? "" : " -> " + envelope.get("code") + " " + envelope.get("msg").getAsString()));
        send(ex, 200, "application/json;charset=UTF-8", gson.toJson(out).getBytes(StandardCharsets.UTF_8));
    }

    private static JsonObject failure(int code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        o.add("data", new JsonObject());
        return o;
    }

    /** Reads token/uid/timestamp/sign, checks the sign when a token is sent, and finds the user. */
    private void authenticate(HttpExchange ex, Req r) {
        String token = header(ex, "token");
        if (!token.isEmpty()) {
            String expected = md5(md5(r.body + "&uid=" + header(ex, "uid") + "&timestamp=" + header(ex, "timestamp")
                    + "&token=" + token).substring(4, 28));
            if (!expected.equals(header(ex, "sign"))) throw new Fail(403, "签名错误");
            Long uid = tokens.get(token);
            if (uid != null) {
                r.user = byId("users", uid);
                r.token = token;
            }
        }
        if (r.user == null && !PUBLIC.contains(r.path)) throw new Fail(401, "请先登录");
        if (!r.body.trim().isEmpty()) {
            try {
                JsonElement e = new JsonParser().parse(r.body);
                r.json = e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
            } catch (RuntimeException e) {
                throw new Fail(400, "请求格式错误");
            }
        } else {
            r.json = new JsonObject();
        }
    }

    private static String header(HttpExchange ex, String name) {
        String v = ex.getRequestHeaders().getFirst(name);
        return v == null ? "" : v.trim();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(bytes);
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static Map<String, List<String>> parseQuery(String raw) {
        Map<String, List<String>> map = new HashMap<>();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = decode(eq < 0 ? pair : pair.substring(0, eq));
            String v = eq < 0 ? "" : decode(pair.substring(eq + 1));
            map.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
        }
        return map;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            throw new Fail(400, "参数编码错误");
        }
    }

    /** The Qiniu stand-in: multipart parts token, key, file; stores the bytes under the key. */
    private void upload(HttpExchange ex, byte[] body) throws IOException {
        String type = header(ex, "Content-Type");
        int b = type.indexOf("boundary=");
        Map<String, byte[]> parts = new HashMap<>();
        if (b >= 0) {
            String boundary = "--" + type.substring(b + 9).replace("\"", "").split(";")[0].trim();
            String all = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : all.split(java.util.regex.Pattern.quote(boundary))) {
                int headEnd = part.indexOf("\r\n\r\n");
                if (headEnd < 0) continue;
                String head = part.substring(0, headEnd);
                int n = head.indexOf("name=\"");
                if (n < 0) continue;
                String name = head.substring(n + 6, head.indexOf('"', n + 6));
                String content = part.substring(headEnd + 4);
                if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
                parts.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
            }
        }
        String token = parts.containsKey("token") ? new String(parts.get("token"), StandardCharsets.UTF_8).trim() : "";
        byte[] file = parts.get("file");
        JsonObject res = new JsonObject();
        int status;
        synchronized (this) {
            if (!uploadTokens.containsKey(token)) {
                status = 401;
                res.addProperty("error", "bad token");
            } else if (file == null) {
                status = 400;
                res.addProperty("error", "file is empty");
            } else {
                String hash = md5(file);
                String key = parts.containsKey("key") ? new String(parts.get("key"), StandardCharsets.UTF_8).trim() : "";
                if (key.isEmpty()) key = hash;
                uploads.put(key, file);
                status = 200;
                res.addProperty("key", key);
                res.addProperty("hash", hash);
            }
        }
        System.out.println("[stub] POST /qiniu/upload -> " + status + " " + res);
        send(ex, status, "application/json;charset=UTF-8", gson.toJson(res).getBytes(StandardCharsets.UTF_8));
    }

    // ------------------------------------------------------------------ routing

    private JsonElement route(Req r) {
        switch (r.path) {
            case "verify/getcode": return getCode(r);
            case "verify/checkcode": return checkCode(r);
            case "verify/checkpaypass": checkPayCode(r.user, str(r.json, "pay_code")); return ok();
            case "users/register": return register(r);
            case "users/login": return login(r);
            case "users/resetpass": return resetPass(r);
            case "users/update": return updateUser(r);
            case "users/query": return userView(r.user, r.token);
            case "users/address/query": return list(mine("addresses", r));
            case "users/address/add": return saveOwned("addresses", r, false);
            case "users/address/update": return saveOwned("addresses", r, true);
            case "users/address/delete": return deleteOwned("addresses", r);
            case "users/account/query": return list(mine("cards", r));
            case "users/account/add": return saveOwned("cards", r, false);
            case "users/account/update": return saveOwned("cards", r, true);
            case "users/account/delete": return deleteOwned("cards", r);
            case "users/account/info": return accountInfo(r.user);
            case "users/account/trading_record": return tradingRecords(r);
            case "users/account/sts_info": return monthTotals(r);
            case "users/cart/add": return cartAdd(r);
            case "users/cart/update": return cartUpdate(r);
            case "users/cart/remove": return cartRemove(r);
            case "users/cart/query": return list(mine("carts", r));
            case "users/collect/add": return collectAdd(r);
            case "users/collect/remove": return collectRemove(r);
            case "users/collect/query": return list(mine("collects", r));
            case "plats/catetree": return categoryTree(null);
            case "plats/cate_attrs": return db.get("cate_attrs");
            case "plats/attach_params": return db.get("attach_params");
            case "plats/adlist": return db.get("ads");
            case "plats/feedicts": return db.get("feedicts");
            case "plats/logistics": return logisticsList();
            case "cstores/qiniu/token": return qiniuToken(r);
            case "goods/search": return goodsSearch(r, null);
            case "goods/shoper/query": return goodsSearch(r, myShop(r, true));
            case "goods/shop_search": return shopSearch(r);
            case "goods/skuinfo": return skuInfo(r);
            case "goods/create": return saveGoods(r, false);
            case "goods/update": return saveGoods(r, true);
            case "goods/optshelves": return shelves(r);
            case "shops/query": return shopQuery(r);
            case "shops/update": return shopUpdate(r);
            case "shops/profiles": return shopProfiles(r);
            case "shops/catetree": return categoryTree(myShop(r, true));
            case "shops/freeze_money": return freezeMoney(r);
            case "applys/supplier/create": return supplierApply(r);
            case "applys/category/create": return categoryApply(r);
            case "applys/category/query": return list(mine("category_applys", r));
            case "applys/cash/create": return cashApply(r);
            case "applys/cash/query": return cashRecords(r);
            case "orders/customer/create": return createOrder(r);
            case "orders/customer/query": return customerOrders(r);
            case "orders/detail": return orderDetail(r);
            case "orders/customer/cancel": return cancelOrder(r);
            case "orders/customer/confirm": return confirmOrder(r);
            case "orders/shoper/query": return shopOrders(r);
            case "orders/shoper/checkin": return checkIn(r);
            case "orders/shoper/statistics": return shopStatistics(r);
            case "payment/platpay/pay_order": return payByBalance(r);
            case "payment/wxpay/prepay_order": return prepay(r, true);
            case "payment/wxpay/prepay_recharge": return prepay(r, false);
            case "orders/customer/after/create": return afterCreate(r);
            case "orders/customer/after/update": return afterUpdate(r);
            case "orders/customer/after/cancel": return afterCancel(r);
            case "orders/customer/after/query": return afterList(r, false);
            case "orders/shoper/after/query": return afterList(r, true);
            case "orders/item/after_detail": return afterDetail(r);
            case "orders/shoper/after/appeal": return afterAppeal(r);
            case "orders/shoper/after/compensate": return afterCompensate(r);
            default: throw new Fail(404, "接口不存在: " + r.path);
        }
    }

    // ------------------------------------------------------------------ version, verify codes, users

    private JsonObject version() {
        return obj("android_app_current_verison", "1.0.0", "android_app_min_version", "1.0.0", "appVersion", "1.0.0",
                "buildTime", "", "gitCommitid", "", "goVersion", "", "ios_app_current_version", "1.0.0",
                "ios_app_min_version", "1.0.0", "systemTime", now());
    }

    private JsonElement getCode(Req r) {
        String mobile = mobile(r.q("mobile"));
        int scene = (int) r.ql("scene", 0);
        if (scene < 1 || scene > 3) throw new Fail(400, "验证码场景错误");
        boolean exists = userByMobile(mobile) != null;
        if (scene == 1 && exists) throw new Fail(400, "该手机号已注册");
        if (scene != 1 && !exists) throw new Fail(400, "该手机号未注册");
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(mobile + "#" + scene, code);
        liveCodes.put(mobile + "#" + scene, code);
        checkedCodes.remove(mobile + "#" + scene);
        System.out.println("[stub] verify code for " + mobile + " scene " + scene + ": " + code);
        return ok();
    }

    private JsonElement checkCode(Req r) {
        String mobile = mobile(str(r.json, "mobile", "account"));
        int scene = r.json.has("scene") ? (int) l(r.json, "scene") : 1;
        String key = mobile + "#" + scene;
        String code = str(r.json, "verify_code", "verification_code", "code");
        if (code.isEmpty() || !code.equals(liveCodes.get(key))) throw new Fail(400, "验证码错误");
        checkedCodes.add(key);
        return new JsonPrimitive(true);
    }

    private JsonElement register(Req r) {
        String mobile = mobile(str(r.json, "mobile", "account"));
        String password = str(r.json, "password");
        if (userByMobile(mobile) != null) throw new Fail(400, "该手机号已注册");
        if (password.length() < 6) throw new Fail(400, "密码至少6位");
        String key = mobile + "#1";
        String code = str(r.json, "verify_code", "verification_code");
        if (code.isEmpty() ? !checkedCodes.contains(key) : !code.equals(liveCodes.get(key))) {
            throw new Fail(400, "验证码错误或未验证");
        }
        liveCodes.remove(key);
        checkedCodes.remove(key);
        String nick = str(r.json, "nick_name", "userName", "user_name");
        JsonObject u = obj("id", nextId("users"), "mobile", mobile, "nick_name", nick.isEmpty() ? mobile : nick,
                "password", password, "sex", l(r.json, "sex"), "province_name", str(r.json, "province_name"),
                "province_id", l(r.json, "province_id"), "city_id", l(r.json, "city_id"), "city_name", str(r.json, "city_name"),
                "district_id", l(r.json, "district_id"), "district_name", str(r.json, "district_name"),
                "detail_address", str(r.json, "detail_address"), "icon_url", str(r.json, "icon_url"), "remark", "",
                "user_name", str(r.json, "user_name", "userName"), "pay_code", str(r.json, "pay_code"), "status", 1,
                "user_type", 2, "balance", 0, "total_income", 0, "total_expense", 0,
                "create_time", now(), "update_time", now());
        table("users").add(u);
        return obj("id", u.get("id"));
    }

    private JsonElement login(Req r) {
        JsonObject u = userByMobile(str(r.json, "mobile", "account"));
        if (u == null) throw new Fail(400, "账号不存在");
        if (!str(u, "password").equals(str(r.json, "password"))) throw new Fail(400, "密码错误");
        String token = hex(16);
        tokens.put(token, l(u, "id"));
        return obj("token", token, "user_type", u.get("user_type"));
    }

    private JsonElement resetPass(Req r) {
        String mobile = mobile(str(r.json, "mobile", "account"));
        JsonObject u = userByMobile(mobile);
        if (u == null) throw new Fail(400, "该手机号未注册");
        String code = str(r.json, "verify_code", "verification_code");
        if (code.isEmpty() || !code.equals(liveCodes.get(mobile + "#2"))) throw new Fail(400, "验证码错误");
        String pass = str(r.json, "new_pass", "password");
        String confirm = str(r.json, "confirm_pass", "confirm_password");
        if (pass.length() < 6) throw new Fail(400, "密码至少6位");
        if (!confirm.isEmpty() && !confirm.equals(pass)) throw new Fail(400, "两次输入的密码不一致");
        liveCodes.remove(mobile + "#2");
        u.addProperty("password", pass);
        u.addProperty("update_time", now());
        return ok();
    }

    /** The client posts its whole User; only the profile, password and pay password are taken. */
    private JsonElement updateUser(Req r) {
        JsonObject u = r.user;
        for (String k : new String[]{"nick_name", "icon_url", "province_name", "city_name", "district_name",
                "detail_address", "remark", "user_name"}) {
            if (r.json.has(k) && !r.json.get(k).isJsonNull()) u.addProperty(k, str(r.json, k));
        }
        for (String k : new String[]{"sex", "province_id", "city_id", "district_id"}) {
            if (r.json.has(k) && !r.json.get(k).isJsonNull()) u.addProperty(k, l(r.json, k));
        }
        String password = str(r.json, "password");
        if (!password.isEmpty()) {
            if (password.length() < 6) throw new Fail(400, "密码至少6位");
            u.addProperty("password", password);
        }
        String payCode = str(r.json, "pay_code");
        if (!payCode.isEmpty()) {
            if (!payCode.matches("\\d{6}")) throw new Fail(400, "支付密码须为6位数字");
            u.addProperty("pay_code", payCode);
        }
        u.addProperty("update_time", now());
        return ok();
    }

    private JsonObject userView(JsonObject u, String token) {
        JsonObject v = copy(u);
        for (String k : new String[]{"balance", "total_income", "total_expense"}) v.remove(k);
        for (String k : new String[]{"nick_name", "password", "province_name", "city_name", "district_name",
                "detail_address", "icon_url", "remark", "user_name", "pay_code", "create_time", "update_time", "delete_time"}) {
            if (!v.has(k)) v.addProperty(k, "");
        }
        for (String k : new String[]{"sex", "province_id", "city_id", "district_id", "status", "update_by"}) {
            if (!v.has(k)) v.addProperty(k, 0);
        }
        if (token != null) v.addProperty("token", token);
        return v;
    }

    private void checkPayCode(JsonObject u, String payCode) {
        if (str(u, "pay_code").isEmpty()) throw new Fail(400, "请先设置支付密码");
        if (!str(u, "pay_code").equals(payCode)) throw new Fail(400, "支付密码错误");
    }

    // ------------------------------------------------------------------ addresses and bank cards

    private static final String[] ADDRESS_FIELDS = {"address", "city_id", "city_name", "district_id", "district_name",
            "mobile", "province_id", "province_name", "user_name"};
    private static final String[] CARD_FIELDS = {"account_no", "account_type", "account_org_name", "account_name"};

    /** Adds or (update = true) updates an address/card; one default per user. */
    private JsonElement saveOwned(String t, Req r, boolean update) {
        JsonObject row;
        if (update) {
            row = owned(t, r, l(r.json, "id"));
        } else {
            row = obj("id", nextId(t), "user_id", r.user.get("id"), "create_time", now(), "delete_time", "");
            table(t).add(row);
        }
        for (String k : t.equals("cards") ? CARD_FIELDS : ADDRESS_FIELDS) {
            if (r.json.has(k) && !r.json.get(k).isJsonNull()) row.add(k, r.json.get(k));
            else if (!row.has(k)) row.add(k, k.endsWith("_id") || k.endsWith("_type") ? new JsonPrimitive(0) : new JsonPrimitive(""));
        }
        if (t.equals("cards") && str(row, "account_no").isEmpty() || t.equals("addresses") && str(row, "address").isEmpty()) {
            if (!update) table(t).remove(row);
            throw new Fail(400, t.equals("cards") ? "请填写卡号" : "请填写详细地址");
        }
        if (r.json.has("is_default") && !r.json.get("is_default").isJsonNull()) row.addProperty("is_default", l(r.json, "is_default"));
        if (!row.has("is_default")) row.addProperty("is_default", mine(t, r).size() == 1 ? 1 : -1);
        if (l(row, "is_default") == 1) {
            for (JsonObject o : mine(t, r)) if (o != row) o.addProperty("is_default", -1);
        }
        row.addProperty("update_time", now());
        return obj("id", row.get("id"));
    }

    private JsonElement deleteOwned(String t, Req r) {
        table(t).remove(owned(t, r, l(r.json, "id")));
        return ok();
    }

    private JsonObject owned(String t, Req r, long id) {
        JsonObject row = byId(t, id);
        if (row == null || l(row, "user_id") != l(r.user, "id")) throw new Fail(404, "记录不存在");
        return row;
    }

    private List<JsonObject> mine(String t, Req r) {
        long uid = l(r.user, "id");
        return where(t, o -> l(o, "user_id") == uid);
    }

    // ------------------------------------------------------------------ wallet, trades, cash

    private JsonElement accountInfo(JsonObject u) {
        return obj("balance", l(u, "balance"), "id", l(u, "id"), "total_expense", l(u, "total_expense"),
                "total_income", l(u, "total_income"), "update_time", str(u, "update_time"), "user_id", l(u, "id"));
    }

    /** Moves money on a user's balance (positive in, negative out) and writes the ledger row. */
    private void trade(JsonObject u, long amount, int type, String content, long businessId, String sn) {
        u.addProperty("balance", l(u, "balance") + amount);
        String total = amount >= 0 ? "total_income" : "total_expense";
        u.addProperty(total, l(u, total) + Math.abs(amount));
        u.addProperty("update_time", now());
        JsonObject dict = byId("feedicts", type);
        table("trades").add(obj("id", nextId("trades"), "user_id", u.get("id"), "amount", Math.abs(amount),
                "income_or_expend", amount >= 0 ? 1 : 2, "type", type, "type_name", dict == null ? "" : str(dict, "value"),
                "content", content, "business_id", businessId, "PlatPaySn", sn == null ? "" : sn, "ext_biz_id", "",
                "create_by", u.get("id"), "create_time", now()));
    }

    private JsonElement tradingRecords(Req r) {
        String month = month(r);
        long type = r.ql("type", 0);
        List<JsonObject> rows = where("trades", t -> l(t, "user_id") == l(r.user, "id")
                && str(t, "create_time").startsWith(month) && (type == 0 || l(t, "type") == type));
        rows.sort(Comparator.comparingLong((JsonObject t) -> l(t, "id")).reversed());
        return page(rows, r);
    }

    private JsonElement monthTotals(Req r) {
        long uid = l(r.user, "id");
        long[] asked = sums(uid, month(r));
        long[] today = sums(uid, now().substring(0, 10));
        long[] thisMonth = sums(uid, now().substring(0, 7));
        return obj("result", obj("total_expend", asked[1], "total_income", asked[0]),
                "current", obj("today_total_expend", today[1], "today_total_income", today[0],
                        "tomonth_total_expend", thisMonth[1], "tomonth_total_income", thisMonth[0]));
    }

    private long[] sums(long uid, String timePrefix) {
        long[] s = new long[2];
        for (JsonObject t : where("trades", t -> l(t, "user_id") == uid && str(t, "create_time").startsWith(timePrefix))) {
            s[l(t, "income_or_expend") == 1 ? 0 : 1] += l(t, "amount");
        }
        return s;
    }

    private String month(Req r) {
        long year = r.ql("year", Long.parseLong(now().substring(0, 4)));
        long month = r.ql("month", Long.parseLong(now().substring(5, 7)));
        return String.format("%04d-%02d", year, month);
    }

    private JsonElement cashApply(Req r) {
        JsonObject card = r.json.has("bankCard") && r.json.get("bankCard").isJsonObject()
                ? r.json.getAsJsonObject("bankCard") : null;
        if (card == null || str(card, "account_no").isEmpty()) throw new Fail(400, "请选择银行卡");
        double amount = r.json.has("cash_amount") ? r.json.get("cash_amount").getAsDouble() : 0;
        if (amount <= 0) throw new Fail(400, "请输入提现金额");
        if (amount > l(r.user, "balance")) throw new Fail(400, "余额不足");
        JsonObject rec = obj("id", nextId("cashes"), "user_id", r.user.get("id"), "account_name", str(card, "account_name"),
                "account_no", str(card, "account_no"), "account_org_name", str(card, "account_org_name"),
                "account_type", l(card, "account_type"), "cash_amount", amount, "status", 0, "update_by", 0,
                "create_time", now(), "update_time", now(), "delete_time", "");
        table("cashes").add(rec);
        trade(r.user, -Math.round(amount), 2, "提现到" + str(card, "account_org_name"), l(rec, "id"), null);
        return obj("id", rec.get("id"));
    }

    private JsonElement cashRecords(Req r) {
        List<JsonObject> rows = mine("cashes", r);
        rows.sort(Comparator.comparingLong((JsonObject t) -> l(t, "id")).reversed());
        if (r.ql("last", 0) == 1 && rows.size() > 1) rows = rows.subList(0, 1);
        return list(rows);
    }

    // ------------------------------------------------------------------ cart and favourites

    private JsonElement cartAdd(Req r) {
        JsonObject g = goodsBySku(l(r.json, "sku_id"));
        if (g == null || l(g, "status") != 1) throw new Fail(400, "商品已下架");
        long count = r.json.has("count") ? l(r.json, "count") : 1;
        if (count < 1) throw new Fail(400, "数量错误");
        JsonObject line = null;
        for (JsonObject c : mine("carts", r)) if (l(c, "sku_id") == l(g, "sku_id")) line = c;
        long total = count + (line == null ? 0 : l(line, "count"));
        if (total > l(g, "stock")) throw new Fail(400, "库存不足");
        if (line == null) {
            line = obj("id", nextId("carts"), "user_id", r.user.get("id"), "sku_id", g.get("sku_id"),
                    "create_time", now(), "delete_time", "");
            table("carts").add(line);
        }
        line.addProperty("count", total);
        line.addProperty("update_time", now());
        return obj("id", line.get("id"));
    }

    private JsonElement cartUpdate(Req r) {
        JsonObject line = owned("carts", r, l(r.json, "id"));
        long count = l(r.json, "count");
        JsonObject g = goodsBySku(l(line, "sku_id"));
        if (count < 1) throw new Fail(400, "数量错误");
        if (g != null && count > l(g, "stock")) throw new Fail(400, "库存不足");
        line.addProperty("count", count);
        line.addProperty("update_time", now());
        return ok();
    }

    private JsonElement cartRemove(Req r) {
        List<Long> ids = new ArrayList<>();
        if (r.json.has("id") && !r.json.get("id").isJsonNull()) ids.add(l(r.json, "id"));
        if (r.json.has("ids") && r.json.get("ids").isJsonArray()) {
            for (JsonElement e : r.json.getAsJsonArray("ids")) ids.add(e.getAsLong());
        }
        if (ids.isEmpty()) throw new Fail(400, "请选择要删除的商品");
        for (long id : ids) table("carts").remove(owned("carts", r, id));
        return ok();
    }

    private JsonElement collectAdd(Req r) {
        long sku = r.json.has("sku_id") ? l(r.json, "sku_id") : 0;
        JsonObject g = sku != 0 ? goodsBySku(sku) : byId("goods", l(r.json, "id"));
        if (g == null || l(g, "status") < 0) throw new Fail(404, "商品不存在");
        for (JsonObject c : mine("collects", r)) if (l(c, "sku_id") == l(g, "sku_id")) return obj("id", c.get("id"));
        JsonObject c = obj("id", nextId("collects"), "user_id", r.user.get("id"), "sku_id", g.get("sku_id"),
                "create_time", now(), "update_time", now(), "delete_time", "");
        table("collects").add(c);
        return obj("id", c.get("id"));
    }

    private JsonElement collectRemove(Req r) {
        table("collects").remove(owned("collects", r, l(r.json, "id")));
        return ok();
    }

    // ------------------------------------------------------------------ catalogue

    private JsonObject category(long id) {
        return byId("categories", id);
    }

    private JsonObject node(JsonObject c, JsonArray children) {
        return obj("id", c.get("id"), "level", c.get("level"), "name", c.get("name"), "pid", c.get("pid"),
                "parentId", c.get("pid"), "childList", children);
    }

    /** The nested category tree: all of it, or for a shop the level-2 categories it may sell. */
    private JsonArray categoryTree(JsonObject shop) {
        Set<Long> allowed = new HashSet<>();
        if (shop != null) for (JsonElement e : shop.getAsJsonArray("cate_ids")) allowed.add(e.getAsLong());
        JsonArray out = new JsonArray();
        for (JsonObject c1 : where("categories", c -> l(c, "level") == 1)) {
            JsonArray level2 = new JsonArray();
            for (JsonObject c2 : where("categories", c -> l(c, "pid") == l(c1, "id"))) {
                if (shop != null && !allowed.contains(l(c2, "id"))) continue;
                JsonArray level3 = new JsonArray();
                for (JsonObject c3 : where("categories", c -> l(c, "pid") == l(c2, "id"))) level3.add(node(c3, new JsonArray()));
                level2.add(node(c2, level3));
            }
            if (shop == null || level2.size() > 0) out.add(node(c1, level2));
        }
        return out;
    }

    /** The path l1 -> l2 -> l3 of a goods as one nested CategoryTree. */
    private JsonObject catePath(JsonObject g) {
        JsonArray ids = g.getAsJsonArray("cate");
        JsonObject inner = null;
        for (int i = ids.size() - 1; i >= 0; i--) {
            JsonObject c = category(ids.get(i).getAsLong());
            if (c == null) continue;
            JsonArray children = new JsonArray();
            if (inner != null) children.add(inner);
            inner = node(c, children);
        }
        return inner == null ? new JsonObject() : inner;
    }

    /** Category ids found anywhere in client trees, by level (1..3), using the stored levels. */
    private List<Set<Long>> idsByLevel(JsonElement trees) {
        List<Set<Long>> levels = Arrays.asList(new HashSet<>(), new HashSet<>(), new HashSet<>());
        List<JsonElement> todo = new ArrayList<>();
        todo.add(trees);
        while (!todo.isEmpty()) {
            JsonElement e = todo.remove(todo.size() - 1);
            if (e == null || e.isJsonNull()) continue;
            if (e.isJsonArray()) {
                for (JsonElement x : e.getAsJsonArray()) todo.add(x);
            } else if (e.isJsonObject()) {
                JsonObject o = e.getAsJsonObject();
                JsonObject c = category(l(o, "id"));
                if (c != null) levels.get((int) l(c, "level") - 1).add(l(c, "id"));
                for (String k : new String[]{"childList", "child_list", "children"}) todo.add(o.get(k));
            }
        }
        return levels;
    }

    private boolean matchesTrees(JsonElement trees, JsonObject g) {
        if (trees == null || !trees.isJsonArray() || trees.getAsJsonArray().size() == 0) return true;
        JsonArray path = g.getAsJsonArray("cate");
        for (JsonElement tree : trees.getAsJsonArray()) {
            List<Set<Long>> levels = idsByLevel(tree);
            boolean ok = true;
            for (int i = 0; i < 3; i++) {
                if (!levels.get(i).isEmpty() && !levels.get(i).contains(path.get(i).getAsLong())) ok = false;
            }
            if (ok) return true;
        }
        return false;
    }

    private JsonArray logisticsList() {
        JsonArray out = new JsonArray();
        for (JsonObject o : rows("logistics")) {
            JsonObject v = copy(o);
            v.remove("level");
            out.add(v);
        }
        return out;
    }

    // ------------------------------------------------------------------ goods

    private JsonObject goodsBySku(long sku) {
        for (JsonObject g : rows("goods")) if (l(g, "sku_id") == sku) return g;
        return null;
    }

    /** A GoodsRes: the stored goods with its category path and its shop's name and icon. */
    private JsonObject goodsView(JsonObject g) {
        JsonObject v = copy(g);
        JsonObject shop = byId("shops", l(g, "shop_id"));
        v.remove("cate");
        v.add("cate_ids", catePath(g));
        v.addProperty("store_name", str(shop, "store_name"));
        v.addProperty("icon", str(shop, "icon"));
        return v;
    }

    private JsonObject conditions(Req r) {
        String c = r.q("conditions");
        if (c == null || c.trim().isEmpty()) return new JsonObject();
        if (!c.trim().startsWith("{")) c = decode(c);      // the app encodes it once more than the query does
        try {
            return new JsonParser().parse(c).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new Fail(400, "查询条件格式错误");
        }
    }

    /** Goods filtered by the request's conditions; shop != null: that shop's goods by `status`. */
    private List<JsonObject> filterGoods(Req r, JsonObject shop) {
        JsonObject cond = conditions(r);
        long status = r.ql("status", shop == null ? 1 : -2);
        long shopId = shop != null ? l(shop, "id") : l(cond, "shop_id");
        String keywords = str(cond, "keywords").trim();
        String color = str(cond, "product_color").trim();
        String shopName = str(cond, "shop_name").trim();
        List<String> tags = new ArrayList<>();
        for (String t : str(cond, "tags").split("\\|")) if (!t.trim().isEmpty()) tags.add(t.trim());
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject g : rows("goods")) {
            long st = l(g, "status");
            if (shop == null ? st != 1 : st < 0 || status != -2 && st != status) continue;
            if (shopId != 0 && l(g, "shop_id") != shopId) continue;
            if (!matchesTrees(cond.get("cate_ids"), g)) continue;
            boolean attrsOk = true;
            for (String a : new String[]{"grade_id", "maturity_id", "spec_id", "branch_id"}) {
                if (l(cond, a) > 0 && l(cond, a) != l(g, a)) attrsOk = false;
            }
            if (!attrsOk) continue;
            List<String> labels = Arrays.asList(str(g, "labels").split(","));
            boolean tagsOk = true;
            for (String t : tags) {
                if (t.equals("平台推荐") ? l(g, "recommend") != 1 : t.equals("产品上新") ? l(g, "is_new") != 1 : !labels.contains(t)) {
                    tagsOk = false;
                }
            }
            if (!tagsOk) continue;
            JsonObject shopOf = byId("shops", l(g, "shop_id"));
            StringBuilder names = new StringBuilder();
            for (JsonElement id : g.getAsJsonArray("cate")) names.append(str(category(id.getAsLong()), "name")).append(' ');
            if (!color.isEmpty() && !names.toString().trim().endsWith(color)) continue;
            if (!shopName.isEmpty() && !str(shopOf, "store_name").contains(shopName)) continue;
            String text = str(g, "title") + ' ' + str(g, "remark") + ' ' + str(g, "keywords") + ' ' + str(g, "labels")
                    + ' ' + names + str(shopOf, "store_name");
            // Colours picked together come as one "|"-joined keywords string: any of them matches.
            if (!keywords.isEmpty() && Arrays.stream(keywords.split("\\|")).noneMatch(k -> text.contains(k.trim()))) continue;
            out.add(g);
        }
        String[] sortKeys = {null, "price", "total_sales", "stock", "grade_id", "maturity_id", "branch_id"};
        long attr = r.ql("sort_attr", 0);
        if (attr >= 1 && attr <= 6) {
            String key = sortKeys[(int) attr];
            Comparator<JsonObject> cmp = Comparator.comparingLong(g -> l(g, key));
            if (!"0".equals(r.q("sort"))) cmp = cmp.reversed();
            out.sort(cmp.thenComparingLong(g -> l(g, "id")));
        }
        return out;
    }

    private JsonElement goodsSearch(Req r, JsonObject shop) {
        JsonArray out = new JsonArray();
        for (JsonObject g : pageOf(filterGoods(r, shop), r)) out.add(goodsView(g));
        return out;
    }

    private JsonElement shopSearch(Req r) {
        JsonArray out = new JsonArray();
        for (JsonObject g : pageOf(filterGoods(r, null), r)) {
            JsonObject shop = byId("shops", l(g, "shop_id"));
            JsonObject row = obj("cate_ids", catePath(g), "icon", str(shop, "icon"), "store_name", str(shop, "store_name"));
            for (String k : new String[]{"branch_id", "flaw_id", "grade_id", "maturity_id", "merit_id", "premium_price",
                    "price", "shop_id", "sku_id", "spec_id", "stock", "total_reviews", "total_sales"}) {
                row.addProperty(k, l(g, k));
            }
            out.add(row);
        }
        return out;
    }

    private JsonElement skuInfo(Req r) {
        JsonArray out = new JsonArray();
        List<String> ids = r.query.get("skuids");
        if (ids != null) {
            for (String s : ids) {
                for (String one : s.split(",")) {
                    JsonObject g = one.trim().isEmpty() ? null : goodsBySku(Long.parseLong(one.trim()));
                    if (g != null && l(g, "status") >= 0) out.add(goodsView(g));
                }
            }
        }
        return out;
    }

    private static final String[] GOODS_FIELDS = {"address", "branch_id", "city_id", "city_name", "district_id",
            "district_name", "flaw_id", "grade_id", "images", "keywords", "maturity_id", "merit_id", "price",
            "province_id", "province_name", "remark", "spec_id", "stock", "title", "weight"};

    private JsonElement saveGoods(Req r, boolean update) {
        JsonObject shop = myShop(r, true);
        JsonObject g, stored = null;
        if (update) {
            stored = byId("goods", l(r.json, "goods_id"));
            if (stored == null || l(stored, "status") < 0 || l(stored, "shop_id") != l(shop, "id")) throw new Fail(404, "商品不存在");
            g = stored.deepCopy(); // a refused update leaves the stored goods as they were
        } else {
            long id = nextId("goods");
            g = obj("id", id, "sku_id", id + 1000, "shop_id", shop.get("id"), "status", 1, "labels", "", "recommend", 0,
                    "is_new", 1, "premium_price", 0, "total_sales", 0, "total_reviews", 0, "create_time", now());
        }
        if (r.json.has("cate_ids") && !r.json.get("cate_ids").isJsonNull()) {
            List<Set<Long>> levels = idsByLevel(r.json.get("cate_ids"));
            if (levels.get(1).size() != 1) throw new Fail(400, "请选择一个品种");
            long l2 = levels.get(1).iterator().next();
            Set<Long> allowed = new HashSet<>();
            for (JsonElement e : shop.getAsJsonArray("cate_ids")) allowed.add(e.getAsLong());
            if (!allowed.contains(l2)) throw new Fail(400, "店铺未开通该品种");
            long l3 = 0;
            for (long c : levels.get(2)) if (l(category(c), "pid") == l2 && levels.get(2).size() == 1) l3 = c;
            JsonArray cate = new JsonArray();
            cate.add(l(category(l2), "pid"));
            cate.add(l2);
            cate.add(l3);
            g.add("cate", cate);
        } else if (!update) {
            throw new Fail(400, "请选择品种");
        }
        for (String k : GOODS_FIELDS) {
            if (r.json.has(k) && !r.json.get(k).isJsonNull()) g.add(k, r.json.get(k));
            else if (!g.has(k)) g.add(k, k.equals("images") ? new JsonArray() : k.endsWith("name") || k.equals("address")
                    || k.equals("keywords") || k.equals("remark") || k.equals("title") ? new JsonPrimitive("") : new JsonPrimitive(0));
        }
        if (str(g, "title").isEmpty()) g.addProperty("title", str(category(g.getAsJsonArray("cate").get(1).getAsLong()), "name"));
        if (l(g, "price") <= 0) throw new Fail(400, "请输入价格");
        if (l(g, "stock") < 0) throw new Fail(400, "库存错误");
        if (g.getAsJsonArray("images").size() == 0) throw new Fail(400, "请上传商品图片");
        g.addProperty("update_time", now());
        if (!update) table("goods").add(g);
        else for (Map.Entry<String, JsonElement> e : g.entrySet()) stored.add(e.getKey(), e.getValue());
        return obj("goods_id", g.get("id"), "sku_id", g.get("sku_id"));
    }

    private JsonElement shelves(Req r) {
        JsonObject shop = myShop(r, true);
        JsonObject g = byId("goods", l(r.json, "goods_id"));
        if (g == null || l(g, "status") < 0 || l(g, "shop_id") != l(shop, "id")) throw new Fail(404, "商品不存在");
        long status = l(r.json, "status");
        if (status < -1 || status > 1) throw new Fail(400, "状态错误");
        g.addProperty("status", status);
        g.addProperty("update_time", now());
        return ok();
    }

    // ------------------------------------------------------------------ shops and applications

    private JsonObject myShop(Req r, boolean required) {
        for (JsonObject s : rows("shops")) if (l(s, "user_id") == l(r.user, "id")) return s;
        if (required) throw new Fail(400, "您还没有开通店铺");
        return null;
    }

    private JsonObject shopView(JsonObject s) {
        JsonObject v = copy(s);
        v.remove("cate_ids");
        return v;
    }

    private JsonElement shopQuery(Req r) {
        JsonObject shop = myShop(r, false);
        return shop == null ? new JsonObject() : shopView(shop);
    }

    private JsonElement shopUpdate(Req r) {
        JsonObject shop = myShop(r, true);
        if (!str(r.json, "icon").isEmpty()) shop.addProperty("icon", str(r.json, "icon"));
        if (!str(r.json, "store_name").isEmpty()) shop.addProperty("store_name", str(r.json, "store_name"));
        shop.addProperty("update_time", now());
        return ok();
    }

    private JsonElement shopProfiles(Req r) {
        JsonArray out = new JsonArray();
        List<String> ids = r.query.get("shopids");
        if (ids != null) {
            for (String s : ids) {
                for (String one : s.split(",")) {
                    JsonObject shop = one.trim().isEmpty() ? null : byId("shops", Long.parseLong(one.trim()));
                    if (shop != null) out.add(shopView(shop));
                }
            }
        }
        return out;
    }

    /** Seller money of paid orders not yet received by the buyer. */
    private JsonElement freezeMoney(Req r) {
        JsonObject shop = myShop(r, false);
        long sum = 0;
        if (shop != null) {
            for (JsonObject o : rows("orders")) {
                long st = l(o.getAsJsonObject("order"), "order_status");
                if (st == 2 || st == 3) sum += sellerIncome(o, l(shop, "id"));
            }
        }
        return obj("freeze_amount", sum);
    }

    private JsonElement supplierApply(Req r) {
        if (myShop(r, false) != null) throw new Fail(400, "您已开通店铺");
        for (JsonObject a : mine("supplier_applys", r)) {
            if (l(a, "status") == 0) throw new Fail(400, "已存在审核中的申请，请等待审核");
        }
        if (str(r.json, "company_full_name").isEmpty() && str(r.json, "company_short_name").isEmpty()) {
            throw new Fail(400, "请填写公司名称");
        }
        JsonObject a = copy(r.json);
        a.addProperty("id", nextId("supplier_applys"));
        a.add("user_id", r.user.get("id"));
        a.addProperty("status", 0);
        a.addProperty("create_time", now());
        table("supplier_applys").add(a);
        return obj("id", a.get("id"));
    }

    private JsonElement categoryApply(Req r) {
        JsonElement trees = r.json.has("cate_ids") ? r.json.get("cate_ids") : r.json.get("node_list");
        Set<Long> varieties = idsByLevel(trees).get(1);
        if (varieties.isEmpty()) throw new Fail(400, "请选择品种");
        Map<Long, JsonArray> byParent = new TreeMap<>();
        for (long id : new java.util.TreeSet<>(varieties)) {
            JsonObject c = category(id);
            byParent.computeIfAbsent(l(c, "pid"), k -> new JsonArray()).add(node(c, new JsonArray()));
        }
        JsonArray cate = new JsonArray();
        for (Map.Entry<Long, JsonArray> e : byParent.entrySet()) cate.add(node(category(e.getKey()), e.getValue()));
        String reason = str(r.json, "reason", "content");
        long type = r.json.has("type") ? l(r.json, "type") : l(r.json, "apply_type");
        JsonObject a = obj("id", nextId("category_applys"), "user_id", r.user.get("id"), "type", type, "reason", reason,
                "cate_ids", cate, "status", 0, "update_by", 0, "create_time", now(), "update_time", now());
        table("category_applys").add(a);
        return obj("id", a.get("id"));
    }

    private JsonElement qiniuToken(Req r) {
        long scene = r.ql("scene", 0);
        if (scene < 1 || scene > 6) throw new Fail(400, "上传场景错误");
        String token = "stub-" + scene + "-" + hex(12);
        uploadTokens.put(token, l(r.user, "id"));
        return obj("token", token);
    }

    // ------------------------------------------------------------------ orders

    private JsonElement createOrder(Req r) {
        JsonArray reqItems = r.json.has("order_items") && r.json.get("order_items").isJsonArray()
                ? r.json.getAsJsonArray("order_items") : new JsonArray();
        if (reqItems.size() == 0) throw new Fail(400, "请选择商品");
        JsonObject lg = byId("logistics", l(r.json, "logistics_id"));
        if (lg == null) throw new Fail(400, "请选择物流方式");
        boolean pickup = l(lg, "id") == 1;
        if (!pickup && str(r.json, "address").isEmpty()) throw new Fail(400, "请选择收货地址");
        List<JsonObject> goods = new ArrayList<>();
        Map<Long, Long> wanted = new HashMap<>();
        for (JsonElement e : reqItems) {
            JsonObject it = e.getAsJsonObject();
            JsonObject g = it.has("sku_id") ? goodsBySku(l(it, "sku_id")) : byId("goods", l(it, "good_id"));
            long q = l(it, "quantity");
            if (g == null || l(g, "status") != 1) throw new Fail(400, "商品已下架");
            if (q < 1) throw new Fail(400, "商品数量错误");
            wanted.merge(l(g, "id"), q, Long::sum);
            if (wanted.get(l(g, "id")) > l(g, "stock")) throw new Fail(400, "库存不足: " + str(g, "title"));
            goods.add(g);
        }
        long orderId = Long.parseLong(now().substring(0, 10).replace("-", "") + String.format("%04d", nextId("orders") % 10000));
        JsonArray items = new JsonArray();
        long net = 0, premium = 0, buyerCharge = 0, shoperCharge = 0, weight = 0;
        Set<Long> shops = new HashSet<>();
        for (int i = 0; i < reqItems.size(); i++) {
            JsonObject it = reqItems.get(i).getAsJsonObject();
            JsonObject g = goods.get(i);
            JsonObject shop = byId("shops", l(g, "shop_id"));
            long q = l(it, "quantity");
            g.addProperty("stock", l(g, "stock") - q);
            net += l(g, "price") * q;
            premium += (l(g, "price") + l(g, "premium_price")) * q;
            buyerCharge += l(it, "buyer_charge");
            shoperCharge += l(it, "shoper_charge");
            weight += l(g, "weight") * q;
            shops.add(l(g, "shop_id"));
            JsonArray path = g.getAsJsonArray("cate");
            JsonObject attrs = obj("branch_id", l(g, "branch_id"), "flaw_id", l(g, "flaw_id"), "grade_id", l(g, "grade_id"),
                    "maturity_id", l(g, "maturity_id"), "merit_id", l(g, "merit_id"), "spec_id", l(g, "spec_id"));
            items.add(obj("id", nextId("items"), "order_id", orderId, "goods_id", g.get("id"), "goods_title", str(g, "title"),
                    "sku_id", g.get("sku_id"), "shop_id", g.get("shop_id"), "shop_name", str(shop, "store_name"),
                    "shop_icon", str(shop, "icon"), "price", l(g, "price"), "premium_price", l(g, "premium_price"),
                    "quantity", q, "weight", l(g, "weight"), "buyer_charge", l(it, "buyer_charge"),
                    "shoper_charge", l(it, "shoper_charge"),
                    "sku_cate_str", path.get(0).getAsLong() + "," + path.get(1).getAsLong() + "," + path.get(2).getAsLong(),
                    "sku_images", copy(g.get("images")), "goods_attrs", gson.toJson(attrs), "status", 0,
                    "after_status", 0, "checkin_by", 0, "checkin_time", "", "create_time", now(), "update_by", 0,
                    "update_time", now()));
        }
        long packaging = pickup ? 0 : l(r.json, "pre_packaging_fee");
        long freight = pickup ? 0 : l(r.json, "pre_logistics_fee");
        long discount = l(r.json, "total_discount");
        long total = l(r.json, "total_money") > 0 ? l(r.json, "total_money") : premium + buyerCharge + packaging + freight - discount;
        JsonObject order = obj("id", orderId, "user_id", r.user.get("id"), "order_status", 1,
                "name", str(r.json, "name"), "mobile", str(r.json, "mobile"), "address", str(r.json, "address"),
                "province_id", l(r.json, "province_id"), "province_name", str(r.json, "province_name"),
                "city_id", l(r.json, "city_id"), "city_name", str(r.json, "city_name"),
                "district_id", l(r.json, "district_id"), "district_name", str(r.json, "district_name"),
                "post_code", str(r.json, "post_code"), "logistics_id", lg.get("id"), "logistics_name", str(lg, "name"),
                "pre_logistics_fee", freight, "pre_packaging_fee", packaging, "total_net_money", net,
                "total_premium_money", premium, "total_buyer_charge", buyerCharge, "total_shoper_charge", shoperCharge,
                "total_discount", discount, "total_goods", shops.size(), "total_weight", weight, "total_money", total,
                "remark", str(r.json, "remark"), "container_id", 0, "screening_date", "", "pay_channel", -1,
                "pay_plat_sn", "", "plat_pay_sn", "", "pay_time", "", "payment", 0, "delivery_time", "",
                "settlement_time", "", "create_time", now(), "update_by", 0, "update_time", now());
        table("orders").add(obj("order", order, "items", items));
        return obj("order_id", orderId);
    }

    private JsonObject orderById(long id) {
        for (JsonObject o : rows("orders")) if (l(o.getAsJsonObject("order"), "id") == id) return o;
        return null;
    }

    private JsonObject myOrder(Req r, long id) {
        JsonObject o = orderById(id);
        if (o == null || l(o.getAsJsonObject("order"), "user_id") != l(r.user, "id")) throw new Fail(404, "订单不存在");
        return o;
    }

    private List<JsonObject> items(JsonObject o) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : o.getAsJsonArray("items")) out.add(e.getAsJsonObject());
        return out;
    }

    private long sellerIncome(JsonObject o, long shopId) {
        long sum = 0;
        for (JsonObject it : items(o)) {
            if (l(it, "shop_id") == shopId) sum += l(it, "price") * l(it, "quantity") - l(it, "shoper_charge");
        }
        return sum;
    }

    private JsonElement customerOrders(Req r) {
        long status = r.ql("order_status", 1000);
        List<JsonObject> rows = where("orders", o -> l(o.getAsJsonObject("order"), "user_id") == l(r.user, "id")
                && (status == 1000 || l(o.getAsJsonObject("order"), "order_status") == status));
        rows.sort(Comparator.comparingLong((JsonObject o) -> l(o.getAsJsonObject("order"), "id")).reversed());
        return page(rows, r);
    }

    private JsonElement orderDetail(Req r) {
        JsonObject o = orderById(r.ql("order_id", 0));
        JsonObject shop = myShop(r, false);
        boolean seller = false;
        if (o != null && shop != null) for (JsonObject it : items(o)) if (l(it, "shop_id") == l(shop, "id")) seller = true;
        if (o == null || !seller && l(o.getAsJsonObject("order"), "user_id") != l(r.user, "id")) throw new Fail(404, "订单不存在");
        return o;
    }

    private void setStatus(JsonObject o, int orderStatus, int itemStatus) {
        o.getAsJsonObject("order").addProperty("order_status", orderStatus);
        o.getAsJsonObject("order").addProperty("update_time", now());
        if (itemStatus != 0) for (JsonObject it : items(o)) it.addProperty("status", itemStatus);
    }

    private JsonElement payByBalance(Req r) {
        JsonObject o = myOrder(r, l(r.json, "id"));
        JsonObject order = o.getAsJsonObject("order");
        if (l(order, "order_status") != 1) throw new Fail(400, "订单不是待支付状态");
        checkPayCode(r.user, str(r.json, "pay_code"));
        long total = l(order, "total_money");
        if (l(r.user, "balance") < total) throw new Fail(400, "余额不足");
        String sn = "PS" + System.currentTimeMillis() + hex(2);
        trade(r.user, -total, 3, "订单支付", l(order, "id"), sn);
        markPaid(o, 0, sn);
        return obj("id", order.get("id"), "order_status", 2, "pay_channel", 0, "pay_ment", total, "pay_plat_sn", sn,
                "pay_time", str(order, "pay_time"), "plat_pay_sn", sn, "orderCode", String.valueOf(l(order, "id")));
    }

    /** Paid: the order waits for the sellers' check-in on its screening (sorting) day, in its container. */
    private void markPaid(JsonObject o, int channel, String sn) {
        JsonObject order = o.getAsJsonObject("order");
        JsonObject lg = byId("logistics", l(order, "logistics_id"));
        setStatus(o, 2, 1);
        order.addProperty("pay_channel", channel);
        order.addProperty("pay_time", now());
        order.addProperty("payment", l(order, "total_money"));
        order.addProperty("plat_pay_sn", sn);
        order.addProperty("pay_plat_sn", sn);
        order.addProperty("screening_date", now().substring(0, 10));
        order.addProperty("container_id", l(lg, "level") * 10000 + l(order, "id") % 10000);
        for (JsonObject it : items(o)) {
            JsonObject g = byId("goods", l(it, "goods_id"));
            if (g != null) g.addProperty("total_sales", l(g, "total_sales") + l(it, "quantity"));
        }
    }

    private JsonElement cancelOrder(Req r) {
        JsonObject o = myOrder(r, l(r.json, "id"));
        JsonObject order = o.getAsJsonObject("order");
        long status = l(order, "order_status");
        if (status != 1 && status != 2) throw new Fail(400, "当前订单状态不能取消");
        for (JsonObject it : items(o)) {
            JsonObject g = byId("goods", l(it, "goods_id"));
            if (g == null) continue;
            g.addProperty("stock", l(g, "stock") + l(it, "quantity"));
            if (status == 2) g.addProperty("total_sales", Math.max(0, l(g, "total_sales") - l(it, "quantity")));
        }
        if (status == 2) trade(r.user, l(order, "payment"), 7, "订单取消退款", l(order, "id"), str(order, "plat_pay_sn"));
        setStatus(o, -1, 0);
        return ok();
    }

    /** Receipt confirmed: the order is done and each seller is paid its goods money less commission. */
    private JsonElement confirmOrder(Req r) {
        JsonObject o = myOrder(r, l(r.json, "id"));
        JsonObject order = o.getAsJsonObject("order");
        if (l(order, "order_status") != 3) throw new Fail(400, "订单未发货，不能确认收货");
        setStatus(o, 4, 4);
        order.addProperty("settlement_time", now());
        Set<Long> shopIds = new HashSet<>();
        for (JsonObject it : items(o)) shopIds.add(l(it, "shop_id"));
        for (long shopId : shopIds) {
            JsonObject seller = byId("users", l(byId("shops", shopId), "user_id"));
            if (seller != null) trade(seller, sellerIncome(o, shopId), 8, "订单完成收入", l(order, "id"), str(order, "plat_pay_sn"));
        }
        return ok();
    }

    /** Paid orders holding the caller's shop's items, with only those items. */
    private JsonElement shopOrders(Req r) {
        JsonObject shop = myShop(r, true);
        long status = r.ql("order_status", 0);
        long level = r.ql("logistics_level", 0);
        String date = r.q("screening_date") == null ? "" : r.q("screening_date").trim();
        String container = r.q("container_id") == null ? "" : r.q("container_id").trim();
        String orderId = r.q("order_id") == null ? "" : r.q("order_id").trim();
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : rows("orders")) {
            JsonObject order = o.getAsJsonObject("order");
            long st = l(order, "order_status");
            if (status != 0 ? st != status : st < 2) continue;
            if (!date.isEmpty() && !str(order, "screening_date").equals(date)) continue;
            String box = String.valueOf(l(order, "container_id"));
            if (level > 0 && !box.startsWith(String.valueOf(level - 1))) continue;
            if (!container.isEmpty() && !box.equals(container)) continue;
            if (!orderId.isEmpty() && !String.valueOf(l(order, "id")).contains(orderId)) continue;
            JsonArray own = new JsonArray();
            for (JsonObject it : items(o)) if (l(it, "shop_id") == l(shop, "id")) own.add(it);
            if (own.size() > 0) out.add(obj("order", order, "items", own));
        }
        out.sort(Comparator.comparingLong((JsonObject o) -> l(o.getAsJsonObject("order"), "id")).reversed());
        return page(out, r);
    }

    private JsonElement checkIn(Req r) {
        JsonObject shop = myShop(r, true);
        Set<Long> ids = new HashSet<>();
        if (r.json.has("item_id") && !r.json.get("item_id").isJsonNull()) ids.add(l(r.json, "item_id"));
        if (r.json.has("item_ids") && r.json.get("item_ids").isJsonArray()) {
            for (JsonElement e : r.json.getAsJsonArray("item_ids")) ids.add(e.getAsLong());
        }
        if (ids.isEmpty()) throw new Fail(400, "请先选择入位商品");
        int done = 0;
        for (JsonObject o : rows("orders")) {
            if (l(o.getAsJsonObject("order"), "order_status") != 2) continue;
            for (JsonObject it : items(o)) {
                if (ids.contains(l(it, "id")) && l(it, "shop_id") == l(shop, "id") && l(it, "status") == 1) {
                    it.addProperty("status", 2);
                    it.add("checkin_by", r.user.get("id"));
                    it.addProperty("checkin_time", now());
                    it.addProperty("update_time", now());
                    done++;
                }
            }
        }
        if (done < ids.size()) throw new Fail(400, done == 0 ? "没有可入位的商品" : "部分商品入位失败");
        return obj("count", done);
    }

    /** Sales of the caller's shop per variety (level-2 category) and sku, for paid orders in the date range. */
    private JsonElement shopStatistics(Req r) {
        JsonObject shop = myShop(r, true);
        String from = r.q("start_time") == null ? "" : r.q("start_time").trim();
        String to = r.q("end_time") == null ? "" : r.q("end_time").trim();
        long type = r.ql("logistics_type", 0);
        Map<Long, Map<Long, JsonObject>> byCate = new TreeMap<>();
        for (JsonObject o : rows("orders")) {
            JsonObject order = o.getAsJsonObject("order");
            if (l(order, "order_status") < 2) continue;
            String day = str(order, "pay_time").length() >= 10 ? str(order, "pay_time").substring(0, 10) : "";
            if (!from.isEmpty() && day.compareTo(from) < 0 || !to.isEmpty() && day.compareTo(to) > 0) continue;
            if (type == 9 ? l(order, "logistics_id") != 1
                    : type > 0 && !String.valueOf(l(order, "container_id")).startsWith(String.valueOf(type))) continue;
            for (JsonObject it : items(o)) {
                if (l(it, "shop_id") != l(shop, "id")) continue;
                long cate = Long.parseLong(str(it, "sku_cate_str").split(",")[1]);
                JsonObject row = byCate.computeIfAbsent(cate, k -> new LinkedHashMap<>()).computeIfAbsent(l(it, "sku_id"),
                        k -> obj("goods_title", str(it, "goods_title"), "sku_cate_str", str(it, "sku_cate_str"),
                                "goods_attrs", new JsonParser().parse(str(it, "goods_attrs")), "count", 0, "total_price", 0));
                row.addProperty("count", l(row, "count") + l(it, "quantity"));
                row.addProperty("total_price", l(row, "total_price") + l(it, "price") * l(it, "quantity"));
            }
        }
        JsonArray out = new JsonArray();
        for (Map.Entry<Long, Map<Long, JsonObject>> e : byCate.entrySet()) {
            out.add(obj("cate_id", e.getKey(), "items", list(new ArrayList<>(e.getValue().values()))));
        }
        return out;
    }

    /** WeChat prepay for an order or a recharge: recorded with made-up parameters, never paid. */
    private JsonElement prepay(Req r, boolean forOrder) {
        long amount;
        long orderId = 0;
        if (forOrder) {
            JsonObject order = myOrder(r, r.ql("order_id", 0)).getAsJsonObject("order");
            if (l(order, "order_status") != 1) throw new Fail(400, "订单不是待支付状态");
            amount = l(order, "total_money");
            orderId = l(order, "id");
        } else {
            amount = r.ql("amount", 0);
            if (amount <= 0) throw new Fail(400, "请输入充值金额");
        }
        long id = nextId("prepays");
        JsonObject res = obj("id", id, "app_id", "WX_APP_ID_PLACEHOLDER", "partner_id", "1900000000",
                "prepay_id", "wx" + hex(14), "nonce_str", hex(16), "time_stamp", String.valueOf(System.currentTimeMillis() / 1000),
                "pay_sign", hex(16).toUpperCase(), "plat_pay_sn", "WX" + System.currentTimeMillis() + id);
        JsonObject record = copy(res);
        record.add("user_id", r.user.get("id"));
        record.addProperty("kind", forOrder ? "order" : "recharge");
        record.addProperty("order_id", orderId);
        record.addProperty("amount", amount);
        record.addProperty("paid", false);
        record.addProperty("create_time", now());
        table("prepays").add(record);
        return res;
    }

    // ------------------------------------------------------------------ after-sales

    private JsonElement afterCreate(Req r) {
        JsonObject found = null, item = null;
        for (JsonObject o : rows("orders")) {
            for (JsonObject it : items(o)) if (l(it, "id") == l(r.json, "item_id")) { found = o; item = it; }
        }
        if (found == null || l(found.getAsJsonObject("order"), "user_id") != l(r.user, "id")) throw new Fail(404, "订单商品不存在");
        JsonObject order = found.getAsJsonObject("order");
        if (l(order, "order_status") != 4) throw new Fail(400, "订单完成后才能申请售后");
        if (l(item, "after_status") != 0 && l(item, "after_status") != -1) throw new Fail(400, "该商品已申请售后");
        long count = l(r.json, "count");
        if (count < 1 || count > l(item, "quantity")) throw new Fail(400, "售后数量错误");
        JsonObject a = obj("id", nextId("afters"), "user_id", r.user.get("id"), "item_id", item.get("id"),
                "order_id", order.get("id"), "status", 1, "count", count, "appeal_content", "", "result", "",
                "compensate_amount", 0, "create_time", now(), "update_by", 0,
                "goods_id", item.get("goods_id"), "goods_title", item.get("goods_title"), "goods_attrs", item.get("goods_attrs"),
                "sku_id", item.get("sku_id"), "sku_cate_str", item.get("sku_cate_str"), "sku_images", item.get("sku_images"),
                "sku_price", item.get("price"), "sku_premium_price", item.get("premium_price"),
                "sku_quantity", item.get("quantity"), "sku_weight", item.get("weight"), "shop_id", item.get("shop_id"),
                "shop_name", item.get("shop_name"), "shop_icon", item.get("shop_icon"));
        for (String k : new String[]{"address", "city_id", "city_name", "district_id", "district_name", "province_id",
                "province_name", "logistics_id", "logistics_name", "mobile", "name", "post_code", "settlement_time"}) {
            a.add(k, order.get(k));
        }
        fillAfter(a, r.json);
        item.addProperty("after_status", 1);
        table("afters").add(a);
        return obj("id", a.get("id"));
    }

    private void fillAfter(JsonObject a, JsonObject req) {
        for (String k : new String[]{"remark", "problem_name", "solution_name"}) {
            if (req.has(k) && !req.get(k).isJsonNull()) a.addProperty(k, str(req, k));
            else if (!a.has(k)) a.addProperty(k, "");
        }
        for (String k : new String[]{"problem_type", "solution_way", "count"}) {
            if (req.has(k) && !req.get(k).isJsonNull()) a.addProperty(k, l(req, k));
            else if (!a.has(k)) a.addProperty(k, 0);
        }
        if (req.has("images") && req.get("images").isJsonArray()) a.add("images", req.get("images"));
        else if (!a.has("images")) a.add("images", new JsonArray());
        a.addProperty("update_time", now());
    }

    private JsonObject afterRecord(long id) {
        JsonObject a = byId("afters", id);
        if (a == null) throw new Fail(404, "售后单不存在");
        return a;
    }

    private JsonObject itemOf(JsonObject a) {
        for (JsonObject it : items(orderById(l(a, "order_id")))) if (l(it, "id") == l(a, "item_id")) return it;
        throw new Fail(404, "订单商品不存在");
    }

    private JsonElement afterUpdate(Req r) {
        JsonObject a = afterRecord(l(r.json, "id"));
        if (l(a, "user_id") != l(r.user, "id")) throw new Fail(404, "售后单不存在");
        if (l(a, "status") != 1) throw new Fail(400, "售后单已处理，不能修改");
        if (r.json.has("count") && (l(r.json, "count") < 1 || l(r.json, "count") > l(a, "sku_quantity"))) {
            throw new Fail(400, "售后数量错误");
        }
        fillAfter(a, r.json);
        return ok();
    }

    private boolean isShopOf(Req r, JsonObject a) {
        JsonObject shop = myShop(r, false);
        return shop != null && l(shop, "id") == l(a, "shop_id");
    }

    private JsonElement afterCancel(Req r) {
        JsonObject a = afterRecord(l(r.json, "id"));
        if (l(a, "user_id") != l(r.user, "id") && !isShopOf(r, a)) throw new Fail(404, "售后单不存在");
        if (l(a, "status") != 1) throw new Fail(400, "售后单已处理，不能取消");
        a.addProperty("status", -1);
        a.addProperty("update_time", now());
        itemOf(a).addProperty("after_status", -1);
        return ok();
    }

    /** The buyer's records, or (shop list) the shop's records plus the caller's own as a buyer. */
    private JsonElement afterList(Req r, boolean shopList) {
        long status = r.ql("status", 0);
        String orderId = r.q("order_id") == null ? "" : r.q("order_id").trim();
        List<JsonObject> rows = where("afters", a -> (l(a, "user_id") == l(r.user, "id") || shopList && isShopOf(r, a))
                && (status == 0 || status == 1000 || l(a, "status") == status)
                && (orderId.isEmpty() || String.valueOf(l(a, "order_id")).contains(orderId)));
        rows.sort(Comparator.comparingLong((JsonObject a) -> l(a, "id")).reversed());
        return page(rows, r);
    }

    private JsonElement afterDetail(Req r) {
        long itemId = r.ql("item_id", 0);
        List<JsonObject> rows = where("afters", a -> l(a, "item_id") == itemId
                && (l(a, "user_id") == l(r.user, "id") || isShopOf(r, a)));
        if (rows.isEmpty()) throw new Fail(404, "暂无售后信息");
        return rows.get(rows.size() - 1);
    }

    private JsonElement afterAppeal(Req r) {
        JsonObject a = afterRecord(l(r.json, "id"));
        if (!isShopOf(r, a)) throw new Fail(404, "售后单不存在");
        if (l(a, "status") != 1) throw new Fail(400, "售后单已处理");
        String text = str(r.json, "appeal_content", "content", "reason", "appeal");
        if (text.trim().isEmpty()) throw new Fail(400, "请填写申诉内容");
        a.addProperty("appeal_content", text);
        a.addProperty("update_time", now());
        return ok();
    }

    /** The shop pays the compensation from its balance to the buyer; the record is handled. */
    private JsonElement afterCompensate(Req r) {
        JsonObject a = afterRecord(l(r.json, "id"));
        if (!isShopOf(r, a)) throw new Fail(404, "售后单不存在");
        if (l(a, "status") != 1) throw new Fail(400, "售后单已处理");
        long amount = l(r.json, "compensate_amount");
        long max = (l(a, "sku_price") + l(a, "sku_premium_price")) * l(a, "count");
        if (amount <= 0 || amount > max) throw new Fail(400, "补偿金额错误");
        if (l(r.user, "balance") < amount) throw new Fail(400, "余额不足，无法补偿");
        trade(r.user, -amount, 6, "售后补偿", l(a, "order_id"), null);
        trade(byId("users", l(a, "user_id")), amount, 5, "售后退款", l(a, "order_id"), null);
        a.addProperty("compensate_amount", amount);
        a.addProperty("status", 2);
        a.addProperty("result", String.format("商家已补偿%.2f元", amount / 100.0));
        a.add("update_by", r.user.get("id"));
        a.addProperty("update_time", now());
        itemOf(a).addProperty("after_status", 2);
        return ok();
    }

    // ------------------------------------------------------------------ store helpers

    private JsonArray table(String name) {
        return db.getAsJsonArray(name);
    }

    private List<JsonObject> rows(String name) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : table(name)) out.add(e.getAsJsonObject());
        return out;
    }

    private List<JsonObject> where(String name, Predicate<JsonObject> p) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : rows(name)) if (p.test(o)) out.add(o);
        return out;
    }

    private JsonObject byId(String name, long id) {
        for (JsonObject o : rows(name)) if (l(o, "id") == id) return o;
        return null;
    }

    private JsonObject userByMobile(String mobile) {
        for (JsonObject u : rows("users")) if (str(u, "mobile").equals(mobile)) return u;
        return null;
    }

    /** Next id of a table: one more than the largest stored or handed out (orders and items keep only the sequence). */
    private long nextId(String name) {
        JsonObject seq = db.getAsJsonObject("seq");
        long max = l(seq, name);
        if (db.has(name)) for (JsonObject o : rows(name)) max = Math.max(max, l(o, "id"));
        seq.addProperty(name, max + 1);
        return max + 1;
    }

    private JsonObject copy(JsonObject o) {
        return new JsonParser().parse(gson.toJson(o)).getAsJsonObject();
    }

    private JsonElement copy(JsonElement e) {
        return new JsonParser().parse(gson.toJson(e));
    }

    private static JsonArray list(List<JsonObject> rows) {
        JsonArray a = new JsonArray();
        for (JsonObject o : rows) a.add(o);
        return a;
    }

    private static List<JsonObject> pageOf(List<JsonObject> rows, Req r) {
        int start = (int) Math.max(0, r.ql("start", 0));
        int num = (int) r.ql("num", 10);
        if (num <= 0) num = 10;
        return start >= rows.size() ? new ArrayList<>() : rows.subList(start, Math.min(rows.size(), start + num));
    }

    private static JsonArray page(List<JsonObject> rows, Req r) {
        return list(pageOf(rows, r));
    }

    private static JsonObject ok() {
        return new JsonObject();
    }

    /** A JsonObject from key/value pairs; null values are left out. */
    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            String k = (String) kv[i];
            if (v == null) continue;
            if (v instanceof JsonElement) o.add(k, (JsonElement) v);
            else if (v instanceof Number) o.addProperty(k, (Number) v);
            else if (v instanceof Boolean) o.addProperty(k, (Boolean) v);
            else o.addProperty(k, v.toString());
        }
        return o;
    }

    /** A number field, 0 when missing, null or not a number. */
    private static long l(JsonObject o, String k) {
        if (o == null || !o.has(k) || o.get(k).isJsonNull() || !o.get(k).isJsonPrimitive()) return 0;
        try {
            return o.get(k).getAsLong();
        } catch (NumberFormatException e) {
            try {
                return (long) o.get(k).getAsDouble();
            } catch (NumberFormatException e2) {
                return 0;
            }
        }
    }

    /** The first present string among the keys (the app spells some keys more than one way), or "". */
    private static String str(JsonObject o, String... keys) {
        if (o == null) return "";
        for (String k : keys) {
            JsonElement e = o.get(k);
            if (e != null && !e.isJsonNull() && e.isJsonPrimitive()) return e.getAsString();
        }
        return "";
    }

    private static String mobile(String m) {
        if (m == null || !m.trim().matches("1\\d{10}")) throw new Fail(400, "请输入正确的手机号");
        return m.trim();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private static String md5(String s) {
        return md5(s.getBytes(StandardCharsets.UTF_8));
    }

    private static String md5(byte[] bytes) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(bytes)) sb.append(String.format("%02x", x));
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
