/*
 * Turns a gzip-compressed JSON trip upload into a stored trip and serves the trip data built from
 * it. upload picks the caller's device, falling back to the last of the caller's own devices when
 * the given id is not theirs. It returns the existing id when a trip of that device has the same
 * start time. Otherwise it keeps only events with lat, lon and time as GPS rows sorted by time,
 * then runs score, award and reward in that order, since award and reward read the base points and
 * miles that score sets. The read calls go through trip or Store.device, so a trip of another
 * account answers 404. The lists, counts, averages and weekly ranking are computed from the shared
 * Store maps on each call.
 */
package com.fenneria.backend;

import static com.fenneria.backend.BackendServer.obj;
import static com.fenneria.backend.BackendServer.str;

import com.fenneria.backend.BackendServer.Call;
import com.fenneria.backend.BackendServer.Fail;
import com.fenneria.backend.Store.Account;
import com.fenneria.backend.Store.Device;
import com.fenneria.backend.Store.Trip;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;

/**
 * Part of the backend stand-in (see BackendServer).
 * Trip upload and the trip data computed from it: score, analyzer outputs, achievements, rewards
 * value, history, GPS path, counts and the weekly state ranking. Scores come from the trip's GPS
 * rows in time order.
 */
final class Trips {

    /** Dollars a trip earns per point of its base score (at most 10 points). */
    private static final double REWARD_PER_POINT = 0.05;
    private static final double KNOTS_PER_MPS = 1.943844;
    private static final double METERS_PER_MILE = 1609.344;
    private static final long THIRTY_DAYS = 30L * 24 * 3600 * 1000;

    private Trips() {
    }

    /** Stores a gzip trip under the caller's device and answers its id as bare digits. */
    static Object upload(Call call) throws IOException {
        Account me = call.me();
        JsonObject body = JsonParser.parseReader(new InputStreamReader(
                new GZIPInputStream(new ByteArrayInputStream(call.body)), StandardCharsets.UTF_8)).getAsJsonObject();
        Device d = Store.devices.get(body.get("deviceId").getAsInt());
        if (d == null || d.account != me.id) {
            List<Device> own = Store.devicesOf(me.id);
            if (own.isEmpty()) {
                throw new Fail(400, "No device");
            }
            d = own.get(own.size() - 1);
        }
        long start = body.get("startDateTime").getAsLong();
        List<Trip> earlier = tripsOf(d);
        for (Trip old : earlier) {
            if (old.start == start) {
                return String.valueOf(old.id);
            }
        }
        Trip t = new Trip();
        t.id = Store.nextId();
        t.device = d.id;
        t.start = start;
        t.end = body.get("endDateTime").getAsLong();
        for (JsonElement e : body.getAsJsonArray("events")) {
            JsonObject ev = e.getAsJsonObject();
            if (ev.has("lat") && ev.has("lon") && ev.has("eventDateTime")) {
                t.gps.add(new double[] {ev.get("eventDateTime").getAsLong(), num(ev, "lat"), num(ev, "lon"),
                        num(ev, "gpsSpeed"), num(ev, "gpsBearing")});
            }
        }
        t.gps.sort(Comparator.comparingDouble(p -> p[0]));
        score(t);
        award(t, earlier);
        reward(t, d, earlier);
        Store.trips.put(t.id, t);
        return String.valueOf(t.id);
    }

    private static double num(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsDouble() : 0;
    }

