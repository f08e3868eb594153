/*
 * Stand-in for the maker's health data service (not the real service): it keeps the health data
 * the app uploads, by account, and answers the history queries from it. Day records (steps,
 * heart rate, blood oxygen, distance, calories, sleep: the app's HealthDataDomain JSON) come from
 * api/v1/device/data_upload; a later record of the same type and day replaces the earlier one.
 * The band's raw data sets (device/data_upload) are read as the band stand-in writes them (body
 * status: 4 bytes time, 2 bytes steps, 1 byte heart rate; sleep: 4 bytes start, 4 bytes end,
 * 1 byte stage; little-endian) and summed per local day into the same records. Watch sleep
 * results (device/sleep_result_upload) and sleep records make the nights of user/get_sleep_result.
 * The phone's own sleep samples (device/app_sleep_data) are kept as sent. No score is computed.
 * Stores: "health.records" (account -> type -> day -> record), "health.band" (account -> raw
 * records), "health.nights" (account -> day -> night), "health.app_sleep" (account -> samples).
 */
package com.ralvalia.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralvalia.groot.device.band.ble.stack.pb.entity.PBDataUpload;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

public final class HealthEndpoints implements StubServer.Endpoints {
    public static final String STEP = "STEP_RESULT_DATA";
    public static final String HEART_RATE = "HEART_RATE_RESULT_DATA";
    public static final String SLEEP = "SLEEP_RESULT_DATA";

    private StubServer server;

    @Override
    public void register(StubServer server) {
        this.server = server;
        server.route("api/v1/device/data_upload", c -> {
            String uid = uid(c);
            JsonObject upload = JsonParser.parseString(c.require("datas")).getAsJsonObject();
            for (JsonElement data : array(upload, "datas")) {
                String type = data.getAsJsonObject().get("type").getAsString();
                for (JsonElement record : array(data.getAsJsonObject(), "records")) {
                    keep(uid, type, record.getAsJsonObject());
                }
            }
            return true;
        });
        server.route("device/data_upload", c -> {
            String uid = uid(c);
            List<long[]> raw = bandRecords(uid);
            synchronized (raw) {
                for (JsonElement set : JsonParser.parseString(c.require("data")).getAsJsonArray()) {
                    byte[] bytes = Base64.getDecoder().decode(set.getAsString());
                    for (PBDataUpload.DataRecord r : PBDataUpload.DataSet.parseFrom(bytes).getRecordsList()) {
                        ByteBuffer v = ByteBuffer.wrap(r.getVal().toByteArray()).order(ByteOrder.LITTLE_ENDIAN);
                        if (r.getDataType() == PBDataUpload.DataRecord.DataType.BODY_STATUS) {
                            raw.add(new long[]{0, v.getInt() & 0xffffffffL, v.getShort() & 0xffff, v.get() & 0xff});
                        } else if (r.getDataType() == PBDataUpload.DataRecord.DataType.SLEEP_STATUS) {
                            raw.add(new long[]{1, v.getInt() & 0xffffffffL, v.getInt() & 0xffffffffL, v.get() & 0xff});
                        }
                    }
                }
                sumBandDays(uid, raw);
            }
            return true;
        });
        server.route("device/sleep_result_upload", c -> {
            String uid = uid(c);
            for (JsonElement e : JsonParser.parseString(c.require("sleep_result_list")).getAsJsonArray()) {
                JsonObject result = e.getAsJsonObject();
                JsonObject night = result.deepCopy();
                night.remove("timezone");
                night.addProperty("date", day(result.get("date").getAsLong()));
                nights(uid).put(night.get("date").getAsString(), night);
            }
            return true;
        });
        server.route("device/app_sleep_data", c -> {
            List<String> own = server.<List<String>>store("health.app_sleep").computeIfAbsent(uid(c), k -> new ArrayList<>());
            synchronized (own) {
                own.add(JsonParser.parseString(c.require("data")).toString());
            }
            return true;
        });
        server.route("api/v1/user/healths", c -> {
            String type = c.require("type");
            String start = c.require("start_time");
            String end = c.require("end_time");
            JsonArray days = new JsonArray();
            records(uid(c), type).subMap(start, true, end, true).values().forEach(days::add);
            JsonObject result = new JsonObject();
            result.addProperty("type", type);
            result.addProperty("start", start);
            result.addProperty("end", end);
            result.add("days", days);
            return result;
        });
        server.route("user/get_sleep_result", c -> {
            JsonArray sleeps = new JsonArray();
            long[] sum = new long[5];
            String[] keys = {"total_duration", "deep_duration", "light_duration", "wake_duration", "eye_duration"};
            for (JsonObject night : nights(uid(c)).subMap(c.require("start"), true, c.require("end"), true).values()) {
                sleeps.add(night);
                for (int i = 0; i < keys.length; i++) {
                    sum[i] += night.has(keys[i]) ? night.get(keys[i]).getAsLong() : 0;
                }
            }
            JsonObject result = new JsonObject();
            String[] averages = {"avg_total_time", "avg_deep_time", "avg_light_time", "avg_wake_time", "avg_eye_time"};
            for (int i = 0; i < averages.length; i++) {
                result.addProperty(averages[i], sleeps.size() == 0 ? 0 : sum[i] / sleeps.size());
            }
            result.add("sleeps", sleeps);
            result.addProperty("tz", TimeZone.getDefault().getID());
            return result;
        });
    }

