/*
 * Stand-in for the maker's band service (not the real service): the endpoints of the band's bind
 * and sync steps: the phone-model check before connecting (store "band.phoneBlacklist": model ->
 * true), the weather the band asks for (store "band.weather": city id -> list of daily forecasts,
 * as the app reads them), the bind and unbind tokens for the band (issued for and checked against
 * the device bindings that the device service keeps, "device.registered"), and the link of a
 * band's DID to its Mi DID (store "band.miDids": band DID -> Mi DID; an account's list holds its
 * own bands' Mi DIDs). It also stands in for the Mi
 * open platform's device calls (the app's "groot.mi.server" setting points them here, under a
 * first segment "mi-api"): a Mi DID applied for by MAC, kept or issued (store "band.miOpenDids":
 * MAC -> Mi DID), and the bind of a Mi DID with the band's Mi token (store "band.miBinds": Mi DID
 * -> token, hex), both for a caller with a Mi access token.
 */
package com.ralvalia.stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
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
                info.put("daily", weather().getOrDefault(city.getAsString(), new ArrayList<>()));
                infos.add(info);
            }
            return infos;
        });
        server.route("user/get_ralvalia_unbind_token", call -> {
            String uid = uid(call);
            String did = call.require("did");
            DeviceEndpoints.Binding binding = binding(did);
            Map<String, Object> result = new LinkedHashMap<>();
            if (binding != null && binding.uid != null && !binding.uid.equals(uid)) {
                result.put("code", 1);
                return result;
            }
            PBDevice.ServerUnBindToken token = PBDevice.ServerUnBindToken.newBuilder()
                    .setDid(did).setSign(ByteString.copyFromUtf8("server")).build();
            result.put("code", 0);
            result.put("ralvalia_unbind_token", Base64.getEncoder().encodeToString(token.toByteArray()));
            return result;
        });
        server.route("user/unbind_ralvalia_device_by_token", call -> {
            uid(call);
            String did = call.require("ralvalia_did");
            PBDevice.DeviceUnBindToken token = PBDevice.DeviceUnBindToken.parseFrom(
                    Base64.getDecoder().decode(call.require("device_ralvalia_unbind_token")));
            if (!did.equals(token.getDid())) {
                return Collections.singletonMap("code", 2);
            }
            // the band says it is bound to nobody: no account holds it any more
            DeviceEndpoints.Binding binding = binding(did);
            if (binding != null) {
                binding.uid = null;
                binding.deviceToken = null;
            }
            return Collections.singletonMap("code", 0);
        });
        server.route("user/get_ralvalia_bind_token", call -> {
            String uid = uid(call);
            String did = call.require("did");
            DeviceEndpoints.Binding binding = binding(did);
            if (binding == null || !uid.equals(binding.uid) || binding.deviceToken == null) {
                throw new StubServer.Fail(403, "device not bound to this account");
            }
            PBDevice.ServerRalvaliaBindToken token = PBDevice.ServerRalvaliaBindToken.newBuilder()
                    .setDid(did).setUid(uid).setToken(ByteString.copyFrom(Base64.getDecoder().decode(binding.deviceToken)))
                    .setSign(ByteString.copyFromUtf8("server")).build();
            return Collections.singletonMap("ralvalia_bind_token", Base64.getEncoder().encodeToString(token.toByteArray()));
        });
        server.route("user/mi_device_list", call -> {
            String uid = uid(call);
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map.Entry<String, String> miDid : miDids().entrySet()) {
                DeviceEndpoints.Binding binding = binding(miDid.getKey());
                if (binding != null && uid.equals(binding.uid)) {
                    list.add(Collections.singletonMap("mi_did", miDid.getValue()));
                }
            }
            return list;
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
        server.route("openapp/device/bltapplydid", call -> {
            miAccess(call);
            JsonObject data = JsonParser.parseString(call.require("data")).getAsJsonObject();
            String mac = data.get("mac").getAsString();
            Map<String, String> dids = server.store("band.miOpenDids");
            String did = data.has("did") ? data.get("did").getAsString() : dids.get(mac);
            if (did == null) {
                did = "blt.1." + (dids.size() + 1);
            }
            dids.put(mac, did);
            return Collections.singletonMap("did", did);
        });
        server.route("openapp/device/bltbind", call -> {
            miAccess(call);
            JsonObject data = JsonParser.parseString(call.require("data")).getAsJsonObject();
            String did = data.get("did").getAsString();
            if (!server.<String>store("band.miOpenDids").containsValue(did)) {
                throw new StubServer.Fail(-6, "unknown did");
            }
            server.<String>store("band.miBinds").put(did, data.get("token").getAsString());
            return true;
        });
        server.route("user/unbind_mi_device_by_token", call -> {
            PBDevice.DeviceMiUnBindToken token = PBDevice.DeviceMiUnBindToken.parseFrom(
                    Base64.getDecoder().decode(call.require("device_mi_unbind_token")));
            return miDids().remove(token.getDid()) != null;
        });
    }

    /** The Mi open platform's calls carry the app's client id and the account's Mi access token. */
    private static void miAccess(StubServer.Call call) {
        call.require("clientId");
        call.require("accessToken");
    }

    /** The signed-in account (the user area's session tokens), or a not-signed-in failure. */
    private String uid(StubServer.Call call) {
        String token = call.headers.get("service_token");
        if (token == null) {
            token = call.param("service_token");
        }
        String uid = token == null ? null : server.<String>store("user.tokens").get(token);
        if (uid == null) {
            throw new StubServer.Fail(UserEndpoints.NOT_SIGNED_IN, "not login");
        }
        return uid;
    }

    private DeviceEndpoints.Binding binding(String did) {
        for (DeviceEndpoints.Binding binding : server.<DeviceEndpoints.Binding>store("device.registered").values()) {
            if (did.equals(binding.did)) {
                return binding;
            }
        }
        return null;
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
