/*
 * Stand-in for the maker's device service (not the real service): the product catalogue and bind
 * entries, device registration, binding and unbinding (also by a code sent to the other account),
 * firmware updates and resource repair files, notification settings, weather city search and forecasts, the
 * developer page's raw-data uploads. Everything is kept in memory (stores "device.products",
 * "device.entries", "device.registered", "device.bindings", "device.firmware", "device.codes",
 * "device.notification", "device.weather", "device.rawdata"); forecasts are what a test publishes. Firmware and repair files are real bytes served over
 * HTTP by a small file server on 127.0.0.1, which also takes the raw-data uploads (an OSS-style
 * PUT of bucket/object) and keeps them.
 */
package com.ralvalia.stub.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralvalia.groot.device.band.ble.stack.pb.entity.PBDevice;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public final class DeviceEndpoints implements StubServer.Endpoints {

    public static final int NOT_SIGNED_IN = 3001;
    /** bind_device answer code for a device that another account holds (the app offers unbind by code). */
    public static final int BOUND_BY_OTHER = 10;

    /** Product types of the catalogue (BindEntry.Product). */
    static final int DEVICE_WATCH = 4;
    static final int DEVICE_BAND = 5;
    static final int SCAN_QR = 1;
    static final int SCAN_DISCOVERY = 2;

    /** A device registered by MAC, and whose account it is bound to (null while unbound). */
    public static final class Binding {
        public String did;
        public String mac;
        public int pid;
        public String uid;
        public String deviceToken;
    }

    /** A firmware release of one product. */
    public static final class Release {
        public String version;
        public String changeLog;
        public boolean force;
        public byte[] file;
    }

    private static final SecureRandom RANDOM = new SecureRandom();
    private StubServer server;

    @Override
    public void register(StubServer server) {
        this.server = server;
        seedCatalogue();

        // catalogue
        server.route("device/products", c -> new ArrayList<>(products().values()));
        server.route("device/product_detail", c -> product(c.intParam("pid", 0)));
        server.route("device/bind_entrys", c -> new ArrayList<>(entries().values()));
        server.route("device/device_certification_info", c -> {
            Map<String, Object> p = product(c.intParam("pid", 0));
            Map<String, String> info = new LinkedHashMap<>();
            info.put("pid", String.valueOf(p.get("pid")));
            info.put("model", String.valueOf(p.get("name_en")));
            return info;
        });

        // registration and binding
        server.route("api/v1/user/register_device", c -> {
            uid(c);
            JsonObject data = JsonParser.parseString(c.require("data")).getAsJsonObject();
            int pid = data.get("pid").getAsInt();
            String mac = data.getAsJsonObject("device").get("mac").getAsString().toUpperCase(Locale.ROOT);
            if (mac.isEmpty()) {
                throw new StubServer.Fail(400, "missing mac");
            }
            product(pid);
            Binding b = registered().get(mac);
            if (b == null) {
                b = new Binding();
                b.mac = mac;
                b.pid = pid;
                b.did = "did" + mac.replace(":", "").toLowerCase(Locale.ROOT);
                registered().put(mac, b);
            }
            Map<String, Object> device = new LinkedHashMap<>();
            device.put("did", b.did);
            device.put("mac", b.mac);
            return Collections.singletonMap("device", device);
        });
        server.route("device/check_use_permit", c -> {
            uid(c);
            c.require("mac");
            boolean known = products().containsKey(String.valueOf(c.intParam("pid", 0)));
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("code", known ? 0 : 1);
            r.put("is_bind", known);
            r.put("msg", known ? "" : "product not sold here");
            r.put("sale_country", new ArrayList<>());
            return r;
        });
        server.route("api/v1/user/bind_device", c -> {
            String uid = uid(c);
            Binding b = byDid(c.require("did"));
            Map<String, Object> r = new LinkedHashMap<>();
            if (b.uid != null && !b.uid.equals(uid)) {
                // held by another account: the app offers to unbind it with a code sent to that account
                String token = "unbind-" + b.did + "-" + Long.toHexString(RANDOM.nextLong());
                server.<String>store("device.unbindTokens").put(token, b.did);
                Map<String, Object> extend = new LinkedHashMap<>();
                extend.put("mid", b.uid);
                extend.put("token", token);
                extend.put("username", maskedName(b.uid));
                r.put("code", BOUND_BY_OTHER);
                r.put("extend", extend);
                return r;
            }
            b.uid = uid;
            r.put("code", 0);
            return r;
        });
        server.route("user/bind_device", c -> {
            String uid = uid(c);
            String did = c.require("did");
            Binding b = registered().values().stream().filter(x -> x.did.equals(did)).findFirst().orElse(null);
            if (b == null) {
                // a device bound by its own credential, not registered through the app first
                b = new Binding();
                b.did = did;
                b.mac = c.param("mac") == null ? "" : c.param("mac").toUpperCase(Locale.ROOT);
                b.pid = c.intParam("pid", 0);
                registered().put(b.mac.isEmpty() ? did : b.mac, b);
            }
            // 3: another account holds it, 2: this account already does, 0: bound now
            if (b.uid != null) {
                return Collections.singletonMap("code", b.uid.equals(uid) ? 2 : 3);
            }
            b.uid = uid;
            b.deviceToken = c.param("device_token");
            return Collections.singletonMap("code", 0);
        });
        server.route("user/device_list", c -> {
            String uid = uid(c);
            List<Map<String, Object>> list = new ArrayList<>();
            for (Binding b : registered().values()) {
                if (uid.equals(b.uid)) {
                    Map<String, Object> d = new LinkedHashMap<>();
                    d.put("pid", b.pid);
                    d.put("model", String.valueOf(product(b.pid).get("name_en")));
                    d.put("mac", b.mac);
                    d.put("did", b.did);
                    d.put("device_token", b.deviceToken);
                    d.put("is_mi_bind", false);
                    list.add(d);
                }
            }
            return list;
        });
        server.route("user/unbind_device", c -> {
            String uid = uid(c);
            Binding b = byDid(c.require("did"));
            if (!uid.equals(b.uid)) {
                return false;
            }
            b.uid = null;
            b.deviceToken = null;
            return true;
        });
        server.route("api/v1/user/send_unbind_code", c -> {
            uid(c);
            String token = c.require("token");
            if (!server.<String>store("device.unbindTokens").containsKey(token)) {
                throw new StubServer.Fail(108301, "token invalid");
            }
            codes().put(token, String.format(Locale.ROOT, "%06d", RANDOM.nextInt(1000000)));
            return true;
        });
        server.route("api/v1/user/unbind_device_by_code", c -> {
            uid(c);
            String token = c.require("token");
            String code = codes().get(token);
            if (code == null || !code.equals(c.require("code"))) {
                throw new StubServer.Fail(108302, "code incorrect");
            }
            codes().remove(token);
            Binding b = byDid(server.<String>store("device.unbindTokens").remove(token));
            b.uid = null;
            b.deviceToken = null;
            return true;
        });

        // firmware and repair
        server.route("device/firmware_update", c -> update(c, null));
        server.route("device/firmware_update_debug", c -> update(c, c.require("target_version")));
        server.route("device/get_res_repair_file", c -> {
            uid(c);
            byDid(c.require("did"));
            String lost = c.param("lost_files");
            Map<String, Object> r = new LinkedHashMap<>();
            if (lost == null || lost.trim().isEmpty()) {
                r.put("code", 1);
                return r;
            }
            // one package holding each lost file the band names (its lost-file-names message, in
            // Base64): its name line, then its content
            ByteArrayOutputStream pack = new ByteArrayOutputStream();
            for (String name : PBDevice.DeviceLostFileNames.parseFrom(Base64.getDecoder().decode(lost)).getFileNamesList()) {
                byte[] content = filler("res:" + name, 1024);
                byte[] head = (name + "\n" + content.length + "\n").getBytes(StandardCharsets.UTF_8);
                pack.write(head, 0, head.length);
                pack.write(content, 0, content.length);
            }
            byte[] bytes = pack.toByteArray();
            r.put("code", 0);
            r.put("url", FileServer.get().put("repair-" + c.param("did") + "-" + bytes.length, bytes));
            r.put("len", bytes.length);
            return r;
        });

        // notification settings of the account
        server.route("user/get_notification_setting", c -> notification(uid(c)));
        server.route("user/set_notification_setting", c -> {
            Map<String, Object> s = notification(uid(c));
            if (c.param("notificationEnable") != null) {
                s.put("notificationEnable", Boolean.parseBoolean(c.param("notificationEnable")));
            }
            if (c.param("list") != null) {
                @SuppressWarnings("unchecked")
                Map<String, String> list = (Map<String, String>) s.get("list");
                JsonParser.parseString(c.param("list")).getAsJsonObject().entrySet()
                        .forEach(e -> list.put(e.getKey(), e.getValue().getAsString()));
            }
            return true;
        });

        // weather cities
        server.route("user/search_weather_city", c -> {
            uid(c);
            String key = c.require("key").toLowerCase(Locale.ROOT);
            List<Map<String, Object>> found = new ArrayList<>();
            for (String[] city : CITIES) {
                if (city[1].toLowerCase(Locale.ROOT).contains(key) || city[3].contains(key)) {
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("city_id", city[0]);
                    m.put("city_name", city[1]);
                    m.put("parent", city[2]);
                    m.put("c_pinyin", city[3]);
                    m.put("p_pinyin", city[2].toLowerCase(Locale.ROOT));
                    found.add(m);
                }
            }
            return Collections.singletonMap("city_list", found);
        });
        server.route("api/v1/weather/get_location_id", c -> {
            uid(c);
            String location = c.require("location").toLowerCase(Locale.ROOT);
            List<Map<String, Object>> found = new ArrayList<>();
            for (String[] city : CITIES) {
                if (city[1].toLowerCase(Locale.ROOT).contains(location) || city[3].contains(location)
                        || location.equals(city[4] + "," + city[5])) {
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("id", city[0]);
                    m.put("name", city[1]);
                    m.put("adm1", city[2]);
                    m.put("adm2", city[1]);
                    found.add(m);
                }
            }
            return found;
        });

        // forecasts of a city (by id, or the "longitude,latitude" of a known city) as published
        server.route("api/v1/weather/weather_info_polymer", c -> {
            uid(c);
            String location = c.require("location");
            for (String[] city : CITIES) {
                if (location.equals(city[5] + "," + city[4])) {
                    location = city[0];
                }
            }
            Object forecast = server.store("device.weather").get(location);
            if (forecast == null) {
                throw new StubServer.Fail(404, "no weather for " + location);
            }
            return forecast;
        });

        // developer raw data
        server.route("stat/raw_data_create", c -> {
            uid(c);
            c.require("did");
            Map<String, Object> rec = new LinkedHashMap<>();
            int id = rawData().size() + 1;
            rec.put("raw_type", c.param("raw_type"));
            rec.put("desc", c.param("desc"));
            rawData().put(String.valueOf(id), rec);
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("code", 0);
            r.put("raw_data_id", id);
            r.put("AccessKeyId", "stand-in");
            r.put("AccessKeySecret", "stand-in");
            r.put("SecurityToken", "stand-in");
            r.put("bucket", "rawdata");
            r.put("endpoint", FileServer.get().base());
            r.put("filename", "raw/" + id + "-" + c.param("raw_type"));
            return r;
        });
        server.route("stat/raw_data_upload_finish", c -> {
            uid(c);
            Map<String, Object> rec = rawData().get(c.require("raw_data_id"));
            if (rec == null) {
                throw new StubServer.Fail(404, "no such raw data");
            }
            rec.put("length", c.param("length"));
            rec.put("data_type", c.param("data_type"));
            rec.put("finished", true);
            return Collections.singletonMap("code", "0");
        });
    }

    // ---------------------------------------------------------------- for tests

    /** Publishes a firmware release for a product (a newer version is offered to older devices). */
    public static void publishFirmware(StubServer server, int pid, String version, byte[] file) {
        Release r = new Release();
        r.version = version;
        r.changeLog = "Firmware " + version;
        r.file = file;
        server.<Release>store("device.firmware").put(String.valueOf(pid), r);
    }

    /** Publishes a city's forecast (WatchWeatherInfo's fields) under its id. */
    public static void publishWeather(StubServer server, String cityId, Map<String, Object> forecast) {
        server.<Map<String, Object>>store("device.weather").put(cityId, forecast);
    }

    /** The unbind code last sent for an unbind token, as the other account's phone would show it. */
    public static String unbindCode(StubServer server, String token) {
        return server.<String>store("device.codes").get(token);
    }

    /** The device registered under a MAC, or null. */
    public static Binding device(StubServer server, String mac) {
        return server.<Binding>store("device.registered").get(mac.toUpperCase(Locale.ROOT));
    }

    /** The bytes an object upload (PUT bucket/object) left on the file server, or null. */
    public static byte[] uploaded(String bucketAndObject) {
        return FileServer.get().files.get(bucketAndObject);
    }

    // ---------------------------------------------------------------- state

    private Map<String, Map<String, Object>> products() {
        return server.store("device.products");
    }

    private Map<String, Map<String, Object>> entries() {
        return server.store("device.entries");
    }

    private Map<String, Binding> registered() {
        return server.store("device.registered");
    }

    private Map<String, String> codes() {
        return server.store("device.codes");
    }

    private Map<String, Map<String, Object>> rawData() {
        return server.store("device.rawdata");
    }

    private Map<String, Object> notification(String uid) {
        return server.<Map<String, Object>>store("device.notification").computeIfAbsent(uid, k -> {
            Map<String, Object> s = new LinkedHashMap<>();
            s.put("list", new LinkedHashMap<String, String>());
            s.put("notificationEnable", true);
            return s;
        });
    }

    /** The signed-in account (the user area's session tokens), or a not-signed-in failure. */
    private String uid(StubServer.Call c) {
        String token = c.headers.get("service_token");
        if (token == null) {
            token = c.param("service_token");
        }
        String uid = token == null ? null : server.<String>store("user.tokens").get(token);
        if (uid == null) {
            throw new StubServer.Fail(NOT_SIGNED_IN, "not login");
        }
        return uid;
    }

    private Map<String, Object> product(int pid) {
        Map<String, Object> p = products().get(String.valueOf(pid));
        if (p == null) {
            throw new StubServer.Fail(404, "no such product: " + pid);
        }
        return p;
    }

    private Binding byDid(String did) {
        for (Binding b : registered().values()) {
            if (b.did.equals(did)) {
                return b;
            }
        }
        throw new StubServer.Fail(404, "no such device: " + did);
    }

    private static String maskedName(String uid) {
        return uid.length() <= 2 ? "**" : uid.charAt(0) + "***" + uid.charAt(uid.length() - 1);
    }

    private Map<String, Object> update(StubServer.Call c, String target) {
        uid(c);
        byDid(c.require("did"));
        int pid = c.intParam("pid", 0);
        String current = c.require("fw_version");
        Release r = server.<Release>store("device.firmware").get(String.valueOf(pid));
        Map<String, Object> info = new LinkedHashMap<>();
        boolean hasNew = r != null && (target == null ? compareVersions(r.version, current) > 0 : r.version.equals(target));
        info.put("has_new", hasNew);
        info.put("is_all", c.intParam("is_all", 0) != 0);
        info.put("force", hasNew && r.force);
        if (!hasNew) {
            info.put("url_list", new ArrayList<>());
            return info;
        }
        info.put("new_version", r.version);
        info.put("change_log", r.changeLog);
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("id", 1);
        item.put("version", r.version);
        item.put("len", r.file.length);
        item.put("md5", md5(r.file));
        item.put("url", FileServer.get().put("fw-" + pid + "-" + r.version, r.file));
        info.put("url_list", Collections.singletonList(item));
        return info;
    }

    /** Dotted versions compared number by number ("1.10.0" is newer than "1.9.3"). */
    static int compareVersions(String a, String b) {
        String[] x = a.split("[^0-9]+");
        String[] y = b.split("[^0-9]+");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length && !x[i].isEmpty() ? Long.parseLong(x[i]) : 0;
            long q = i < y.length && !y[i].isEmpty() ? Long.parseLong(y[i]) : 0;
            if (p != q) {
                return Long.compare(p, q);
            }
        }
        return 0;
    }

    private void seedCatalogue() {
        addProduct(1, DEVICE_BAND, Collections.singletonList(SCAN_DISCOVERY), "手环", "Band", "hey+");
        addProduct(12, DEVICE_WATCH, Arrays.asList(SCAN_DISCOVERY, SCAN_QR), "手表", "Watch", "");
        addProduct(23, DEVICE_WATCH, Arrays.asList(SCAN_DISCOVERY, SCAN_QR), "手表 M", "Watch M", "");
        addProduct(26, DEVICE_WATCH, Arrays.asList(SCAN_DISCOVERY, SCAN_QR), "手表 D", "Watch D", "");
        addProduct(14, DEVICE_WATCH, Collections.singletonList(SCAN_DISCOVERY), "手表 C", "Watch C", "");
        addEntry(1, "手环", "Band", 1);
        addEntry(2, "手表", "Watch", 12, 23, 26);
        addEntry(3, "手表 C", "Watch C", 14);
        for (String pid : products().keySet()) {
            publishFirmware(server, Integer.parseInt(pid), "2.0.0", firmware(Integer.parseInt(pid), "2.0.0"));
        }
    }

    /** A firmware image: a header line naming product and version, then its body. */
    static byte[] firmware(int pid, String version) {
        byte[] head = ("FW " + pid + " " + version + "\n").getBytes(StandardCharsets.UTF_8);
        byte[] body = filler("fw:" + pid + ":" + version, 16 * 1024);
        byte[] all = Arrays.copyOf(head, head.length + body.length);
        System.arraycopy(body, 0, all, head.length, body.length);
        return all;
    }

    private void addProduct(int pid, int type, List<Integer> scan, String zh, String en, String bluetoothName) {
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("pid", pid);
        p.put("device_type", type);
        p.put("scan_type", scan);
        p.put("name_zh", zh);
        p.put("name_en", en);
        p.put("bluetooth_name", bluetoothName);
        p.put("android", "");
        p.put("ios", "");
        if (type == DEVICE_WATCH) {
            // the watch's dial: a 240x280-pixel screen whose corners are rounded by 13 dp
            p.put("dial_size", Arrays.asList(240, 280));
            p.put("radius", 13);
        }
        products().put(String.valueOf(pid), p);
    }

    private void addEntry(int id, String zh, String en, int... pids) {
        Map<String, Object> config = new LinkedHashMap<>();
        config.put("zh", zh);
        config.put("en", en);
        config.put("icon", "");
        List<Map<String, Object>> devices = new ArrayList<>();
        for (int pid : pids) {
            devices.add(products().get(String.valueOf(pid)));
        }
        Map<String, Object> e = new LinkedHashMap<>();
        e.put("id", id);
        e.put("bind_config", config);
        e.put("device", devices);
        entries().put(String.valueOf(id), e);
    }

    /** id, name, province, pinyin, latitude, longitude. */
    private static final String[][] CITIES = {
            {"101010100", "北京", "北京", "beijing", "39.90", "116.40"},
            {"101020100", "上海", "上海", "shanghai", "31.23", "121.47"},
            {"101280101", "广州", "广东", "guangzhou", "23.13", "113.26"},
            {"101280601", "深圳", "广东", "shenzhen", "22.54", "114.06"},
            {"101210101", "杭州", "浙江", "hangzhou", "30.27", "120.15"},
            {"101270101", "成都", "四川", "chengdu", "30.57", "104.07"},
    };

    private static byte[] filler(String seed, int size) {
        byte[] out = new byte[size];
        try {
            MessageDigest sha = MessageDigest.getInstance("SHA-256");
            byte[] block = seed.getBytes(StandardCharsets.UTF_8);
            for (int at = 0; at < size; ) {
                block = sha.digest(block);
                int n = Math.min(block.length, size - at);
                System.arraycopy(block, 0, out, at, n);
                at += n;
            }
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        return out;
    }

    static String md5(byte[] bytes) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Serves files by name (GET /files/name) and keeps object uploads (PUT /bucket/object). */
    static final class FileServer {
        private static FileServer instance;
        final Map<String, byte[]> files = new ConcurrentHashMap<>();
        private final HttpServer http;

        static synchronized FileServer get() {
            if (instance == null) {
                try {
                    instance = new FileServer();
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            }
            return instance;
        }

        private FileServer() throws IOException {
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            http.createContext("/", ex -> {
                String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
                try {
                    if ("PUT".equals(ex.getRequestMethod()) || "POST".equals(ex.getRequestMethod())) {
                        files.put(path, readAll(ex.getRequestBody()));
                        ex.getResponseHeaders().set("ETag", "\"" + md5(files.get(path)) + "\"");
                        ex.sendResponseHeaders(200, -1);
                        return;
                    }
                    byte[] data = path.startsWith("files/") ? files.get(path.substring(6)) : files.get(path);
                    if (data == null) {
                        ex.sendResponseHeaders(404, -1);
                        return;
                    }
                    ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
                    ex.sendResponseHeaders(200, data.length);
                    try (OutputStream os = ex.getResponseBody()) {
                        os.write(data);
                    }
                } finally {
                    ex.close();
                }
            });
            http.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-files");
                t.setDaemon(true);
                return t;
            }));
            http.start();
        }

        String base() {
            return "http://127.0.0.1:" + http.getAddress().getPort();
        }

        /** Keeps the bytes under the name and answers the URL they are served at. */
        String put(String name, byte[] data) {
            files.put(name, data);
            return base() + "/files/" + name;
        }

        private static byte[] readAll(InputStream in) throws IOException {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                bos.write(buf, 0, n);
            }
            return bos.toByteArray();
        }
    }
}
