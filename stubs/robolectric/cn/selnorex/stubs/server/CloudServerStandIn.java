/*
 * Stand-in for the cloud server (accounts, pairing records, friends and leaderboard, medals, weather, city list,
 * firmware and watch-face lists and files, history): a small HTTP server on 127.0.0.1 that keeps everything in
 * memory and answers the JSON requests of cn.selnorex.server.implement.MServer from what it was sent.
 * A new server holds what cloud-data.json beside this file lists: a firmware package (its zip is made at load), places
 * with their weather, and watch faces (their images are drawn at load); they are kept in its snapshot.
 * The app uploads no day totals, sport, sleep or heart-rate history, so nothing it sends could make medals,
 * leaderboard figures or history: those answer zeros and empty lists.
 * Feedback is kept in the order it came; emergency contacts are kept per account; an uploaded avatar is served under
 * /files/ and named in the sign-in reply (iconUrl).
 */
package cn.selnorex.stubs.server;

import cn.selnorex.server.ServerVal;
import cn.selnorex.server.constant.Urls;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.imageio.ImageIO;

public class CloudServerStandIn {
    public static final int SUCCESS = 0, TOKEN_INVALID = 2001, NO_DD = 2005, WRONG_PASSWORD = 2018,
            NAME_TOO_LONG = 2033, NOT_FOUND = 2404, ACCOUNT_EXISTS = 8002, NO_ACCOUNT = 8003, NOT_PAIRED = 8035;
    private static final long TOKEN_LIFE_S = 30L * 24 * 3600;

    static class Account {
        String accountId, password, userId, userInfoId, registerDate, userName, firstName, lastName, imageSuffix;
        int sex, heightUnit, weightUnit, ddId;
        double height, weight;
        long birthday;
        final List<Map<String, Object>> devices = new ArrayList<>();
        final List<Map<String, Object>> contacts = new ArrayList<>();//紧急联系人 {sosId, name, phone}
    }

    static class Relation {
        int id, from, to, status;//0 待确定 1 确认 2 拒绝
    }

    static class Place {
        String placeId, city, country, text;
        double lat, lng;
        int code, temp;
        int[][] days;
    }

    static class Firmware {
        String productCode, kind, version, build, url;
        int byforce;
    }

    private final Gson gson = new Gson();
    private HttpServer server;
    private int seq = 0;
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Object[]> tokens = new HashMap<>();//token -> {accountId, expiry s}
    private final List<Relation> relations = new ArrayList<>();
    private final List<Place> places = new ArrayList<>();
    private final List<Firmware> firmwares = new ArrayList<>();
    private final Map<Integer, List<String>> watchFaces = new HashMap<>();//appId -> image urls
    private final Map<String, byte[]> files = new HashMap<>();
    private final List<Map<String, Object>> feedbacks = new ArrayList<>();

    /** The data file: firmware with the files of its zip, places, and watch faces as one colour each. */
    static class Data {
        static class FirmwareFiles {
            String productCode, kind, version, build;
            int byforce;
            Map<String, String> files;
        }

        static class Face {
            int appId;
            String color;
        }

        List<FirmwareFiles> firmware;
        List<Place> places;
        List<Face> watchFaces;
    }

    /** A new server, holding what the data file lists. */
    public CloudServerStandIn() {
        try (Reader in = new InputStreamReader(getClass().getResourceAsStream("cloud-data.json"), StandardCharsets.UTF_8)) {
            Data data = gson.fromJson(in, Data.class);
            places.addAll(data.places);
            for (Data.FirmwareFiles f : data.firmware) addFirmware(f.productCode, f.kind, f.version, f.build, f.byforce, zip(f.files));
            for (Data.Face f : data.watchFaces) addWatchFace(f.appId, png(Color.decode(f.color)));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static byte[] zip(Map<String, String> entries) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (Map.Entry<String, String> e : entries.entrySet()) {
                zip.putNextEntry(new ZipEntry(e.getKey()));
                zip.write(e.getValue().getBytes(StandardCharsets.UTF_8));
            }
        }
        return out.toByteArray();
    }