    /** The day records of one account and type, by day ("yyyy-MM-dd"). */
    public TreeMap<String, JsonObject> records(String uid, String type) {
        Map<String, TreeMap<String, JsonObject>> own = server.<Map<String, TreeMap<String, JsonObject>>>store("health.records")
                .computeIfAbsent(uid, k -> new ConcurrentHashMap<>());
        return own.computeIfAbsent(type, k -> new TreeMap<>());
    }

    /** The nights of one account, by the day they end on. */
    public TreeMap<String, JsonObject> nights(String uid) {
        return server.<TreeMap<String, JsonObject>>store("health.nights").computeIfAbsent(uid, k -> new TreeMap<>());
    }

    /** The phone's sleep sample windows an account uploaded, as sent. */
    public static List<String> appSleepData(StubServer server, String uid) {
        return server.<List<String>>store("health.app_sleep").getOrDefault(uid, new ArrayList<>());
    }

    private List<long[]> bandRecords(String uid) {
        return server.<List<long[]>>store("health.band").computeIfAbsent(uid, k -> new ArrayList<>());
    }

    private void keep(String uid, String type, JsonObject record) {
        if (!record.has("date")) {
            return;
        }
        String date = record.get("date").getAsString();
        TreeMap<String, JsonObject> days = records(uid, type);
        synchronized (days) {
            days.put(date, record);
        }
        if (SLEEP.equals(type)) {
            nights(uid).put(date, night(record));
        }
    }

    /** A sleep record as a night of get_sleep_result. */
    private static JsonObject night(JsonObject sleep) {
        JsonObject night = new JsonObject();
        night.add("date", sleep.get("date"));
        String[][] names = {{"startTime", "start_time"}, {"endTime", "end_time"}, {"totalDuration", "total_duration"},
                {"deepDuration", "deep_duration"}, {"lightDuration", "light_duration"}, {"wakeDuration", "wake_duration"},
                {"eyeDuration", "eye_duration"}};
        for (String[] n : names) {
            night.addProperty(n[1], sleep.has(n[0]) ? sleep.get(n[0]).getAsLong() : 0);
        }
        night.add("sleep_items", sleep.has("items") ? sleep.get("items") : new JsonArray());
        return night;
    }

