package com.fenneria.backend;

import static com.fenneria.backend.BackendServer.obj;
import static com.fenneria.backend.BackendServer.str;

import com.fenneria.backend.BackendServer.Call;
import com.fenneria.backend.BackendServer.Fail;
import com.fenneria.backend.Store.Account;
import com.fenneria.backend.Store.Device;
import com.fenneria.backend.Store.Redemption;
import com.fenneria.backend.Store.Trip;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Part of the backend stand-in (see BackendServer).
 * Rewards per device: enrolment (a seeded insurance policy, or the non-policy program), trip
 * values, balance, one redemption per calendar month per policy, and the policy's ID card.
 */
final class Rewards {

    static final String DEVICE_ASSOCIATED = "This device is already associated with a rewards account.";
    private static final long DAY = 24L * 3600 * 1000;

    private Rewards() {
    }

    static double cap(Device d, String key) {
        return Double.parseDouble(d.config.getOrDefault(key, "0"));
    }

    private static JsonObject policy(String number) {
        for (JsonElement e : Store.seed.getAsJsonArray("policies")) {
            if (str(e.getAsJsonObject(), "POLICY_NUMBER").equalsIgnoreCase(number)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * POST eligibility(/status). A policy owner sends policy_number, policy_effective_date (M/d/yyyy)
     * and policy_state, which link the policy to the device when they match the seeded one; a policy
     * with several drivers answers MULTI_USER_POLICY with its "drivers" until the device names its
     * driver. Others send policy_owner=false: they start as INITIATED (accepting the terms keeps
     * them there), reserving a slot (reserve_slot) makes them ACTIVE, and long gaps between trips
     * turn that into ACTIVE_WARNING_TRIP or INACTIVE_TRIP.
     */
    static Object eligibility(Call call) {
        Device d = Store.device(call, call.id(1));
        JsonObject body = call.json();
        if ("true".equals(str(body, "tnc_accepted"))) {
            d.config.put("Tnc Accepted", "true");
        }
        String status;
        if (str(body, "policy_number") != null) {
            status = link(d, str(body, "policy_number"), str(body, "policy_effective_date"), str(body, "policy_state"));
        } else {
            if (call.groups[2] == null) {
                enrol(d, "true".equals(str(body, "reserve_slot")));
            }
            d.enrolment = d.enrolment == null ? "INITIATED" : d.enrolment;
            long idle = idleDays(d);
            status = !d.enrolment.equals("ACTIVE") ? d.enrolment
                    : idle >= 30 ? "INACTIVE_TRIP" : idle >= 14 ? "ACTIVE_WARNING_TRIP" : "ACTIVE";
            d.config.put("Non Policy Enrollment Status", status);
        }
        Map<String, Object> answer = obj("eligibility_status", status, "tnc_accepted", d.config.getOrDefault("Tnc Accepted", "false"),
                "days", String.valueOf(idleDays(d)));
        if (status.equals("MULTI_USER_POLICY")) {
            answer.put("drivers", policy(d.policy).getAsJsonArray("DRIVER_DETAILS"));
        }
        return answer;
    }

    private static String link(Device d, String number, String effectiveDate, String state) {
        JsonObject p = policy(number);
        if (p == null) {
            return "NOT_AVAILABLE";
        }
        String effective;
        try {
            effective = LocalDate.parse(String.valueOf(effectiveDate), DateTimeFormatter.ofPattern("M/d/yyyy")).toString();
        } catch (DateTimeParseException e) {
            effective = "";
        }
        if (!str(p, "POLICY_EFFECTIVE_DATE").startsWith(effective + "T")) {
            throw new Fail(400, "Entered policy effective date doesn't match actual policy effective date");
        }
        if (!str(p, "POLICY_STATE").equalsIgnoreCase(state)) {
            throw new Fail(400, "Entered policy state doesn't match actual policy state");
        }
        for (Device other : Store.devices.values()) {
            if (number.equalsIgnoreCase(other.policy) && other.account != d.account) {
                return "POLICY_ALREADY_IN_USE";
            }
        }
        if (d.policy == null) {
            d.policy = str(p, "POLICY_NUMBER");
            d.linked = Store.tick();
            Store.configure(d, "Policy Number", d.policy);
            Store.configure(d, "IS_CUSTOMER", "true");
        }
        switch (str(p, "POLICY_STATUS")) {
            case "ACTIVE":
                return p.getAsJsonArray("DRIVER_DETAILS").size() > 1 && d.driver == 0 ? "MULTI_USER_POLICY" : "ELIGIBLE_ACTIVE";
            case "PENDING_CANCEL":
                return "NOT_ELIGIBLE_PENDING_CANCEL";
            case "CANCELLED":
                return "NOT_ELIGIBLE_CANCELLED";
            default:
                return "PENDING";
        }
    }

    /** Enrols the device in the non-policy program when it reserves a slot, unless the phone is enrolled under another account. */
    private static void enrol(Device d, boolean reserve) {
        for (Device other : Store.devices.values()) {
            if (other.serial.equals(d.serial) && other.account != d.account
                    && (other.policy != null || other.enrolment != null && !other.enrolment.equals("INITIATED"))) {
                throw new Fail(400, DEVICE_ASSOCIATED);
            }
        }
        if (reserve && (d.enrolment == null || d.enrolment.equals("INITIATED"))) {
            d.enrolment = "ACTIVE";
            d.linked = Store.tick();
        }
    }

    /** Whole days since the device's last trip, or since it enrolled. */
    private static long idleDays(Device d) {
        long last = d.linked;
        for (Trip t : Trips.tripsOf(d)) {
            last = Math.max(last, t.start);
        }
        return last == 0 ? 0 : (System.currentTimeMillis() - last) / DAY;
    }

    static Object stateCodes(Call call) {
        return Arrays.asList(Store.device(call, call.id(1)).config.getOrDefault("Rewards State Codes", "").split("\\s*,\\s*"));
    }

    /** Names the policy driver who uses this device. */
    static Object associateDriver(Call call) {
        Device d = Store.device(call, call.id(1));
        if (d.policy != null) {
            for (JsonElement e : policy(d.policy).getAsJsonArray("DRIVER_DETAILS")) {
                if (str(e.getAsJsonObject(), "id").equals(call.groups[2])) {
                    d.driver = call.id(2);
                    return obj("result", "SUCCESS");
                }
            }
        }
        throw new Fail(404, "No such driver on the device's policy");
    }

    /** The devices that share the device's policy (or the device alone). */
    private static List<Device> scope(Device d) {
        if (d.policy == null) {
            return Collections.singletonList(d);
        }
        List<Device> list = new ArrayList<Device>();
        for (Device other : Store.devices.values()) {
            if (d.policy.equals(other.policy)) {
                list.add(other);
            }
        }
        return list;
    }

    private static double earned(Device d) {
        double sum = 0;
        for (Trip t : Trips.tripsOf(d)) {
            sum += t.reward;
        }
        return sum;
    }

    private static double redeemed(Device d) {
        double sum = 0;
        for (Redemption r : Store.redemptions) {
            sum += r.device == d.id ? r.amount : 0;
        }
        return sum;
    }

    private static double round(double amount) {
        return Math.round(amount * 100) / 100.0;
    }

    private static List<String> ymd(LocalDate date) {
        return Arrays.asList(String.format("%04d", date.getYear()), String.format("%02d", date.getMonthValue()),
                String.format("%02d", date.getDayOfMonth()));
    }

    private static LocalDate date(long millis) {
        return Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()).toLocalDate();
    }

    /**
     * Earnings (already capped per trip), less redemptions, for the caller and for the whole policy.
     * The reward month ends as the next one starts (the app reads endDate as that instant).
     */
    static Object balance(Call call) {
        Device d = Store.device(call, call.id(1));
        Account a = call.me();
        double policyBalance = 0, policyEarned = 0, month = 0, today = 0, last = 0;
        long lastStart = 0;
        for (Device each : scope(d)) {
            policyEarned += earned(each);
            policyBalance += earned(each) - redeemed(each);
        }
        for (Trip t : Trips.tripsOf(d)) {
            month += Store.sameMonth(t.start, System.currentTimeMillis()) ? t.reward : 0;
            today += date(t.start).equals(LocalDate.now()) ? t.reward : 0;
            last = t.start >= lastStart ? t.reward : last;
            lastStart = Math.max(lastStart, t.start);
        }
        Map<String, Object> mine = obj(
                "driver", obj("id", d.driver, "firstName", a.firstName, "lastName", a.lastName, "active", "true",
                        "details", new ArrayList<Object>()),
                "account", obj("id", a.id, "accountStatusId", a.status, "firstName", a.firstName, "lastName", a.lastName,
                        "emailAddress", a.email, "birthDate", ymd(date(a.birthDate))),
                "totalContribution", round(earned(d)), "monthlyContribution", round(month), "todayAmount", round(today),
                "availableBalance", round(earned(d) - redeemed(d)), "lastTripAmount", last);
        LocalDate now = LocalDate.now();
        return obj("totalAvailablePolicyBalance", round(policyBalance), "totalPolicyEarningsWithoutRedemption", round(policyEarned),
                "monthlyCapPerDriver", cap(d, "Rewards Monthly Cap"), "maxCapPerDriver", (int) cap(d, "Rewards Max Cap"),
                "policyType", scope(d).size() > 1 ? "MULTI_USER" : "SINGLE_USER",
                "currentRewardMonth", obj("startDate", ymd(now.withDayOfMonth(1)),
                        "endDate", ymd(now.withDayOfMonth(1).plusMonths(1)), "amount", round(month)),
                "individualRewardContributions", Collections.singletonList(mine));
    }

    static Object tripReward(Call call) {
        Device d = Store.device(call, call.id(1));
        Trip t = Store.trips.get(call.id(2));
        if (t == null || t.device != d.id) {
            throw new Fail(404, "No such trip");
        }
        return obj("id", t.id, "deviceID", d.id, "score", t.reward, "scoreTypeId", 2, "date", ymd(date(t.start)));
    }

    /** Redeems {"amount":"12.5","redeemBy":4|5}: at most the balance, once a month per policy. */
    static Object redeem(Call call) {
        Device d = Store.device(call, call.id(1));
        JsonObject body = call.json();
        List<Device> scope = scope(d);
        for (Redemption r : Store.redemptions) {
            if (scope.contains(Store.devices.get(r.device)) && Store.sameMonth(r.time, System.currentTimeMillis())) {
                throw new Fail(400, "Rewards were already redeemed this month");
            }
        }
        double amount;
        try {
            amount = Double.parseDouble(str(body, "amount"));
        } catch (RuntimeException e) {
            amount = 0;
        }
        if (amount <= 0 || amount > earned(d) - redeemed(d) + 0.005) {
            throw new Fail(400, "Insufficient balance");
        }
        Redemption r = new Redemption();
        r.id = Store.nextId();
        r.device = d.id;
        r.amount = amount;
        r.method = body.get("redeemBy").getAsInt();
        r.time = Store.tick();
        Store.redemptions.add(r);
        if (d.policy == null) {
            d.enrolment = "REDEEMED";
            d.config.put("Non Policy Enrollment Status", d.enrolment);
        }
        return redemption(r);
    }

    private static Map<String, Object> redemption(Redemption r) {
        return obj("id", r.id, "orderTotal", r.amount, "insertdtime", r.time, "orderStatusKey", "NEW",
                "orderShipping", obj("orderHeaderId", r.id, "orderShippingId", r.id, "shippingMethodId", r.method,
                        "shippingCost", 0, "shippingMethod", obj("id", r.method,
                                "description", r.method == 4 ? "Check by mail" : "Apply to bill", "cost", 0,
                                "trackingUrl", "", "active", "true")));
    }

    /** The policy's redemptions (?status, ?order=insertdtime ASC|DESC, ?skip, ?max). */
    static Object redemptions(Call call) {
        List<Device> scope = scope(Store.device(call, call.id(1)));
        List<Redemption> list = new ArrayList<Redemption>();
        for (Redemption r : Store.redemptions) {
            if (scope.contains(Store.devices.get(r.device)) && "NEW".equals(call.query.getOrDefault("status", "NEW"))) {
                list.add(r);
            }
        }
        boolean descending = call.query.getOrDefault("order", "").toUpperCase().endsWith("DESC");
        list.sort(Comparator.comparingLong(r -> descending ? -r.time : r.time));
        List<Object> result = new ArrayList<Object>();
        for (Redemption r : Store.page(list, Integer.parseInt(call.query.getOrDefault("skip", "0")),
                Integer.parseInt(call.query.getOrDefault("max", "0")))) {
            result.add(redemption(r));
        }
        return obj("result", result);
    }

    /** Records that the user was asked to share before redeeming. */
    static Object marker(Call call) {
        Store.device(call, call.id(1)).marker = Store.tick();
        return obj("result", "SUCCESS");
    }

    /** The ID card of the policy linked to the device; its driver is the one associated, else the one named like the account. */
    static Object idCard(Call call) {
        Device d = Store.device(call, call.id(1));
        if (d.policy == null) {
            throw new Fail(404, "No policy");
        }
        JsonObject card = policy(d.policy).deepCopy();
        Account a = call.me();
        String driver = null;
        for (JsonElement e : card.getAsJsonArray("DRIVER_DETAILS")) {
            JsonObject each = e.getAsJsonObject();
            boolean named = a.firstName.equalsIgnoreCase(str(each, "firstName")) && a.lastName.equalsIgnoreCase(str(each, "lastName"));
            if (driver == null || named && d.driver == 0 || str(each, "id").equals(String.valueOf(d.driver))) {
                driver = str(each, "id");
            }
        }
        card.addProperty("DEVICE_DRIVER", driver);
        card.addProperty("SYNC_TIME", d.linked);
        return card;
    }

    static Object idCardUpdated(Call call) {
        Device d = Store.device(call, call.id(1));
        if (d.policy == null) {
            throw new Fail(404, "No policy");
        }
        return obj("result", d.linked > Long.parseLong(call.query.getOrDefault("afterEpochTime", "0")));
    }
}