    /** A watch-face picture: a disc of the colour on black. */
    private static byte[] png(Color color) throws IOException {
        BufferedImage image = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillOval(20, 20, 200, 200);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** Starts on 127.0.0.1:port (0 = any free port). */
    public CloudServerStandIn start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    /** Points the app's server setting at this server. */
    public CloudServerStandIn useAsAppServer() {
        System.setProperty(Urls.HOST_PROPERTY, getBaseUrl());
        Urls.HOST = ServerVal.host = getBaseUrl();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** What it holds, written to a file so that a later run of the start command finds the same accounts. */
    static class Snapshot {
        int seq;
        Map<String, Account> accounts;
        Map<String, Object[]> tokens;
        List<Relation> relations;
        List<Place> places;
        List<Firmware> firmwares;
        Map<Integer, List<String>> watchFaces;
        Map<String, byte[]> files;
    }

    public synchronized void save(java.io.File file) throws IOException {
        Snapshot snap = new Snapshot();
        snap.seq = seq;
        snap.accounts = accounts;
        snap.tokens = tokens;
        snap.relations = relations;
        snap.places = places;
        snap.firmwares = firmwares;
        snap.watchFaces = watchFaces;
        snap.files = files;
        java.nio.file.Files.write(file.toPath(), gson.toJson(snap).getBytes(StandardCharsets.UTF_8));
    }

    public synchronized void load(java.io.File file) throws IOException {
        if (!file.isFile()) return;
        Snapshot snap = gson.fromJson(new String(java.nio.file.Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8), Snapshot.class);
        seq = snap.seq;
        accounts.putAll(snap.accounts);
        for (Map.Entry<String, Object[]> t : snap.tokens.entrySet())
            tokens.put(t.getKey(), new Object[] {t.getValue()[0], ((Number) t.getValue()[1]).longValue()});
        relations.addAll(snap.relations);
        if (snap.files == null) return;
        places.clear();
        places.addAll(snap.places);
        firmwares.clear();
        firmwares.addAll(snap.firmwares);
        watchFaces.clear();
        watchFaces.putAll(snap.watchFaces);
        files.clear();
        files.putAll(snap.files);
    }

    /** A place for the city list and weather; days = {code, low, high} per forecast day from today. */
    public synchronized void addPlace(String placeId, String city, String country, double lat, double lng,
                                      int code, int temp, String text, int[]... days) {
        Place p = new Place();
        p.placeId = placeId; p.city = city; p.country = country; p.lat = lat; p.lng = lng;
        p.code = code; p.temp = temp; p.text = text; p.days = days;
        places.add(p);
    }

    /** kind: T touch, R picture, A apollo, N nordic, H heart rate, K g-sensor. */
    public synchronized void addFirmware(String productCode, String kind, String version, String build, int byforce, byte[] data) {
        Firmware f = new Firmware();
        f.productCode = productCode; f.kind = kind; f.version = version; f.build = build; f.byforce = byforce;
        f.url = "/files/fw" + firmwares.size() + ".zip";
        files.put(f.url, data);
        firmwares.add(f);
    }

    /** The feedback that was sent, oldest first. */
    public synchronized List<Map<String, Object>> getFeedbacks() {
        return new ArrayList<>(feedbacks);
    }

    public synchronized void addWatchFace(int appId, byte[] png) {
        String url = "/files/face" + files.size() + ".png";
        files.put(url, png);
        watchFaces.computeIfAbsent(appId, k -> new ArrayList<>()).add(url);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] out;
        int status = 200;
        if (path.startsWith("/files/")) {
            out = files.get(path);
            if (out == null) { status = 404; out = new byte[0]; }
        } else {
            JsonObject b;
            try (InputStreamReader r = new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8)) {
                b = gson.fromJson(r, JsonObject.class);
            }
            if (b == null) b = new JsonObject();
            Map<String, Object> res;
            try {
                res = answer(path, b, ex.getRequestHeaders().getFirst("accessToken"));
            } catch (RuntimeException e) {
                res = fail(9999, e.toString());
            }
            if (res == null) { status = 404; res = fail(404, path); }
            out = gson.toJson(res).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        }
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private Map<String, Object> answer(String path, JsonObject b, String token) {
        switch (path) {
            case "/account/register": return register(b);
            case "/account/login": return login(b);
            case "/account/forgetPassword":
                return accounts.containsKey(str(b, "accountId")) ? ok() : fail(NO_ACCOUNT, "account does not exist");
        }
        Object[] t = tokens.get(token);
        if (t == null || (long) t[1] < System.currentTimeMillis() / 1000) return fail(TOKEN_INVALID, "token invalid");
        Account me = accounts.get((String) t[0]);
        switch (path) {
            case "/account/modifyPassword": {
                Account a = accounts.get(str(b, "accountId"));
                if (a == null) return fail(NO_ACCOUNT, "account does not exist");
                if (!a.password.equals(str(b, "oldPassword"))) return fail(WRONG_PASSWORD, "wrong password");
                a.password = str(b, "newPassword");
                return ok();
            }
            case "/account/edit": {
                String name = str(b, "userName");
                if (name != null && name.length() > 50) return fail(NAME_TOO_LONG, "name too long");
                setProfile(me, b);
                return ok();
            }
            case "/account/uploadImage":
                me.imageSuffix = str(b, "imageSuffix");
                files.put(iconUrl(me), java.util.Base64.getDecoder().decode(str(b, "image")));
                return ok();
            case "/dd/query": {
                Account a = accounts.get(str(b, "accountId"));
                if (a == null) return fail(NO_ACCOUNT, "account does not exist");
                return a.ddId == 0 ? fail(NO_DD, "no dd") : ok("ddId", a.ddId);
            }
            case "/dd/create": {
                Account a = accounts.get(str(b, "accountId"));
                if (a == null) return fail(NO_ACCOUNT, "account does not exist");
                if (a.ddId == 0) a.ddId = ++seq;
                if (str(b, "userName") != null) a.userName = str(b, "userName");
                return ok("ddId", a.ddId);
            }
            case "/device/pair": return pair(me, b);
            case "/device/unPair": {
                List<String> ids = strings(b.getAsJsonArray("deviceIds"));
                if (!me.devices.removeIf(d -> ids.contains(d.get("deviceId")))) return fail(NOT_PAIRED, "device not paired");
                return ok();
            }
            case "/device/list": {
                String product = str(b, "productCode");
                List<Map<String, Object>> list = new ArrayList<>();
                for (Map<String, Object> d : me.devices) {
                    if (product == null || product.isEmpty() || product.equals(d.get("productCode"))) list.add(d);
                }
                return ok("devices", list);
            }
            case "/device/updateVersion": {
                List<String> ids = strings(b.getAsJsonArray("deviceIds"));
                boolean found = false;
                for (Map<String, Object> d : me.devices) {
                    if (ids.contains(d.get("deviceId"))) { d.put("deviceVersion", str(b, "deviceVersion")); found = true; }
                }
                return found ? ok() : fail(NOT_PAIRED, "device not paired");
            }
            case "/firmware/list": {
                Map<String, List<Map<String, Object>>> list = new LinkedHashMap<>();
                for (String k : new String[]{"T", "R", "A", "N", "H", "K"}) list.put(k, new ArrayList<>());
                for (Firmware f : firmwares) {
                    if (f.productCode.equals(str(b, "productCode"))) {
                        list.get(f.kind).add(map("version", f.version, "build", f.build, "byforce", f.byforce, "downloadUrl", getBaseUrl() + f.url));
                    }
                }
                return ok("firmwareVersion", list);
            }
            case "/watchFace/list": {
                List<Map<String, Object>> list = new ArrayList<>();
                List<String> urls = watchFaces.getOrDefault(num(b, "appId"), new ArrayList<>());
                for (int i = 0; i < urls.size(); i++) list.add(map("id", i, "imageUrl", getBaseUrl() + urls.get(i)));
                return ok("watchFaces", list);
            }
            case "/leard/today": return leardToday(b);
            case "/leard/join": return join(b);
            case "/leard/invite": {
                int from = num(b, "ddId"), to = num(b, "friendDdId");
                if (dd(to) == null) return fail(NO_ACCOUNT, "account does not exist");
                Relation r = relation(from, to);
                if (r == null) {
                    r = new Relation();
                    r.id = ++seq;
                    relations.add(r);
                } else if (r.status == 1) {
                    return ok();
                }
                r.from = from; r.to = to; r.status = 0;
                return ok();
            }
            case "/leard/pending": {
                List<Map<String, Object>> list = new ArrayList<>();
                for (Relation r : relations) {
                    Account a = dd(r.from);
                    if (r.to == num(b, "ddId") && r.status == 0 && a != null) {
                        list.add(map("memberId", r.id, "ddId", r.from, "userName", a.userName));
                    }
                }
                return ok("friends", list);
            }
            case "/leard/handle": {
                Relation r = null;
                for (Relation x : relations) if (x.id == num(b, "memberId")) r = x;
                if (r == null) return fail(NO_ACCOUNT, "no such friend");
                if (num(b, "type") == 3) relations.remove(r); else r.status = num(b, "type");
                return ok();
            }
            case "/leard/medal":
                // medals come from uploaded sport data, and the app uploads none
                return ok("total", 0, "diamondSum", 0, "goldSum", 0, "silverSum", 0, "bronzeSum", 0);
            case "/weather/city": {
                List<Map<String, Object>> list = new ArrayList<>();
                String input = String.valueOf(str(b, "input")).toLowerCase(Locale.ROOT);
                for (Place p : places) {
                    if (p.city.toLowerCase(Locale.ROOT).contains(input)) list.add(map("place_id", p.placeId, "description", p.city + ", " + p.country));
                }
                return ok("placeList", list);
            }
            case "/weather/place": {
                for (Place p : places) if (p.placeId.equals(str(b, "placeId"))) return weather(p);
                return fail(NOT_FOUND, "no such place");
            }
            case "/weather/location": {
                Place best = null;
                double lat = b.get("latitude").getAsDouble(), lng = b.get("longitude").getAsDouble();
                for (Place p : places) {
                    if (best == null || Math.hypot(p.lat - lat, p.lng - lng) < Math.hypot(best.lat - lat, best.lng - lng)) best = p;
                }
                return best == null ? fail(NOT_FOUND, "no place near") : weather(best);
            }
            // history: the app uploads none, so there is nothing to send back
            case "/data/sport": return ok("details", new ArrayList<>());
            case "/data/sleep": return ok("sleeps", new ArrayList<>());
            case "/data/heartRate": return ok("details", new ArrayList<>());
            case "/sos/queryContact": return ok("contacts", me.contacts);
            case "/sos/addContact": {
                String name = str(b, "emergencyContactName"), phone = str(b, "emergencyContactPhone");
                if (name == null || name.isEmpty() || phone == null || phone.isEmpty()) return fail(NOT_FOUND, "name and phone needed");
                me.contacts.add(map("sosId", ++seq, "emergencyContactName", name, "emergencyContactPhone", phone));
                return ok();
            }
            case "/sos/deleteContact": {
                int id = num(b, "sosId");
                return me.contacts.removeIf(c -> ((Number) c.get("sosId")).intValue() == id) ? ok() : fail(NOT_FOUND, "no such contact");
            }
            case "/account/feedBack": {
                feedbacks.add(map("accountId", me.accountId, "opiNion", str(b, "opiNion"), "feedCode", str(b, "feedCode"),
                        "logName", str(b, "logName"), "email", str(b, "email")));
                return ok();
            }
        }
        return null;
    }

    private Map<String, Object> register(JsonObject b) {
        String id = str(b, "accountId");
        if (id == null || id.isEmpty()) return fail(NO_ACCOUNT, "no account");
        if (accounts.containsKey(id)) return fail(ACCOUNT_EXISTS, "account exists");
        Account a = new Account();
        a.accountId = id;
        a.password = str(b, "accountPassword");
        int n = ++seq;
        a.userId = String.valueOf(n);
        a.userInfoId = String.valueOf(100000 + n);
        a.registerDate = gmt8("yyyy-MM-dd HH:mm:ss", Calendar.getInstance());
        setProfile(a, b);
        a.firstName = str(b, "firstName");
        a.lastName = str(b, "lastName");
        accounts.put(id, a);
        return session(a);
    }

    private Map<String, Object> login(JsonObject b) {
        Account a = accounts.get(str(b, "accountId"));
        if (a == null) return fail(NO_ACCOUNT, "account does not exist");
        if (!a.password.equals(str(b, "accountPassword"))) return fail(WRONG_PASSWORD, "wrong password");
        return session(a);
    }

    private Map<String, Object> session(Account a) {
        String token = UUID.randomUUID().toString();
        long expiry = System.currentTimeMillis() / 1000 + TOKEN_LIFE_S;
        tokens.put(token, new Object[]{a.accountId, expiry});
        Map<String, Object> r = ok("accessToken", token, "tokenExpireTime", expiry, "userId", a.userId, "userInfoId", a.userInfoId,
                "registerDate", a.registerDate, "userName", a.userName, "firstName", a.firstName, "lastName", a.lastName);
        r.putAll(map("sex", a.sex, "height", a.height, "heightUnit", a.heightUnit, "weight", a.weight,
                "weightUnit", a.weightUnit, "birthday", a.birthday));
        if (a.imageSuffix != null) r.put("iconUrl", iconUrl(a));
        return r;
    }

    /** Where the account's uploaded avatar is served. */
    private static String iconUrl(Account a) {
        return "/files/avatar" + a.userInfoId + "." + a.imageSuffix;
    }

    private void setProfile(Account a, JsonObject b) {
        a.userName = str(b, "userName");
        a.sex = num(b, "sex");
        a.height = b.has("height") ? b.get("height").getAsDouble() : 0;
        a.heightUnit = num(b, "heightUnit");
        a.weight = b.has("weight") ? b.get("weight").getAsDouble() : 0;
        a.weightUnit = num(b, "weightUnit");
        a.birthday = b.has("birthday") ? b.get("birthday").getAsLong() : 0;
    }

    private Map<String, Object> pair(Account me, JsonObject b) {
        List<String> ids = strings(b.getAsJsonArray("deviceIds"));
        if (ids.isEmpty() || ids.get(0) == null || ids.get(0).isEmpty()) return fail(NOT_PAIRED, "no device id");
        String id = ids.get(0);
        int isDefault = num(b, "isDefault");
        me.devices.removeIf(d -> id.equals(d.get("deviceId")));
        if (isDefault == 1) for (Map<String, Object> d : me.devices) d.put("isDefault", 0);
        Map<String, Object> d = map("deviceId", id, "deviceName", str(b.getAsJsonObject("deviceMap"), id),
                "mac", str(b.getAsJsonObject("macMap"), id), "imei", str(b.getAsJsonObject("imeiMap"), id),
                "productCode", str(b, "productCode"), "deviceVersion", str(b, "deviceVersion"), "isDefault", isDefault);
        me.devices.add(isDefault == 1 ? 0 : me.devices.size(), d);
        return ok();
    }

    private Map<String, Object> leardToday(JsonObject b) {
        int me = num(b, "ddId");
        String day = String.valueOf(str(b, "queryDateStart")).split(" ")[0];
        List<Map<String, Object>> list = new ArrayList<>();
        if (dd(me) != null) list.add(member(0, me, day));
        for (Relation r : relations) {
            if (r.status == 1 && (r.from == me || r.to == me)) list.add(member(r.id, r.from == me ? r.to : r.from, day));
        }
        return ok("details", list);
    }

    /** Today's figures stay 0: they come from uploaded sport data, and the app uploads none. */
    private Map<String, Object> member(int memberId, int ddId, String day) {
        Account a = dd(ddId);
        return map("memberId", memberId, "ddId", ddId, "userName", a.userName, "gender", a.sex, "sportsStep", 0,
                "sportsCalorie", 0, "sportsDistance", 0, "activeTime", 0, "dataDate", day);
    }

    private Map<String, Object> join(JsonObject b) {
        String text = String.valueOf(str(b, "userName")).toLowerCase(Locale.ROOT);
        int me = num(b, "ddId"), filter = num(b, "isFriend");
        List<Map<String, Object>> list = new ArrayList<>();
        for (Account a : accounts.values()) {
            if (a.ddId == 0 || a.ddId == me) continue;
            if (!a.accountId.toLowerCase(Locale.ROOT).contains(text)
                    && (a.userName == null || !a.userName.toLowerCase(Locale.ROOT).contains(text))) continue;
            Relation r = relation(me, a.ddId);
            int status = r == null ? -1 : r.status;
            if (filter != -1 && filter != status) continue;
            list.add(map("ddId", a.ddId, "accountId", a.accountId, "memberId", r == null ? 0 : r.id,
                    "userName", a.userName, "gender", a.sex, "isFriend", status));
        }
        return ok("accounts", list);
    }

    private Map<String, Object> weather(Place p) {
        List<Map<String, Object>> days = new ArrayList<>();
        Calendar c = Calendar.getInstance();
        for (int[] d : p.days) {
            days.add(map("code", d[0], "low", d[1], "high", d[2], "date", gmt8("yyyy-MM-dd", c),
                    "dateZH", gmt8("MM-dd", c), "dayZH", gmt8("EEE", c), "textZH", p.text));
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
        return ok("location", map("city", p.city, "country", p.country),
                "condition", map("code", p.code, "temp", p.temp, "text", p.text), "forecast", days);
    }

    private Account dd(int ddId) {
        for (Account a : accounts.values()) if (ddId != 0 && a.ddId == ddId) return a;
        return null;
    }

    private Relation relation(int a, int b) {
        for (Relation r : relations) if ((r.from == a && r.to == b) || (r.from == b && r.to == a)) return r;
        return null;
    }

    private static String gmt8(String pattern, Calendar c) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.ENGLISH);
        f.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        return f.format(c.getTime());
    }

    private static String str(JsonObject b, String k) {
        JsonElement e = b == null ? null : b.get(k);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static int num(JsonObject b, String k) {
        JsonElement e = b.get(k);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }

    private static List<String> strings(JsonArray a) {
        List<String> l = new ArrayList<>();
        if (a != null) for (JsonElement e : a) l.add(e.isJsonNull() ? null : e.getAsString());
        return l;
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static Map<String, Object> ok(Object... kv) {
        Map<String, Object> m = map("resultCode", SUCCESS, "resultDescription", "success");
        m.putAll(map(kv));
        return m;
    }

    private static Map<String, Object> fail(int code, String desc) {
        return map("resultCode", code, "resultDescription", desc);
    }
}
