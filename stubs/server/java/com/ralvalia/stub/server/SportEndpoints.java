/*
 * Stand-in for the maker's sport service (not the real service): the runs the phone uploads
 * (device/run_data: a session's GPS points) are kept by account in the store "sport.records", one
 * record per session, and the sport tab's history list, detail and summary are answered from them.
 * An uploaded run becomes an outdoor run ("run"); its distance, duration, pace and speed are worked
 * out from the points (paused points add neither distance nor time). The upload carries no heart
 * rate or calories, so those stay 0. The summary's actives are today's active time and the
 * account's daily target, kept in "sport.targets" (30 minutes, the app's default, until set).
 */
package com.ralvalia.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class SportEndpoints implements StubServer.Endpoints {
    /** Level ladders: workouts for "overall" (and the kinds without distance), km for the others. */
    private static final int[] COUNT_LEVELS = {5, 10, 20, 40, 60, 80, 100, 200, 300, 400};
    private static final int[] RUN_LEVELS = {5, 10, 20, 50, 100, 200, 500, 1000, 2000, 5000};
    private static final int[] WALK_LEVELS = {5, 10, 20, 30, 40, 50, 60, 70, 80, 100};
    private static final int[] RIDE_LEVELS = {30, 60, 100, 200, 500, 1000, 2000, 3000, 4000, 5000};

    /** One session's record, in the keys the app reads (SportRecordDomain). */
    static final class Record {
        int sessionId;
        int trainingId;
        String type = "run";
        final List<JsonObject> points = new ArrayList<>();
        int startTime;
        int endTime;
        int duration;
        int distance;
        int avgPace;
        float avgSpeed;

        Map<String, Object> row(boolean withTrack) {
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("training_id", trainingId);
            r.put("training_type_name", type);
            r.put("start_time", startTime);
            r.put("end_time", endTime);
            r.put("duration", duration);
            r.put("distance", distance);
            r.put("calorie", 0);
            r.put("avg_pace", avgPace);
            r.put("avg_speed", avgSpeed);
            r.put("avg_heart_rate", 0);
            if (withTrack) {
                List<Map<String, Object>> locations = new ArrayList<>();
                for (JsonObject p : points) {
                    Map<String, Object> l = new LinkedHashMap<>();
                    l.put("lat", p.get("lat").getAsDouble());
                    l.put("lon", p.get("lon").getAsDouble());
                    l.put("speed", p.has("speed") ? p.get("speed").getAsFloat() : 0f);
                    l.put("time", p.get("time").getAsLong());
                    l.put("bear", p.has("bear") ? p.get("bear").getAsFloat() : 0f);
                    l.put("pause", p.has("pause") && p.get("pause").getAsBoolean());
                    locations.add(l);
                }
                r.put("locations", locations);
                r.put("heart_rates", new ArrayList<>());
            }
            return r;
        }

        /** Recomputes the figures from the points, in time order. */
        void compute() {
            points.sort(Comparator.comparingLong(p -> p.get("time").getAsLong()));
            startTime = (int) points.get(0).get("time").getAsLong();
            endTime = (int) points.get(points.size() - 1).get("time").getAsLong();
            double meters = 0;
            long seconds = 0;
            for (int i = 1; i < points.size(); i++) {
                JsonObject a = points.get(i - 1);
                JsonObject b = points.get(i);
                if (b.has("pause") && b.get("pause").getAsBoolean()) {
                    continue;
                }
                meters += distance(a.get("lat").getAsDouble(), a.get("lon").getAsDouble(),
                        b.get("lat").getAsDouble(), b.get("lon").getAsDouble());
                seconds += b.get("time").getAsLong() - a.get("time").getAsLong();
            }
            distance = (int) Math.round(meters);
            duration = (int) seconds;
            avgPace = meters > 0 ? (int) Math.round(seconds / (meters / 1000)) : 0;
            avgSpeed = seconds > 0 ? (float) (meters / 1000 / (seconds / 3600.0)) : 0f;
        }
    }

    @Override
    public void register(StubServer server) {
        server.route("device/run_data", c -> {
            String uid = uid(server, c);
            JsonArray runs = JsonParser.parseString(c.require("data")).getAsJsonArray();
            List<Record> own = records(server, uid);
            synchronized (own) {
                for (JsonElement e : runs) {
                    JsonObject run = e.getAsJsonObject();
                    JsonArray points = run.getAsJsonArray("points");
                    if (points == null || points.size() == 0) {
                        continue;
                    }
                    int sessionId = run.get("session_id").getAsInt();
                    Record record = own.stream().filter(r -> r.sessionId == sessionId).findFirst().orElse(null);
                    if (record == null) {
                        record = new Record();
                        record.sessionId = sessionId;
                        record.trainingId = nextId(server);
                        own.add(record);
                    }
                    for (JsonElement p : points) {
                        record.points.add(p.getAsJsonObject());
                    }
                    record.compute();
                }
            }
            return true;
        });
        server.route("api/v1/user/get_sport_history_list", c -> {
            List<Record> matching = matching(server, uid(server, c), c.param("mod"));
            matching.sort(Comparator.comparingInt((Record r) -> r.startTime).reversed());
            int page = Math.max(1, c.intParam("p", 1));
            int size = Math.max(1, c.intParam("ps", 10));
            List<Map<String, Object>> data = new ArrayList<>();
            for (int i = (page - 1) * size; i < Math.min(matching.size(), page * size); i++) {
                data.add(matching.get(i).row(false));
            }
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("total", matching.size());
            r.put("page", page);
            r.put("totalPage", (matching.size() + size - 1) / size);
            r.put("data", data);
            return r;
        });
        server.route("api/v1/user/get_sport_history_detail", c -> {
            int id = c.intParam("record_id", -1);
            List<Record> own = records(server, uid(server, c));
            synchronized (own) {
                for (Record record : own) {
                    if (record.trainingId == id) {
                        Map<String, Object> r = new LinkedHashMap<>();
                        r.put("detail", record.row(true));
                        return r;
                    }
                }
            }
            throw new StubServer.Fail(404, "no such record");
        });
        server.route("api/v1/user/get_sport_summary", c -> {
            String mod = c.param("mod");
            List<Record> matching = matching(server, uid(server, c), mod);
            int duration = 0;
            int distance = 0;
            Set<LocalDate> days = new HashSet<>();
            for (Record record : matching) {
                duration += record.duration;
                distance += record.distance;
                days.add(day(record));
            }
            int longest = 0;
            for (LocalDate day : days) {
                int run = 0;
                while (days.contains(day.minusDays(run))) {
                    run++;
                }
                longest = Math.max(longest, run);
            }
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("calorie", 0);
            r.put("duration", duration);
            r.put("distance", distance);
            r.put("count", matching.size());
            r.put("days", days.size());
            r.put("days_in_a_row", longest);
            r.put("day_duration", days.isEmpty() ? 0 : duration / days.size());
            r.put("level", String.valueOf(level(mod, matching.size(), distance)));
            // as the watch reads it: today's active time (s) and the account's daily target (min)
            LocalDate today = LocalDate.now();
            int active = 0;
            for (Record record : matching) {
                active += day(record).equals(today) ? record.duration : 0;
            }
            r.put("actives", new int[]{active, server.<Integer>store("sport.targets").getOrDefault(uid(server, c), 30)});
            return r;
        });
    }

    /** Sets an account's daily active-time target in minutes (a new account's is 30, the app's default). */
    public static void setActiveTarget(StubServer server, String uid, int minutes) {
        server.<Integer>store("sport.targets").put(uid, minutes);
    }

    private static LocalDate day(Record record) {
        return Instant.ofEpochSecond(record.startTime).atZone(ZoneId.systemDefault()).toLocalDate();
    }

    /** The records of one kind: "overall" is all, "free" the ones that are no run, walk, ride or swim. */
    private static List<Record> matching(StubServer server, String uid, String mod) {
        List<Record> own = records(server, uid);
        List<Record> out = new ArrayList<>();
        synchronized (own) {
            for (Record record : own) {
                String kind = kind(record.type);
                if (mod == null || "overall".equals(mod) || mod.equals(kind)) {
                    out.add(record);
                }
            }
        }
        return out;
    }

    private static String kind(String type) {
        if (type.equals("run") || type.equals("indoor_run")) {
            return "run";
        }
        if (type.endsWith("_walk")) {
            return "walk";
        }
        if (type.endsWith("_ride")) {
            return "ride";
        }
        if (type.endsWith("_swim")) {
            return "swim";
        }
        return "free";
    }

    private static int level(String mod, int count, int meters) {
        int[] ladder = "run".equals(mod) ? RUN_LEVELS : "walk".equals(mod) ? WALK_LEVELS : "ride".equals(mod) ? RIDE_LEVELS : COUNT_LEVELS;
        double value = ladder == COUNT_LEVELS ? count : meters / 1000.0;
        int level = 0;
        while (level < ladder.length && value >= ladder[level]) {
            level++;
        }
        return level;
    }

    /** Great-circle distance in metres. */
    static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    private static List<Record> records(StubServer server, String uid) {
        return server.<List<Record>>store("sport.records").computeIfAbsent(uid, k -> new ArrayList<>());
    }

    private static synchronized int nextId(StubServer server) {
        Map<String, Integer> ids = server.store("sport.ids");
        int id = ids.getOrDefault("next", 1);
        ids.put("next", id + 1);
        return id;
    }

    /** The signed-in account of a call: its service_token (parameter or header), as UserEndpoints issues it. */
    private static String uid(StubServer server, StubServer.Call c) {
        String token = c.param("service_token") != null ? c.param("service_token") : c.headers.get("service_token");
        String uid = token == null ? null : server.<String>store("user.tokens").get(token);
        if (uid == null) {
            throw new StubServer.Fail(UserEndpoints.NOT_SIGNED_IN, "not login");
        }
        return uid;
    }
}
