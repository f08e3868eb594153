/*
 * Stand-in for the maker's band service (not the real service): the endpoints the band driver
 * calls: the phone-model check before connecting (store "band.phoneBlacklist": model -> true),
 * the weather the band asks for (store "band.weather": city id -> list of daily forecasts, as the
 * app reads them), and the link of a band's DID to its Mi DID (store "band.miDids": band DID ->
 * Mi DID), which the Mi unbind token is issued from.
 */
package com.ralvalia.stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.protobuf.ByteString;
import com.ralvalia.groot.device.band.ble.stack.pb.entity.PBDevice;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class BandEndpoints implements StubServer.Endpoints {
    private StubServer server;

    @Override
    public void register(StubServer server) {
        this.server = server;
        server.route("user/check_phone_type", call -> blacklist().containsKey(call.require("type")));
        server.route("user/get_weather_info", call -> {
            List<Map<String, Object>> infos = new ArrayList<>();
            for (JsonElement city : JsonParser.parseString(call.require("city_id_list")).getAsJsonArray()) {
                Map<String, Object> info = new LinkedHashMap<>();
                info.put("city_id", city.getAsString());
                info.put("daily", weather().getOrDefault(city.getAsString(), Collections.emptyList()));
                infos.add(info);
            }
            return infos;
        });
        server.route("user/bind_mi_ralvalia_did", call -> {
            PBDevice.DeviceMiRalvaliaDidToken token = PBDevice.DeviceMiRalvaliaDidToken.parseFrom(
                    Base64.getDecoder().decode(call.require("device_mi_ralvalia_did_token")));
            miDids().put(token.getDid(), token.getMiDid());
            return true;
        });
        server.route("user/get_mi_unbind_token", call -> {
            String did = call.require("ralvalia_did");
            String miDid = call.require("mi_did");
            Map<String, Object> result = new LinkedHashMap<>();
            if (!miDid.equals(miDids().get(did))) {
                result.put("code", 3);
                result.put("display_mi_uid", "");
                return result;
            }
            PBDevice.ServerMiUnBindToken token = PBDevice.ServerMiUnBindToken.newBuilder()
                    .setDid(did).setMiDid(miDid).setSign(ByteString.copyFromUtf8("server")).build();
            result.put("code", 0);
            result.put("mi_unbind_token", Base64.getEncoder().encodeToString(token.toByteArray()));
            return result;
        });
        server.route("user/unbind_mi_device_by_token", call -> {
            PBDevice.DeviceMiUnBindToken token = PBDevice.DeviceMiUnBindToken.parseFrom(
                    Base64.getDecoder().decode(call.require("device_mi_unbind_token")));
            return miDids().remove(token.getDid()) != null;
        });
    }

    private Map<String, Boolean> blacklist() {
        return server.store("band.phoneBlacklist");
    }

    private Map<String, List<Map<String, Object>>> weather() {
        return server.store("band.weather");
    }

    private Map<String, String> miDids() {
        return server.store("band.miDids");
    }
}
