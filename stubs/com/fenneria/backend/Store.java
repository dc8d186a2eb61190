package com.fenneria.backend;

import static com.fenneria.backend.BackendServer.obj;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** The stand-in backend's in-memory state, its seed data and the views several endpoints share. */
final class Store {

    static final class Account {
        int id;
        int status = 1; // 1 = anonymous, 2 = full
        String email = "", password = "", firstName = "", lastName = "", phone = "", locale = "en_us";
        String facebookToken;
        Long facebookId;
        long birthDate, resetRequested;
        boolean friendsActive;
    }

    static final class Device {
        int id, account, driver;
        String serial, policy, enrolment;
        long linked, marker;
        final Map<String, String> config = new LinkedHashMap<String, String>();
    }

    static final class Trip {
        int id, device, base;
        long start, end;
        double miles, knots, reward;
        final List<double[]> gps = new ArrayList<double[]>(); // time, lat, lon, speed, bearing
        final Map<String, Integer> details = new LinkedHashMap<String, Integer>();
        final List<Map<String, Object>> achievements = new ArrayList<Map<String, Object>>();

        int score() {
            return base + achievements.size();
        }
    }

    static final class Friendship {
        int id, inviter, invitee, blocker;
        String status, lookupType, lookupValue, hash;
    }

    /** One entry of the friendship event log. */
    static final class Change {
        long time;
        Friendship friendship;
        String from, to;
        int actor;
    }

    static final class Leaderboard {
        int id, owner, type;
        String name;
        final Set<Integer> members = new LinkedHashSet<Integer>();
    }

    static final class Redemption {
        int id, device, method;
        double amount;
        long time;
    }

    static JsonObject seed;
    static Map<String, Integer> tokens;
    static Map<Integer, Account> accounts;
    static Map<Integer, Device> devices;
    static Map<Integer, Trip> trips;
    static List<Friendship> friendships;
    static List<Change> changes;
    static Map<Integer, Leaderboard> leaderboards;
    static List<Redemption> redemptions;
    private static Map<String, Integer> sKeyIds;
    private static int sLastId;
    private static long sLastTick;

    private Store() {
    }

