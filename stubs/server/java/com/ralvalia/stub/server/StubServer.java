/*
 * Stand-in for the maker's HTTP API (not the real service): a small working server on this
 * machine (127.0.0.1) that keeps what it is told in memory and answers from it, in the envelope
 * the app's network client reads ({"code":0,"msg":"","result":...}). Each area's endpoints stand in
 * a class of their own (StubServer.Endpoints, listed in META-INF/services), so the server answers
 * only the paths the app calls.
 */
package com.ralvalia.stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public final class StubServer {
    /** One area's endpoints: registers its routes and may keep state of its own. */
    public interface Endpoints {
        void register(StubServer server);
    }

    /** Answers one call: returns the envelope's result (null for none), or throws Fail. */
    public interface Handler {
        Object handle(Call call) throws Exception;
    }

    /** A failure in the envelope: {"code":code,"msg":msg}. */
    public static final class Fail extends RuntimeException {
        public final int code;

        public Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** A file part of a multipart request. */
    public static final class Part {
        public final String fileName;
        public final byte[] data;

        Part(String fileName, byte[] data) {
            this.fileName = fileName;
            this.data = data;
        }
    }

    /** One request: its path (service prefix removed), method, headers, params and file parts. */
    public static final class Call {
        public final String path;
        public final String method;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, Part> files = new LinkedHashMap<>();
        public final Map<String, String> headers = new HashMap<>();
        public JsonElement json;

        Call(String path, String method) {
            this.path = path;
            this.method = method;
        }

        public String param(String name) {
            return params.get(name);
        }

        /** A required param: a missing or empty one fails like a server-side check. */
        public String require(String name) {
            String v = params.get(name);
            if (v == null || v.isEmpty()) {
                throw new Fail(400, "missing " + name);
            }
            return v;
        }

        public int intParam(String name, int def) {
            String v = params.get(name);
            try {
                return v == null || v.isEmpty() ? def : Integer.parseInt(v.trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }
    }

    public static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private final Map<String, Handler> routes = new ConcurrentHashMap<>();
    /** Named in-memory stores the areas share (accounts, tokens, devices...). */
    private final Map<String, Map<String, Object>> stores = new ConcurrentHashMap<>();
    private final List<String> log = Collections.synchronizedList(new ArrayList<>());
    private HttpServer http;

    /** Starts on 127.0.0.1 at the given port (0: any free one) with every area's endpoints. */
    public static StubServer start(int port) throws IOException {
        StubServer server = new StubServer();
        for (Endpoints e : ServiceLoader.load(Endpoints.class, StubServer.class.getClassLoader())) {
            e.register(server);
        }
        server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.http.createContext("/", server::serve);
        server.http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        server.http.start();
        return server;
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The app's URL format (AppRuntime.serverUrlFormat): %s is the service, e.g. "user-api". */
    public String urlFormat() {
        return "http://127.0.0.1:" + port() + "/%s/";
    }

    /** Registers a route; the path has no service prefix and no leading '/', e.g. "api/v1/auth/login". */
    public void route(String path, Handler handler) {
        routes.put(trim(path), handler);
    }

    @SuppressWarnings("unchecked")
    public <T> Map<String, T> store(String name) {
        return (Map<String, T>) (Map<String, ?>) stores.computeIfAbsent(name, k -> new ConcurrentHashMap<>());
    }

    /** Paths called so far, in order (method and path), for tests that check what the app sent. */
    public List<String> calls() {
        synchronized (log) {
            return new ArrayList<>(log);
        }
    }

    private static String trim(String path) {
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        while (path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        return path.replaceAll("/+", "/");
    }

    /** Drops the service segment ("user-api", "test-center-passport-api"...) the URL format adds. */
    static String routePath(String rawPath) {
        String p = trim(rawPath);
        int slash = p.indexOf('/');
        if (slash > 0 && p.substring(0, slash).endsWith("-api")) {
            p = p.substring(slash + 1);
        }
        return trim(p);
    }

    private void serve(HttpExchange ex) throws IOException {
        Map<String, Object> env = new LinkedHashMap<>();
        int status = 200;
        try {
            Call call = new Call(routePath(ex.getRequestURI().getPath()), ex.getRequestMethod());
            ex.getRequestHeaders().forEach((k, v) -> call.headers.put(k.toLowerCase(), v.get(0)));
            parseQuery(ex.getRequestURI().getRawQuery(), call.params);
            byte[] body = readAll(ex.getRequestBody());
            String type = call.headers.getOrDefault("content-type", "");
            if (type.startsWith("application/x-www-form-urlencoded")) {
                parseQuery(new String(body, StandardCharsets.UTF_8), call.params);
            } else if (type.startsWith("multipart/form-data")) {
                parseMultipart(body, type, call);
            } else if (type.contains("json") && body.length > 0) {
                call.json = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
                if (call.json.isJsonObject()) {
                    call.json.getAsJsonObject().entrySet().forEach(e -> {
                        if (e.getValue().isJsonPrimitive()) {
                            call.params.put(e.getKey(), e.getValue().getAsString());
                        }
                    });
                }
            }
            log.add(call.method + " " + call.path);
            Handler handler = routes.get(call.path);
            if (handler == null) {
                status = 404;
                env.put("code", 404);
                env.put("msg", "no such path: " + call.path);
            } else {
                Object result = handler.handle(call);
                env.put("code", 0);
                env.put("msg", "");
                env.put("result", result);
            }
        } catch (Fail f) {
            env.put("code", f.code);
            env.put("msg", f.getMessage());
        } catch (Exception e) {
            status = 500;
            env.put("code", 500);
            env.put("msg", String.valueOf(e));
        }
        byte[] out = GSON.toJson(env).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        // each call on its own connection: a kept-alive one that the server has dropped ends the next call's stream
        ex.getResponseHeaders().set("Connection", "close");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            bos.write(buf, 0, n);
        }
        return bos.toByteArray();
    }

    private static void parseQuery(String query, Map<String, String> into) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static void parseMultipart(byte[] body, String type, Call call) {
        String boundary = "--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String section : text.split(java.util.regex.Pattern.quote(boundary))) {
            int headEnd = section.indexOf("\r\n\r\n");
            if (headEnd < 0) {
                continue;
            }
            String head = section.substring(0, headEnd);
            String content = section.substring(headEnd + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            // the part's own name (not the "name=" inside "filename=")
            String name = head.replaceAll("(?s).*?[; ]name=\"([^\"]*)\".*", "$1");
            if (head.contains("filename=\"")) {
                String fileName = head.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1");
                call.files.put(name, new Part(fileName, content.getBytes(StandardCharsets.ISO_8859_1)));
            } else {
                call.params.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }
}