    /**
     * Points per category: hard accelerations and brakes (a change of speed of 3.5 m/s per second
     * between consecutive fixes; 2 for none, 1 for one or two), Speed1 (1 when under 5 % of the samples exceed 29 m/s, 65 mph) and
     * the distance (a point a mile, at most 5; jumps faster than 100 m/s are dropped).
     */
    private static void score(Trip t) {
        int accelerations = 0, brakes = 0, fast = 0;
        double meters = 0, top = 0;
        for (int i = 0; i < t.gps.size(); i++) {
            double[] p = t.gps.get(i);
            top = Math.max(top, p[3]);
            fast += p[3] > 29 ? 1 : 0;
            double[] q = i > 0 ? t.gps.get(i - 1) : p;
            double seconds = (p[0] - q[0]) / 1000;
            if (seconds <= 0) {
                continue;
            }
            double step = distance(q, p);
            meters += step / seconds <= 100 ? step : 0;
            accelerations += (p[3] - q[3]) / seconds >= 3.5 ? 1 : 0;
            brakes += (p[3] - q[3]) / seconds <= -3.5 ? 1 : 0;
        }
        t.miles = meters / METERS_PER_MILE;
        t.knots = top * KNOTS_PER_MPS;
        t.details.put("Acceleration", accelerations == 0 ? 2 : accelerations <= 2 ? 1 : 0);
        t.details.put("Hard Brake", brakes == 0 ? 2 : brakes <= 2 ? 1 : 0);
        t.details.put("Speed1", !t.gps.isEmpty() && fast < 0.05 * t.gps.size() ? 1 : 0);
        t.details.put("Minimum trip distance", (int) Math.min(5, Math.floor(t.miles)));
        for (int points : t.details.values()) {
            t.base += points;
        }
    }

    /** Haversine distance in meters between two GPS rows. */
    private static double distance(double[] a, double[] b) {
        double dLat = Math.toRadians(b[1] - a[1]), dLon = Math.toRadians(b[2] - a[2]);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(a[1])) * Math.cos(Math.toRadians(b[1])) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    /** Each achievement type is earned once per device, on the trip whose rule ("metric>=n") is first met. */
    private static void award(Trip t, List<Trip> earlier) {
        double miles = t.miles;
        Set<Object> earned = new HashSet<Object>();
        for (Trip o : earlier) {
            miles += o.miles;
            for (Map<String, Object> a : o.achievements) {
                earned.add(a.get("achievementTypeId"));
            }
        }
        for (JsonElement e : Store.seed.getAsJsonArray("achievementTypes")) {
            JsonObject type = e.getAsJsonObject();
            String[] rule = str(type, "rule").split(">=");
            double value = rule[0].equals("trips") ? earlier.size() + 1 : rule[0].equals("score") ? t.base : miles;
            int id = type.get("id").getAsInt();
            if (!earned.contains(id) && value >= Double.parseDouble(rule[1])) {
                t.achievements.add(obj("id", Store.nextId(), "scoreId", t.id, "achievementTypeId", id,
                        "description", str(type, "description"), "achievementValue", value));
            }
        }
    }

    /** The trip's dollar value, capped by the device's monthly and lifetime caps. */
    private static void reward(Trip t, Device d, List<Trip> earlier) {
        double month = 0, total = 0;
        for (Trip o : earlier) {
            total += o.reward;
            month += Store.sameMonth(o.start, t.start) ? o.reward : 0;
        }
        double room = Math.min(Rewards.cap(d, "Rewards Monthly Cap") - month, Rewards.cap(d, "Rewards Max Cap") - total);
        t.reward = Math.round(Math.max(0, Math.min(t.base * REWARD_PER_POINT, room)) * 100) / 100.0;
    }

    static List<Trip> tripsOf(Device d) {
        List<Trip> list = new ArrayList<Trip>();
        for (Trip t : Store.trips.values()) {
            if (t.device == d.id) {
                list.add(t);
            }
        }
        return list;
    }

    /** The caller's own trip, or 404. */
    static Trip trip(Call call, int id) {
        Trip t = Store.trips.get(id);
        if (t == null || Store.devices.get(t.device).account != call.me().id) {
            throw new Fail(404, "No such trip");
        }
        return t;
    }

    private static Map<String, Object> scoreJson(Trip t) {
        return obj("id", t.id, "score", t.score(), "scoreTypeId", 1, "details", t.details, "achievements", t.achievements);
    }

