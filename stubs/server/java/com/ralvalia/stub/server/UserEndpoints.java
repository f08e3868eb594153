/*
 * Stand-in for the maker's account and user service (not the real service): the sign-in,
 * registration, password, verification-code, profile, settings, third-party link, feedback and
 * app-update endpoints the user area calls. Accounts, passwords, codes, tokens, profiles and
 * feedback are kept in memory (stores "user.accounts", "user.codes", "user.tokens",
 * "user.feedback"); a sent verification code can be read back with code(key), as a phone's SMS or
 * a mailbox would show it. A newer release (store "user.release") comes with its package: a small
 * zip naming the version, served by the device area's file server, which also keeps the uploaded
 * avatars. The splash screens (store "user.screens", by product id), the WeChat sport QR and the
 * cancellation check answer from the account's devices (the device area's "device.registered").
 */
package com.ralvalia.stub.server;

import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class UserEndpoints implements StubServer.Endpoints {

    /** Failure codes, in the server's numbering that the app's ErrorCodeUtil reads. */
    public static final int NOT_REGISTERED = 101101;
    public static final int WRONG_PASSWORD = 101102;
    public static final int WRONG_CODE = 101103;
    public static final int ALREADY_REGISTERED = 101303;
    public static final int NOT_SIGNED_IN = 3001;
    public static final int CANNOT_DELETE = 100407;

    /** Token lifetimes in seconds. */
    static final long SERVICE_TTL = 7 * 24 * 3600;
    static final long REFRESH_TTL = 30 * 24 * 3600;

    /** One account. */
    public static final class Account {
        public String uid;
        public String email = "";
        public String phone = "";
        public String password;
        public String name = "";
        public String icon = "";
        public String country = "";
        public int emailVerified;
        public int phoneVerified;
        public final Map<String, String> third = new LinkedHashMap<>();
        public final Map<String, Object> profile = new LinkedHashMap<>();
        public int lengthUnit = 1;
        public int weightUnit = 1;
        public boolean deleted;
    }

    /** One feedback thread. */
    public static final class Feedback {
        public int id;
        public String uid;
        public String type;
        public String topic;
        public String content;
        public String happenTime;
        public String happenArea;
        public String img;
        public byte[] log;
        public int ctime;
        public int status;
        public int star;
        public final List<Map<String, Object>> talk = new ArrayList<>();
    }

    private static final SecureRandom RANDOM = new SecureRandom();
    private StubServer server;

    private Map<String, Account> accounts() {
        return server.store("user.accounts");
    }

    private Map<String, String> codes() {
        return server.store("user.codes");
    }

    private Map<String, String> tokens() {
        return server.store("user.tokens");
    }

    private Map<String, Feedback> feedback() {
        return server.store("user.feedback");
    }

    /** The last verification code sent to key (a phone number or email), or null. */
    public static String code(StubServer server, String key) {
        return server.<String>store("user.codes").get(key);
    }

    /** Creates an account as registration would (for a test's starting state). */
    public static Account addAccount(StubServer server, String username, String password) {
        Account a = new Account();
        a.uid = String.valueOf(100000 + server.store("user.accounts").size() + 1);
        if (username.contains("@")) {
            a.email = username;
            a.emailVerified = 1;
        } else {
            a.phone = username;
            a.phoneVerified = 1;
        }
        a.password = password;
        a.name = username;
        defaultProfile(a);
        server.<Account>store("user.accounts").put(a.uid, a);
        return a;
    }

    @Override
    public void register(StubServer server) {
        this.server = server;
        // sign-in
        server.route("api/v1/auth/login", c -> {
            Account a = byName(c.require("username"));
            if (a.password == null || !a.password.equals(c.require("password"))) {
                throw new StubServer.Fail(WRONG_PASSWORD, "password incorrect");
            }
            // signing in with a third-party newcomer's token links that account to this one
            pendingThird(c.param("auth_token"), a);
            return session(a, 0);
        });
        server.route("api/v1/auth/login_verify_code", c -> {
            String name = c.require("username");
            checkCode(name, c.require("verify_code"));
            return session(byName(name), 0);
        });
        server.route("api/v1/auth/send_verify_code", c -> {
            String key = c.require("key");
            codes().put(key, String.format("%06d", RANDOM.nextInt(1_000_000)));
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("expires_in", 60);
            return r;
        });
        server.route("api/v1/auth/check_verify_code", c -> {
            checkCode(c.require("key"), c.require("verify_code"));
            return true;
        });
        server.route("api/v1/auth/check_account_exists", c -> find(c.require("key")) != null);
        server.route("api/v1/auth/refresh_token", c -> {
            String uid = tokens().get("refresh:" + c.require("refresh_token"));
            if (uid == null) {
                throw new StubServer.Fail(100405, "refresh token invalid");
            }
            return session(accounts().get(uid), 0);
        });
        server.route("api/v1/auth/third_login", c -> {
            String type = c.require("type");
            String id = thirdId(type, c.require("code"));
            for (Account a : accounts().values()) {
                if (!a.deleted && id.equals(a.third.get(type))) {
                    return session(a, 0);
                }
            }
            // A new third-party user: a pending sign-up that register_by_token finishes.
            Map<String, Object> r = new LinkedHashMap<>();
            String authToken = UUID.randomUUID().toString();
            tokens().put("auth:" + authToken, type + ":" + id);
            r.put("is_new", 1);
            r.put("auth_token", authToken);
            r.put("third_name", id);
            r.put("third_icon", "");
            return r;
        });
        // registration
        server.route("api/v1/auth/register", c -> {
            String name = c.require("username");
            if (find(name) != null) {
                throw new StubServer.Fail(ALREADY_REGISTERED, "account already registered");
            }
            checkCode(name, c.require("verify_code"));
            Account a = addAccount(server, name, c.require("password"));
            // a new address is confirmed later (confirmation_tmp_email)
            a.emailVerified = 0;
            a.country = c.param("country_code") == null ? "" : c.param("country_code");
            pendingThird(c.param("auth_token"), a);
            return session(a, 1);
        });
        server.route("api/v1/auth/register_by_token", c -> {
            String pending = tokens().get("auth:" + c.require("auth_token"));
            if (pending == null) {
                throw new StubServer.Fail(WRONG_CODE, "auth token invalid");
            }
            Account a = new Account();
            a.uid = String.valueOf(100000 + accounts().size() + 1);
            a.country = c.param("country_code") == null ? "" : c.param("country_code");
            defaultProfile(a);
            accounts().put(a.uid, a);
            pendingThird(c.param("auth_token"), a);
            a.name = a.third.values().iterator().next();
            return session(a, 1);
        });
        server.route("api/v1/country/country_groups", c -> countryGroups());
        server.route("api/v1/image/image_verify_code", c -> {
            Map<String, Object> r = new LinkedHashMap<>();
            String key = UUID.randomUUID().toString();
            String code = String.format("%04d", RANDOM.nextInt(10_000));
            codes().put("image:" + key, code);
            server.<String>store("user.image").put("last", code);
            r.put("key", key);
            r.put("img", picture(code));
            return r;
        });
        // passwords
        server.route("api/v1/auth/retrieve_password", c -> {
            String name = c.require("username");
            Account a = byName(name);
            checkCode(name, c.require("verify_code"));
            a.password = c.require("password");
            return true;
        });
        // whether the password is the signed-in account's (a wrong one is an answer, not an error)
        server.route("api/v1/auth/check_old_password", c -> {
            Account a = auth(c);
            return a.password != null && a.password.equals(c.require("old_password"));
        });
        server.route("api/v1/auth/set_password", c -> {
            Account a = auth(c);
            if (a.password == null || !a.password.equals(c.require("old_password"))) {
                throw new StubServer.Fail(WRONG_PASSWORD, "password incorrect");
            }
            a.password = c.require("new_password");
            return passwordSet(a);
        });
        server.route("api/v1/auth/update_empty_password", c -> {
            Account a = auth(c);
            a.password = c.require("password");
            return passwordSet(a);
        });
        // account
        server.route("user/get_account_info", c -> accountInfo(auth(c)));
        server.route("user/get_user_extend", c -> {
            Map<String, Object> r = new LinkedHashMap<>();
            Map<String, Object> country = new LinkedHashMap<>();
            country.put("code", auth(c).country);
            r.put("country", country);
            return r;
        });
        server.route("user/get_profile_setting", c -> profile(auth(c)));
        server.route("user/set_profile_setting", c -> {
            Account a = auth(c);
            JsonParser.parseString(c.require("list")).getAsJsonObject().entrySet()
                    .forEach(e -> a.profile.put(e.getKey(), e.getValue().getAsString()));
            return true;
        });
        server.route("user/set_nickname", c -> {
            Account a = auth(c);
            a.name = c.require("nickname");
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("code", 0);
            r.put("nickname", a.name);
            return r;
        });
        server.route("user/upload_headicon", c -> {
            Account a = auth(c);
            StubServer.Part file = c.files.get("file");
            Map<String, Object> r = new LinkedHashMap<>();
            if (file == null || file.data.length == 0) {
                r.put("code", 2);
                return r;
            }
            a.icon = DeviceEndpoints.FileServer.get().put("icon/" + a.uid + "/" + file.fileName, file.data);
            r.put("code", 0);
            r.put("url", a.icon);
            return r;
        });
        server.route("user/get_units", c -> {
            Account a = auth(c);
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("length_unit", a.lengthUnit);
            r.put("weight_unit", a.weightUnit);
            return r;
        });
        server.route("user/set_units", c -> {
            Account a = auth(c);
            a.lengthUnit = c.intParam("length_unit", a.lengthUnit);
            a.weightUnit = c.intParam("weight_unit", a.weightUnit);
            return true;
        });
        // whether a phone number or email is the signed-in account's own
        server.route("api/v1/auth/check_upe", c -> {
            Account a = auth(c);
            String key = c.require("key");
            return key.equals(a.email) || key.equals(a.phone);
        });
        server.route("api/v1/auth/bind_phone", c -> {
            Account a = auth(c);
            String phone = c.require("phone");
            checkCode(phone, c.require("verify_code"));
            a.phone = phone;
            a.phoneVerified = 1;
            return true;
        });
        server.route("api/v1/auth/bind_email", c -> {
            Account a = auth(c);
            String email = c.require("email");
            a.email = email;
            a.emailVerified = 0;
            return true;
        });
        server.route("api/v1/auth/confirmation_tmp_email", c -> {
            Account a = auth(c);
            String email = c.require("email");
            checkCode(email, c.require("verify_code"));
            a.email = email;
            a.emailVerified = 1;
            return null;
        });
        server.route("api/v1/auth/modify_temp_user_email", c -> {
            Account a = auth(c);
            String email = c.require("new_email");
            a.email = email;
            a.emailVerified = 0;
            return null;
        });
        server.route("api/v1/auth/modify_phone", c -> {
            Account a = auth(c);
            checkCode(c.require("old_phone"), c.require("old_verify_code"));
            String phone = c.require("new_phone");
            checkCode(phone, c.require("new_verify_code"));
            a.phone = phone;
            a.phoneVerified = 1;
            return changed(a);
        });
        server.route("api/v1/auth/modify_email", c -> {
            Account a = auth(c);
            checkCode(c.require("old_email"), c.require("old_verify_code"));
            String email = c.require("new_email");
            checkCode(email, c.require("new_verify_code"));
            a.email = email;
            a.emailVerified = 1;
            return changed(a);
        });
        // an account that still holds a device can't be cancelled until it unbinds it
        server.route("api/v1/auth/check_delete_account", c -> {
            if (!devices(auth(c)).isEmpty()) {
                throw new StubServer.Fail(CANNOT_DELETE, "account cannot be deleted");
            }
            return true;
        });
        server.route("api/v1/auth/delete_user_detail", c -> {
            Account a = auth(c);
            String key = c.require("image_session_id");
            checkCode("image:" + key, c.require("verify_code"));
            a.deleted = true;
            tokens().values().removeIf(a.uid::equals);
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("code", 0);
            return r;
        });
        // third-party links
        server.route("api/v1/auth/bind_third", c -> {
            Account a = auth(c);
            String type = c.require("type");
            a.third.put(type, thirdId(type, c.require("code")));
            return true;
        });
        server.route("api/v1/auth/bind_mi", c -> {
            Account a = auth(c);
            String id = thirdId("mi", c.require("auth_code"));
            a.third.put("mi", id);
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("code", 0);
            r.put("mi_uid", id);
            r.put("mi_access_token", UUID.randomUUID().toString());
            r.put("mi_access_expire", System.currentTimeMillis() / 1000 + SERVICE_TTL);
            return r;
        });
        server.route("api/v1/auth/unbind_third", c -> auth(c).third.remove(c.require("type")) != null);
        server.route("user/refresh_mi_access_token", c -> {
            Account a = auth(c);
            String code = c.param("auth_code");
            if (code != null && !code.isEmpty()) {
                a.third.put("mi", thirdId("mi", code));
            }
            Map<String, Object> r = new LinkedHashMap<>();
            if (!a.third.containsKey("mi")) {
                r.put("code", 1);
                return r;
            }
            r.put("code", 0);
            r.put("mi_access_token", UUID.randomUUID().toString());
            r.put("mi_access_expire", System.currentTimeMillis() / 1000 + SERVICE_TTL);
            return r;
        });
        // feedback
        server.route("user/feedback", c -> {
            Account a = auth(c);
            Feedback f = new Feedback();
            f.id = feedback().size() + 1;
            f.uid = a.uid;
            f.type = c.param("type");
            f.topic = c.param("topic");
            f.content = c.require("content");
            f.happenTime = c.param("happen_time");
            f.happenArea = c.param("happen_area");
            f.img = c.param("img");
            StubServer.Part log = c.files.get("file");
            f.log = log == null ? null : log.data;
            f.ctime = (int) (System.currentTimeMillis() / 1000);
            feedback().put(String.valueOf(f.id), f);
            f.talk.add(talk("user", f.content, f.ctime));
            return true;
        });
        server.route("user/feedback_history", c -> {
            Account a = auth(c);
            List<Map<String, Object>> list = new ArrayList<>();
            for (Feedback f : feedback().values()) {
                if (f.uid.equals(a.uid)) {
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("id", f.id);
                    m.put("content", f.content);
                    m.put("ctime", f.ctime);
                    m.put("fb_type", 0);
                    m.put("status", f.status);
                    m.put("star", f.star);
                    m.put("redpoint", 0);
                    list.add(m);
                }
            }
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("index", c.intParam("index", 0));
            r.put("total", list.size());
            r.put("list", list);
            return r;
        });
        server.route("user/get_all_talk", c -> {
            Feedback f = ownFeedback(c);
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("data", f.talk);
            r.put("total", f.talk.size());
            r.put("page", c.intParam("p", 1));
            r.put("pages", 1);
            return r;
        });
        server.route("user/add_talk_data", c -> {
            Feedback f = ownFeedback(c);
            f.talk.add(talk("user", c.require("content"), (int) (System.currentTimeMillis() / 1000)));
            return true;
        });
        server.route("user/close_feedback", c -> {
            Feedback f = ownFeedback(c);
            f.star = c.intParam("star", 0);
            f.status = 2;
            return true;
        });
        server.route("user/img_save_oss", c -> {
            auth(c);
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("AccessKeyId", "local");
            r.put("AccessKeySecret", "local");
            r.put("SecurityToken", UUID.randomUUID().toString());
            // Object names to upload to (PUT on the file server, bucket "img") and where each is served.
            List<String> names = new ArrayList<>();
            List<String> urls = new ArrayList<>();
            for (int i = 0; i < c.intParam("number", 1); i++) {
                names.add(UUID.randomUUID() + "." + c.param("img_type"));
                urls.add(DeviceEndpoints.FileServer.get().base() + "/img/" + names.get(i));
            }
            r.put("endpoint", DeviceEndpoints.FileServer.get().base());
            r.put("bucket", "img");
            r.put("filename", names);
            r.put("url", urls);
            return r;
        });
        // app update and splash
        server.route("user/app_update", c -> {
            int current = c.intParam("version_code", 0);
            Map<String, Object> release = server.<Map<String, Object>>store("user.release").get("latest");
            Map<String, Object> r = new LinkedHashMap<>();
            boolean newer = release != null && ((Number) release.get("new_version_code")).intValue() > current;
            r.put("has_new", newer);
            if (newer) {
                r.putAll(release);
                byte[] apk = apk(release);
                r.put("download_url", DeviceEndpoints.FileServer.get().put("app-" + release.get("new_version_code") + ".apk", apk));
                r.put("length", apk.length);
            }
            return r;
        });
        // the splash screens published (store "user.screens", by product id) for the account's devices' products
        server.route("user/get_screen_config", c -> {
            List<Object> screens = new ArrayList<>();
            for (DeviceEndpoints.Binding b : devices(auth(c))) {
                Object screen = server.store("user.screens").get(String.valueOf(b.pid));
                if (screen != null) {
                    screens.add(screen);
                }
            }
            return screens;
        });
        // the WeChat sport QR of a device the account holds (0 and the link it shows), else 2
        server.route("user/get_wx_sport_device_bind_info", c -> {
            String did = c.require("did");
            Map<String, Object> r = new LinkedHashMap<>();
            boolean own = devices(auth(c)).stream().anyMatch(b -> did.equals(b.did));
            r.put("code", own ? 0 : 2);
            r.put("url", own ? String.format(server.urlFormat(), "wxsport") + did : "");
            return r;
        });
    }

    /** The devices bound to the account (the device area's bindings). */
    private List<DeviceEndpoints.Binding> devices(Account a) {
        List<DeviceEndpoints.Binding> own = new ArrayList<>();
        for (DeviceEndpoints.Binding b : server.<DeviceEndpoints.Binding>store("device.registered").values()) {
            if (a.uid.equals(b.uid)) {
                own.add(b);
            }
        }
        return own;
    }

    private Account find(String name) {
        for (Account a : accounts().values()) {
            if (!a.deleted && (name.equals(a.phone) || name.equals(a.email))) {
                return a;
            }
        }
        return null;
    }

    private Account byName(String name) {
        Account a = find(name);
        if (a == null) {
            throw new StubServer.Fail(NOT_REGISTERED, "account not registered");
        }
        return a;
    }

    private void checkCode(String key, String code) {
        String sent = codes().get(key);
        if (sent == null || !sent.equals(code)) {
            throw new StubServer.Fail(WRONG_CODE, "verify code incorrect");
        }
    }

    /** The signed-in account of a call (its service_token parameter or header). */
    private Account auth(StubServer.Call c) {
        String token = c.param("service_token") != null ? c.param("service_token") : c.headers.get("service_token");
        String uid = token == null ? null : tokens().get(token);
        Account a = uid == null ? null : accounts().get(uid);
        if (a == null || a.deleted) {
            throw new StubServer.Fail(NOT_SIGNED_IN, "not login");
        }
        return a;
    }

    private Feedback ownFeedback(StubServer.Call c) {
        Account a = auth(c);
        Feedback f = feedback().get(c.require("fb_id"));
        if (f == null || !f.uid.equals(a.uid)) {
            throw new StubServer.Fail(404, "no such feedback");
        }
        return f;
    }

    /** A third-party id from an authorization code: "mi-auth:<account>" or the code itself. */
    /** A release's package: a zip holding a manifest that names its version. */
    static byte[] apk(Map<String, Object> release) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            // The package is a zip holding only a plain-text AndroidManifest.xml of versionCode
            // and versionName lines, unlike a real Android APK, whose manifest is compiled binary
            // XML and which also carries compiled code and a signature, so it cannot be installed.
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.write(("versionCode=" + release.get("new_version_code") + "\nversionName=" + release.get("new_version_name") + "\n").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private static String thirdId(String type, String code) {
        // The type argument is ignored and no provider is asked: the third-party id is taken
        // straight from the code, as the text after its first colon or as the whole code when it
        // has none. A standard OAuth authorization code is instead exchanged with the provider,
        // and the user's id comes back from that exchange.
        int colon = code.indexOf(':');
        return colon >= 0 ? code.substring(colon + 1) : code;
    }

    private void pendingThird(String authToken, Account a) {
        if (authToken == null || authToken.isEmpty()) {
            return;
        }
        String pending = tokens().remove("auth:" + authToken);
        if (pending != null) {
            int colon = pending.indexOf(':');
            a.third.put(pending.substring(0, colon), pending.substring(colon + 1));
        }
    }

    private Map<String, Object> session(Account a, int isNew) {
        String service = UUID.randomUUID().toString();
        String refresh = UUID.randomUUID().toString();
        tokens().put(service, a.uid);
        tokens().put("refresh:" + refresh, a.uid);
        long now = System.currentTimeMillis() / 1000;
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("uid", a.uid);
        r.put("is_new", isNew);
        r.put("service_token", service);
        r.put("refresh_token", refresh);
        r.put("service_expire", now + SERVICE_TTL);
        r.put("refresh_expire", now + REFRESH_TTL);
        Map<String, Object> region = new LinkedHashMap<>();
        region.put("name", "default");
        region.put("endpoint", "user");
        r.put("region", region);
        Map<String, Object> country = new LinkedHashMap<>();
        country.put("code", a.country);
        r.put("country", country);
        Map<String, Object> detail = new LinkedHashMap<>();
        detail.put("email_verified", a.emailVerified);
        detail.put("phone_verified", a.phoneVerified);
        detail.put("empty_password", a.password == null ? 1 : 0);
        Map<String, Object> extend = new LinkedHashMap<>();
        extend.put("user_detail", detail);
        r.put("extend", extend);
        return r;
    }

    private Map<String, Object> passwordSet(Account a) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("result", true);
        r.put("token", session(a, 0));
        return r;
    }

    private Map<String, Object> changed(Account a) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("code", 0);
        return r;
    }

    /** The image code as a user sees it: its digits drawn on a PNG, Base64 encoded. */
    private static String picture(String code) {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(96, 40, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(java.awt.Color.WHITE);
        g.fillRect(0, 0, 96, 40);
        g.setColor(java.awt.Color.BLACK);
        g.setFont(new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.BOLD, 24));
        g.drawString(code, 12, 29);
        g.dispose();
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        try {
            javax.imageio.ImageIO.write(image, "png", png);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        return java.util.Base64.getEncoder().encodeToString(png.toByteArray());
    }

    /** The code of the image last handed out (what the user reads off it). */
    public static String lastImageCode(StubServer server) {
        return server.<String>store("user.image").get("last");
    }

    /** What a new account's profile holds until the user sets it. */
    private static void defaultProfile(Account a) {
        a.profile.put("profile_gender", "unknown");
        a.profile.put("profile_height", "{\"val\":170,\"unit\":\"cm\"}");
        a.profile.put("profile_weight", "{\"val\":60,\"unit\":\"kg\"}");
        a.profile.put("profile_birth", "{\"year\":1990,\"month\":1,\"day\":1}");
    }

    private Map<String, Object> profile(Account a) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("list", new LinkedHashMap<>(a.profile));
        return r;
    }

    private Map<String, Object> accountInfo(Account a) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("uid", a.uid);
        r.put("email", a.email);
        r.put("phone", a.phone);
        r.put("name", a.name);
        r.put("icon", a.icon);
        r.put("password", a.password != null);
        r.put("mi", a.third.getOrDefault("mi", ""));
        r.put("wx", a.third.getOrDefault("wx", ""));
        r.put("facebook", a.third.getOrDefault("facebook", ""));
        r.put("google", a.third.getOrDefault("google", ""));
        r.put("email_verified", a.emailVerified);
        r.put("phone_verified", a.phoneVerified);
        r.put("profile", profile(a));
        return r;
    }

    private static Map<String, Object> talk(String role, String content, int time) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("role", role);
        m.put("icon", "");
        m.put("content", content);
        m.put("time", time);
        return m;
    }

    private static Map<String, Object> countryGroups() {
        String[][] countries = {
                {"CN", "86", "China"}, {"DE", "49", "Germany"}, {"FR", "33", "France"},
                {"GB", "44", "United Kingdom"}, {"IN", "91", "India"}, {"US", "1", "United States"}};
        Map<String, List<Map<String, Object>>> groups = new LinkedHashMap<>();
        for (String[] c : countries) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("country_code", c[0]);
            m.put("country_phone_code", c[1]);
            m.put("country_name", c[2]);
            m.put("country_national_flag_icon", "");
            groups.computeIfAbsent(c[2].substring(0, 1), k -> new ArrayList<>()).add(m);
        }
        List<Map<String, Object>> list = new ArrayList<>();
        groups.forEach((name, cs) -> {
            Map<String, Object> g = new LinkedHashMap<>();
            g.put("group_name", name);
            g.put("countrys", cs);
            list.add(g);
        });
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("current_country", ((List<?>) list.get(0).get("countrys")).get(0));
        r.put("groups", list);
        return r;
    }
}