    static void reset() {
        seed = JsonParser.parseReader(new InputStreamReader(Store.class.getResourceAsStream("seed.json"),
                StandardCharsets.UTF_8)).getAsJsonObject();
        tokens = new HashMap<String, Integer>();
        accounts = new LinkedHashMap<Integer, Account>();
        devices = new LinkedHashMap<Integer, Device>();
        trips = new LinkedHashMap<Integer, Trip>();
        friendships = new ArrayList<Friendship>();
        changes = new ArrayList<Change>();
        leaderboards = new LinkedHashMap<Integer, Leaderboard>();
        redemptions = new ArrayList<Redemption>();
        sKeyIds = new HashMap<String, Integer>();
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("configKeys").entrySet()) {
            sKeyIds.put(e.getKey(), e.getValue().getAsInt());
        }
        sLastId = 100;
    }

    static int nextId() {
        return ++sLastId;
    }

    /** Now in milliseconds, strictly later than the previous tick, so event times never tie. */
    static long tick() {
        sLastTick = Math.max(System.currentTimeMillis(), sLastTick + 1);
        return sLastTick;
    }

    static Device newDevice(int account, String serial) {
        Device d = new Device();
        d.id = nextId();
        d.account = account;
        d.serial = serial;
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("programConfig").entrySet()) {
            d.config.put(e.getKey(), e.getValue().getAsString());
        }
        devices.put(d.id, d);
        return d;
    }

    /** The phone's id without the reseller suffix the client appends. */
    static String serial(String serialNumber) {
        return serialNumber == null ? null : serialNumber.split("\\.")[0];
    }

    static List<Device> devicesOf(int account) {
        List<Device> list = new ArrayList<Device>();
        for (Device d : devices.values()) {
            if (d.account == account) {
                list.add(d);
            }
        }
        return list;
    }

    /** The caller's own device, or 404. */
    static Device device(BackendServer.Call call, int id) {
        Device d = devices.get(id);
        if (d == null || d.account != call.me().id) {
            throw new BackendServer.Fail(404, "No such device");
        }
        return d;
    }

    static List<Trip> tripsOf(Account a) {
        List<Trip> list = new ArrayList<Trip>();
        for (Trip t : trips.values()) {
            if (devices.get(t.device).account == a.id) {
                list.add(t);
            }
        }
        return list;
    }

    /**
     * Stores a configuration value by its key name; a Postal Code also sets the Region, and the
     * partner, who serves only its own regions.
     */
    static void configure(Device d, String name, String value) {
        d.config.put(name, value);
        if (name.equals("Postal Code")) {
            String region = region(value);
            if (region != null) {
                d.config.put("Region", region);
            } else {
                d.config.remove("Region");
            }
            boolean served = region == null || seed.getAsJsonArray("partnerRegions").contains(new JsonPrimitive(region));
            d.config.put("Partner Name", served ? seed.getAsJsonObject("programConfig").get("Partner Name").getAsString()
                    : seed.get("partnerNameOutsideItsRegions").getAsString());
        }
    }

    /** Applies configuration items in the request form {"key":{"name":..},"value":..}. */
    static void configure(Device d, JsonArray items) {
        for (JsonElement e : items == null ? new JsonArray() : items) {
            JsonObject item = e.getAsJsonObject();
            String name = BackendServer.str(item.getAsJsonObject("key"), "name");
            String value = BackendServer.str(item, "value");
            if (name != null && value != null) {
                configure(d, name, value);
            }
        }
    }

    /** The state a zip code lies in, by its first three digits. */
    static String region(String zip) {
        if (zip == null || !zip.trim().matches("\\d{5}(-\\d{4})?")) {
            return null;
        }
        int prefix = Integer.parseInt(zip.trim().substring(0, 3));
        for (JsonElement e : seed.getAsJsonArray("zipRegions")) {
            JsonArray range = e.getAsJsonArray();
            if (prefix >= range.get(1).getAsInt() && prefix <= range.get(2).getAsInt()) {
                return range.get(0).getAsString();
            }
        }
        return null;
    }

    static Map<String, Object> lite(Account a) {
        return obj("id", a.id, "firstName", a.firstName, "lastName", a.lastName, "emailAddress", a.email,
                "phoneNumber", a.phone, "facebookId", a.facebookId);
    }

    static Map<String, Object> full(Account a) {
        List<Object> list = new ArrayList<Object>();
        for (Device d : devicesOf(a.id)) {
            list.add(device(d));
        }
        Map<String, Object> json = lite(a);
        json.putAll(obj("birthDate", a.birthDate, "accountStatusId", a.status, "facebookToken", a.facebookToken,
                "address", obj("phone", a.phone), "defaultLocale", a.locale, "devices", list));
        return json;
    }

    static Map<String, Object> device(Device d) {
        List<Object> config = new ArrayList<Object>();
        for (Map.Entry<String, String> e : d.config.entrySet()) {
            Integer keyId = sKeyIds.get(e.getKey());
            if (keyId == null) {
                sKeyIds.put(e.getKey(), keyId = 1000 + sKeyIds.size());
            }
            config.add(obj("keyId", keyId, "key", obj("id", keyId, "name", e.getKey()), "value", e.getValue()));
        }
        List<Object> achievements = new ArrayList<Object>();
        for (Trip t : trips.values()) {
            if (t.device == d.id) {
                achievements.addAll(t.achievements);
            }
        }
        return obj("id", d.id, "portfolioId", 1, "programId", 1, "deviceType", 6, "serialNumber", d.serial,
                "configuration", config, "achievements", achievements,
                "achievementTypes", seed.getAsJsonArray("achievementTypes"));
    }

    static boolean sameMonth(long a, long b) {
        ZoneId zone = ZoneId.systemDefault();
        return YearMonth.from(Instant.ofEpochMilli(a).atZone(zone)).equals(YearMonth.from(Instant.ofEpochMilli(b).atZone(zone)));
    }

    static long weekStart() {
        return LocalDate.now().with(DayOfWeek.MONDAY).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    /** The sum of the account's trip scores in the current calendar week (Monday to Sunday). */
    static int weekScore(Account a) {
        int sum = 0;
        for (Trip t : tripsOf(a)) {
            if (t.start >= weekStart()) {
                sum += t.score();
            }
        }
        return sum;
    }

    /** Leaderboard entries: by week score, highest first, ties by account id. */
    static List<Map<String, Object>> ranking(Collection<Account> members) {
        List<Account> sorted = new ArrayList<Account>(members);
        sorted.sort(Comparator.comparingInt((Account a) -> -weekScore(a)).thenComparingInt(a -> a.id));
        List<Map<String, Object>> entries = new ArrayList<Map<String, Object>>();
        for (Account a : sorted) {
            entries.add(obj("rank", entries.size() + 1, "score", weekScore(a), "account", lite(a)));
        }
        return entries;
    }

    /** The 1-based rank of the account among the entries, or -1. */
    static int rankOf(List<Map<String, Object>> entries, Account a) {
        for (Map<String, Object> entry : entries) {
            if (((Map<?, ?>) entry.get("account")).get("id").equals(a.id)) {
                return (Integer) entry.get("rank");
            }
        }
        return -1;
    }

    static <T> List<T> page(List<T> list, int skip, int max) {
        int from = Math.min(Math.max(skip, 0), list.size());
        return new ArrayList<T>(list.subList(from, max > 0 ? Math.min(list.size(), from + max) : list.size()));
    }
}