    private static Map<String, Object> summaryJson(Trip t) {
        List<Object> outputs = new ArrayList<Object>();
        outputs.add(obj("id", t.id, "analyzerOutputTypeId", 1, "description", "Max Speed", "value", t.knots,
                "eventDateTime", t.end));
        outputs.add(obj("id", t.id, "analyzerOutputTypeId", 2, "description", "Distance", "value", t.miles,
                "eventDateTime", t.end));
        List<Object> executions = new ArrayList<Object>();
        executions.add(obj("analyzerOutputs", outputs));
        return obj("id", t.id, "deviceId", t.device, "startDateTime", t.start, "endDateTime", t.end,
                "score", scoreJson(t), "rewardScore", obj("id", t.id, "score", t.reward, "deviceID", t.device),
                "analyzerExecutions", executions);
    }

    static Object score(Call call) {
        return scoreJson(trip(call, call.id(1)));
    }

    static Object summary(Call call) {
        return summaryJson(trip(call, call.id(1)));
    }

    static Object gps(Call call) {
        Trip t = trip(call, call.id(1));
        List<Object> points = new ArrayList<Object>();
        for (double[] p : t.gps) {
            points.add(obj("id", t.id, "lat", p[1], "lon", p[2], "eventDateTime", (long) p[0], "gpsSpeed", p[3],
                    "gpsBearing", p[4]));
        }
        return points;
    }

    /** Trips started since ?date, by start time (?sortDirection, DESC by default), ?lowerBound skipped, ?pageSize taken. */
    static Object page(Call call) {
        long since = Long.parseLong(call.query.getOrDefault("date", "0"));
        List<Trip> list = new ArrayList<Trip>();
        for (Trip t : tripsOf(Store.device(call, call.id(1)))) {
            if (t.start >= since) {
                list.add(t);
            }
        }
        boolean ascending = "ASC".equalsIgnoreCase(call.query.get("sortDirection"));
        list.sort(Comparator.comparingLong(t -> ascending ? t.start : -t.start));
        List<Object> summaries = new ArrayList<Object>();
        for (Trip t : Store.page(list, Integer.parseInt(call.query.getOrDefault("lowerBound", "0")),
                Integer.parseInt(call.query.getOrDefault("pageSize", "0")))) {
            summaries.add(summaryJson(t));
        }
        return summaries;
    }

    static Object summaries(Call call) {
        call.query.clear();
        return page(call);
    }

    static Object count(Call call) {
        return obj("count", tripsOf(Store.device(call, call.id(1))).size());
    }

    /** The average score and detail points of the device's trips of the last 30 days. */
    static Object deviceScore(Call call) {
        double sum = 0;
        int n = 0;
        Map<String, Double> details = new LinkedHashMap<String, Double>();
        for (Trip t : tripsOf(Store.device(call, call.id(1)))) {
            if (t.start >= System.currentTimeMillis() - THIRTY_DAYS) {
                n++;
                sum += t.score();
                for (Map.Entry<String, Integer> e : t.details.entrySet()) {
                    details.merge(e.getKey(), (double) e.getValue(), Double::sum);
                }
            }
        }
        Map<String, Object> average = new LinkedHashMap<String, Object>();
        for (Map.Entry<String, Double> e : details.entrySet()) {
            average.put(e.getKey(), (int) Math.round(e.getValue() / n));
        }
        return obj("score", n == 0 ? 0 : sum / n, "scoreTypeId", 1, "details", average);
    }

    /** This week's ranking of the accounts that drove in the device's Region (everyone when it has none). */
    private static List<Map<String, Object>> competitors(Device d) {
        String region = d.config.get("Region");
        Set<Account> drivers = new LinkedHashSet<Account>();
        for (Trip t : Store.trips.values()) {
            Device td = Store.devices.get(t.device);
            if (t.start >= Store.weekStart() && (region == null || region.equals(td.config.get("Region")))) {
                drivers.add(Store.accounts.get(td.account));
            }
        }
        return Store.ranking(drivers);
    }

    static Object competitionRank(Call call) {
        return obj("rank", Store.rankOf(competitors(Store.device(call, call.id(1))), call.me()));
    }

    static Object competition(Call call) {
        JsonObject body = call.json();
        Device d = Store.device(call, body.getAsJsonObject("parameters").get("deviceId").getAsInt());
        return Store.page(competitors(d), body.has("skip") ? body.get("skip").getAsInt() : 0,
                body.has("max") ? body.get("max").getAsInt() : 0);
    }
}
