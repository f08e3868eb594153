/*
 * Stand-in for the maker's app-wide service (not the real service): the endpoints the app's start
 * calls beside the account ones (UserEndpoints): the privacy agreement version the main page checks,
 * and the usage statistics the app uploads. The version is kept in the store "start.config"
 * (key "privacy_agreement_version", 1 until a test sets another) and the uploaded records in
 * "start.statistics", by account.
 */
package com.ralvalia.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class StartEndpoints implements StubServer.Endpoints {

    @Override
    public void register(StubServer server) {
        server.route("api/v1/tool/privacy_agreement_version", c -> {
            uid(server, c);
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("version", server.store("start.config").getOrDefault("privacy_agreement_version", 1L));
            return r;
        });
        server.route("user/upload_statistic", c -> {
            String uid = uid(server, c);
            JsonArray records = JsonParser.parseString(c.require("rd")).getAsJsonArray();
            Map<String, List<String>> statistics = server.store("start.statistics");
            List<String> own = statistics.computeIfAbsent(uid, k -> new ArrayList<>());
            synchronized (own) {
                records.forEach(r -> own.add(r.toString()));
            }
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("code", 0);
            return r;
        });
    }

    /** The signed-in account of a call: its service_token parameter or header, as UserEndpoints issues it. */
    private static String uid(StubServer server, StubServer.Call c) {
        String token = c.param("service_token") != null ? c.param("service_token") : c.headers.get("service_token");
        String uid = token == null ? null : server.<String>store("user.tokens").get(token);
        if (uid == null) {
            throw new StubServer.Fail(UserEndpoints.NOT_SIGNED_IN, "not login");
        }
        return uid;
    }
}