    /**
     * Sums the band's raw records into day records: steps and heart rate a minute of the local day
     * (interval 60), sleep stages into one night a day (the day a stage ends on).
     */
    private void sumBandDays(String uid, List<long[]> raw) {
        Map<String, JsonObject> steps = new TreeMap<>();
        Map<String, JsonObject> rates = new TreeMap<>();
        Map<String, List<long[]>> stages = new TreeMap<>();
        for (long[] r : raw) {
            if (r[0] == 1) {
                stages.computeIfAbsent(day(r[2]), k -> new ArrayList<>()).add(r);
                continue;
            }
            String date = day(r[1]);
            int minute = minuteOfDay(r[1]);
            if (r[2] > 0) {
                JsonObject step = steps.computeIfAbsent(date, d -> dayRecord(d));
                step.addProperty("total", step.get("total").getAsLong() + r[2]);
                step.getAsJsonArray("items").add(item(minute, r[2]));
            }
            if (r[3] > 0) {
                JsonObject rate = rates.computeIfAbsent(date, d -> dayRecord(d));
                rate.addProperty("total", rate.get("total").getAsLong() + r[3]);
                rate.addProperty("amount", rate.has("amount") ? rate.get("amount").getAsLong() + 1 : 1);
                rate.addProperty("max", Math.max(rate.has("max") ? rate.get("max").getAsLong() : 0, r[3]));
                rate.addProperty("min", Math.min(rate.has("min") ? rate.get("min").getAsLong() : Long.MAX_VALUE, r[3]));
                rate.getAsJsonArray("items").add(item(minute, r[3]));
            }
        }
        steps.forEach((date, record) -> keep(uid, STEP, record));
        rates.forEach((date, record) -> keep(uid, HEART_RATE, record));
        stages.forEach((date, list) -> {
            list.sort((a, b) -> Long.compare(a[1], b[1]));
            JsonObject sleep = dayRecord(date);
            sleep.remove("total");
            long[] byStage = new long[4];
            JsonArray items = new JsonArray();
            for (long[] s : list) {
                JsonObject it = new JsonObject();
                it.addProperty("start", s[1]);
                it.addProperty("end", s[2]);
                it.addProperty("duration", s[2] - s[1]);
                it.addProperty("status", s[3]);
                items.add(it);
                if (s[3] < byStage.length) {
                    byStage[(int) s[3]] += s[2] - s[1];
                }
            }
            sleep.addProperty("startTime", list.get(0)[1]);
            sleep.addProperty("endTime", list.get(list.size() - 1)[2]);
            sleep.addProperty("totalDuration", list.get(list.size() - 1)[2] - list.get(0)[1]);
            sleep.addProperty("deepDuration", byStage[0]);
            sleep.addProperty("lightDuration", byStage[1]);
            sleep.addProperty("eyeDuration", byStage[2]);
            sleep.addProperty("wakeDuration", byStage[3]);
            sleep.add("items", items);
            keep(uid, SLEEP, sleep);
        });
    }

    private static JsonObject dayRecord(String date) {
        JsonObject record = new JsonObject();
        record.addProperty("date", date);
        record.addProperty("interval", 60);
        record.addProperty("total", 0);
        record.add("items", new JsonArray());
        return record;
    }

    private static JsonObject item(int offset, long value) {
        JsonObject item = new JsonObject();
        item.addProperty("offset", offset);
        item.addProperty("value", value);
        return item;
    }

    private static String day(long seconds) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        return format.format(new Date(seconds * 1000));
    }

    private static int minuteOfDay(long seconds) {
        SimpleDateFormat format = new SimpleDateFormat("H:m", Locale.US);
        String[] hm = format.format(new Date(seconds * 1000)).split(":");
        return Integer.parseInt(hm[0]) * 60 + Integer.parseInt(hm[1]);
    }

    private static JsonArray array(JsonObject o, String name) {
        return o.has(name) && o.get(name).isJsonArray() ? o.getAsJsonArray(name) : new JsonArray();
    }

    /** The signed-in account of a call: its service_token (parameter or header), as UserEndpoints issues it. */
    private String uid(StubServer.Call c) {
        String token = c.param("service_token") != null ? c.param("service_token") : c.headers.get("service_token");
        String uid = token == null ? null : server.<String>store("user.tokens").get(token);
        if (uid == null) {
            throw new StubServer.Fail(UserEndpoints.NOT_SIGNED_IN, "not login");
        }
        return uid;
    }
}
