package com.fenneria.backend;

import static com.fenneria.backend.BackendServer.obj;
import static com.fenneria.backend.BackendServer.str;

import com.fenneria.backend.BackendServer.Call;
import com.fenneria.backend.BackendServer.Fail;
import com.fenneria.backend.Store.Account;
import com.fenneria.backend.Store.Change;
import com.fenneria.backend.Store.Friendship;
import com.fenneria.backend.Store.Leaderboard;
import com.fenneria.backend.Store.Trip;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Part of the backend stand-in (see BackendServer).
 * Friendships and the leaderboards built on them. A friendship moves PENDING (invited) → ACTIVE
 * (accepted) → REMOVED, or ACTIVE → BLOCKED → REMOVED (unblocked); every move is logged, and
 * the updates endpoint answers from that log.
 */
final class Friends {

    private static final long THIRTY_DAYS = 30L * 24 * 3600 * 1000;
    private static final String ACTIVE = "ACTIVE", PENDING = "PENDING", REMOVED = "REMOVED", BLOCKED = "BLOCKED";
    private static final Map<String, Object> SUCCESS = obj("result", "SUCCESS");

    private Friends() {
    }

    /** The latest friendship between two accounts, or null. */
    private static Friendship pair(int a, int b) {
        Friendship found = null;
        for (Friendship f : Store.friendships) {
            if (f.inviter == a && f.invitee == b || f.inviter == b && f.invitee == a) {
                found = f;
            }
        }
        return found;
    }

    private static boolean friends(int a, int b) {
        Friendship f = pair(a, b);
        return f != null && f.status.equals(ACTIVE);
    }

    static List<Account> friendsOf(int a) {
        List<Account> list = new ArrayList<Account>();
        for (Friendship f : Store.friendships) {
            if (f.status.equals(ACTIVE) && (f.inviter == a || f.invitee == a)) {
                list.add(Store.accounts.get(other(f, a)));
            }
        }
        return list;
    }

    private static int other(Friendship f, int me) {
        return f.inviter == me ? f.invitee : f.inviter;
    }

    private static void move(Friendship f, String to, int actor) {
        Change c = new Change();
        c.time = Store.tick();
        c.friendship = f;
        c.from = f.status;
        c.to = to;
        c.actor = actor;
        Store.changes.add(c);
        f.status = to;
    }

    private static boolean matches(Account a, String type, String value) {
        switch (type) {
            case "EMAIL":
                return a.email.equalsIgnoreCase(value);
            case "PHONE_NUMBER":
                String digits = a.phone.replaceAll("\\D", "");
                return !digits.isEmpty() && digits.equals(value.replaceAll("\\D", ""));
            case "FACEBOOK_ID":
                return String.valueOf(a.facebookId).equals(value);
            default:
                return false;
        }
    }

    /** Gives pending invites sent to an e-mail, phone or Facebook id to the account that now has it. */
    static void bindInvites(Account a) {
        for (Friendship f : Store.friendships) {
            if (f.status.equals(PENDING) && f.invitee == 0 && f.inviter != a.id && matches(a, f.lookupType, f.lookupValue)) {
                f.invitee = a.id;
            }
        }
    }

    static Object invite(Call call) {
        Account me = call.me();
        int batch = Store.nextId();
        long now = Store.tick();
        List<Object> results = new ArrayList<Object>();
        for (JsonElement e : call.json().getAsJsonArray("invitees")) {
            String type = str(e.getAsJsonObject(), "inviteeLookupType");
            String value = str(e.getAsJsonObject(), "inviteeLookupValue");
            Account target = null;
            for (Account a : Store.accounts.values()) {
                target = target == null && matches(a, type, value) ? a : target;
            }
            Friendship f = target == null ? null : pair(me.id, target.id);
            Map<String, Object> result = obj("invitationId", batch, "inviteeLookupType", type, "inviteeLookupValue", value,
                    "expirationDate", now + THIRTY_DAYS, "updatedtime", now);
            if (target == me) {
                result.put("errorMessage", "You can't invite yourself");
            } else if (f != null && f.status.equals(BLOCKED)) {
                result.put("errorMessage", "This account can't be invited");
            } else {
                if (f != null && f.status.equals(PENDING) && f.inviter == target.id) {
                    move(f, ACTIVE, me.id);
                } else if (f == null || f.status.equals(REMOVED)) {
                    f = new Friendship();
                    f.id = Store.nextId();
                    f.inviter = me.id;
                    f.invitee = target == null ? 0 : target.id;
                    f.lookupType = type;
                    f.lookupValue = value;
                    f.hash = UUID.randomUUID().toString().replace("-", "");
                    Store.friendships.add(f);
                    move(f, PENDING, me.id);
                }
                result.putAll(obj("inviteId", f.id, "invitationHash", f.hash, "inviteeAccountId", f.invitee,
                        "inviteeStatus", f.status.equals(ACTIVE) ? "CONFIRMED" : target == null ? "WAITING_INVITED" : "WAITING_REQUESTED"));
            }
            results.add(result);
        }
        return obj("invitationDate", now, "invitationId", batch, "inviterAccountId", me.id, "invitees", results);
    }

    private static Map<String, Object> view(Friendship f, int me) {
        return obj("id", f.id, "active", "true", "friendshipStatus", f.status, "inviterAccountId", f.inviter,
                "inviteeAccountId", f.invitee, "inviteeAccount", Store.lite(Store.accounts.get(other(f, me))));
    }

    /** The caller's friendship moves after bounds.startDateTime, by kind, and all invites waiting for the caller. */
    static Object updates(Call call) {
        Account me = call.me();
        JsonObject body = call.json();
        String since = body.has("bounds") ? str(body.getAsJsonObject("bounds"), "startDateTime") : null;
        Map<Friendship, Change> latest = new LinkedHashMap<Friendship, Change>();
        for (Change c : Store.changes) {
            if (c.time > (since == null || since.isEmpty() ? 0 : Long.parseLong(since))
                    && (c.friendship.inviter == me.id || c.friendship.invitee == me.id)) {
                latest.put(c.friendship, c);
            }
        }
        Map<String, List<Object>> lists = new LinkedHashMap<String, List<Object>>();
        for (String key : new String[] {"NEW_FRIENDS", "REMOVED_FRIENDS", "BLOCKED_USERS", "BLOCKERS",
                "BLOCKERS_WHO_UNBLOCKED", "RECEIVED_INVITES"}) {
            lists.put(key, new ArrayList<Object>());
        }
        for (Change c : latest.values()) {
            Friendship f = c.friendship;
            Account other = Store.accounts.get(other(f, me.id));
            if (c.to.equals(ACTIVE)) {
                lists.get("NEW_FRIENDS").add(view(f, me.id));
            } else if (c.to.equals(BLOCKED)) {
                lists.get(f.blocker == me.id ? "BLOCKED_USERS" : "BLOCKERS").add(f.blocker == me.id ? view(f, me.id) : Store.lite(other));
            } else if (c.to.equals(REMOVED) && c.from.equals(BLOCKED) && c.actor != me.id) {
                lists.get("BLOCKERS_WHO_UNBLOCKED").add(Store.lite(other));
            } else if (c.to.equals(REMOVED)) {
                lists.get("REMOVED_FRIENDS").add(view(f, me.id));
            }
        }
        bindInvites(me);
        for (Friendship f : Store.friendships) {
            if (f.status.equals(PENDING) && f.invitee == me.id) {
                lists.get("RECEIVED_INVITES").add(obj("inviteId", f.id, "invitationHash", f.hash,
                        "inviteeLookupType", f.lookupType, "inviteeLookupValue", f.lookupValue,
                        "inviteeStatus", "WAITING_REQUESTED", "active", "true",
                        "inviterAccount", Store.lite(Store.accounts.get(f.inviter))));
            }
        }
        Map<String, Object> result = new LinkedHashMap<String, Object>();
        JsonArray keys = body.getAsJsonArray("friendshipUpdateKeys");
        for (Map.Entry<String, List<Object>> e : lists.entrySet()) {
            if (keys == null || keys.contains(new JsonPrimitive(e.getKey()))) {
                result.put(e.getKey(), e.getValue());
            }
        }
        result.put("SYNC_TIME", Store.tick());
        return result;
    }

    static Object accept(Call call) {
        Account me = call.me();
        Friendship f = null;
        for (Friendship each : Store.friendships) {
            f = each.id == call.id(1) ? each : f;
        }
        if (f == null || !f.hash.equals(call.groups[2]) || !f.status.equals(PENDING)) {
            throw new Fail(404, "No such invitation");
        }
        if (f.invitee == 0 && matches(me, f.lookupType, f.lookupValue)) {
            f.invitee = me.id;
        }
        if (f.invitee != me.id) {
            throw new Fail(403, "The invitation is for another account");
        }
        move(f, ACTIVE, me.id);
        return SUCCESS;
    }

    /** remove (a friend or a pending invite), block (a friend) or unblock (whom the caller blocked). */
    static Object change(Call call) {
        int me = call.me().id;
        Friendship f = pair(me, call.id(1));
        String action = call.groups[2], status = f == null ? "" : f.status;
        if (action.equals("remove") && (status.equals(ACTIVE) || status.equals(PENDING))) {
            move(f, REMOVED, me);
        } else if (action.equals("block") && status.equals(ACTIVE)) {
            f.blocker = me;
            move(f, BLOCKED, me);
        } else if (action.equals("unblock") && status.equals(BLOCKED) && f.blocker == me) {
            move(f, REMOVED, me);
        } else {
            throw new Fail(409, "Can't " + action + " this account");
        }
        return SUCCESS;
    }

    private static Map<String, Object> statistics(Account a) {
        double miles = 0;
        for (Trip t : Store.tripsOf(a)) {
            miles += t.miles;
        }
        return obj("LEADERBOARD_POINTS", Store.weekScore(a), "DISTANCE_TRAVELLED", Math.round(miles * 10) / 10.0,
                "FRIENDS_COUNT", friendsOf(a.id).size());
    }

    /** Statistics of an account that is or was a friend of the caller. */
    static Object statistics(Call call) {
        Account other = Store.accounts.get(call.id(1));
        if (other == null || pair(call.me().id, other.id) == null) {
            throw new Fail(404, "Not a friend");
        }
        return statistics(other);
    }

    /** Body {"lookups":[{"lookupType":..,"lookupValue":..}]}: statistics of those that are or were friends, by lookup value. */
    static Object statisticsByLookup(Call call) {
        Account me = call.me();
        Map<String, Object> result = new LinkedHashMap<String, Object>();
        JsonArray lookups = call.json().getAsJsonArray("lookups");
        for (JsonElement e : lookups == null ? new JsonArray() : lookups) {
            String type = str(e.getAsJsonObject(), "lookupType"), value = str(e.getAsJsonObject(), "lookupValue");
            for (Account a : Store.accounts.values()) {
                if (matches(a, type, value) && pair(me.id, a.id) != null) {
                    result.put(value, statistics(a));
                }
            }
        }
        return obj("result", result);
    }

    static Object count(Call call) {
        int me = call.me().id, n = 0;
        for (Friendship f : Store.friendships) {
            n += f.status.equals(call.query.getOrDefault("status", ACTIVE)) && (f.inviter == me || f.invitee == me) ? 1 : 0;
        }
        return obj("result", n);
    }

    static Object activation(Call call) {
        Store.device(call, call.id(1));
        return obj("result", call.me().friendsActive);
    }

    static Object activate(Call call) {
        Store.device(call, call.id(1));
        call.me().friendsActive = Boolean.parseBoolean(call.query.get("status"));
        return SUCCESS;
    }

    static Object leaderboardTypes(Call call) {
        call.me();
        return obj("result", Store.seed.getAsJsonArray("leaderboardTypes"));
    }

    /** Type 0 (friends) and 1 (favorites) exist once per owner; type 2 (head to head) once per challenge. */
    static Object newLeaderboard(Call call) {
        Account me = call.me();
        JsonObject body = call.json();
        int type = body.get("leaderboardType").getAsInt();
        for (Leaderboard lb : Store.leaderboards.values()) {
            if (type != 2 && lb.owner == me.id && lb.type == type) {
                return obj("result", lb.id);
            }
        }
        return obj("result", create(me, type, str(body, "leaderboardName")).id);
    }

    private static Leaderboard create(Account owner, int type, String name) {
        Leaderboard lb = new Leaderboard();
        lb.id = Store.nextId();
        lb.owner = owner.id;
        lb.type = type;
        lb.name = name;
        Store.leaderboards.put(lb.id, lb);
        return lb;
    }

    /** The owner, then the owner's current friends (type 0) or the members added. */
    private static List<Account> members(Leaderboard lb) {
        List<Account> list = new ArrayList<Account>();
        list.add(Store.accounts.get(lb.owner));
        if (lb.type == 0) {
            list.addAll(friendsOf(lb.owner));
        }
        for (int id : lb.members) {
            list.add(Store.accounts.get(id));
        }
        return list;
    }

    /** A leaderboard the caller belongs to, or 404. */
    private static Leaderboard board(Call call) {
        Leaderboard lb = Store.leaderboards.get(call.id(1));
        if (lb == null || !members(lb).contains(call.me())) {
            throw new Fail(404, "No such leaderboard");
        }
        return lb;
    }

    private static Leaderboard owned(Call call) {
        Leaderboard lb = board(call);
        if (lb.owner != call.me().id) {
            throw new Fail(403, "Only the owner can change the leaderboard");
        }
        return lb;
    }

    private static Map<String, Object> entry(Leaderboard lb, Account me) {
        return obj("accountId", me.id, "leaderboardId", lb.id, "leaderboardName", lb.name, "leaderboardType", lb.type,
                "active", "true");
    }

    static Object leaderboards(Call call) {
        List<Object> list = new ArrayList<Object>();
        for (Leaderboard lb : Store.leaderboards.values()) {
            if (members(lb).contains(call.me())) {
                list.add(entry(lb, call.me()));
            }
        }
        return list;
    }

    static Object leaderboardRank(Call call) {
        return obj("result", Store.rankOf(Store.ranking(members(board(call))), call.me()));
    }

    static Object leaderboardRanking(Call call) {
        JsonObject bounds = call.json().getAsJsonObject("bounds");
        int skip = bounds != null && bounds.has("skip") ? bounds.get("skip").getAsInt() : 0;
        int max = bounds != null && bounds.has("max") ? bounds.get("max").getAsInt() : 0;
        return Store.page(Store.ranking(members(board(call))), skip, max);
    }

    /** Adds current friends of the owner, given as {"accountIds":["12"]}. */
    static Object addMembers(Call call) {
        Leaderboard lb = owned(call);
        for (JsonElement e : call.json().getAsJsonArray("accountIds")) {
            if (!friends(lb.owner, e.getAsInt())) {
                throw new Fail(400, "Account " + e.getAsInt() + " is not a friend");
            }
            lb.members.add(e.getAsInt());
        }
        return SUCCESS;
    }

    static Object removeMembers(Call call) {
        Leaderboard lb = owned(call);
        for (JsonElement e : call.json().getAsJsonArray("accountIds")) {
            lb.members.remove(e.getAsInt());
        }
        return SUCCESS;
    }

    static Object removeLeaderboard(Call call) {
        Store.leaderboards.remove(board(call).id);
        return SUCCESS;
    }

    /** {"result":{"<id>":[accounts]}}: the members of each leaderboard named in ?leaderboardIds, the caller left out. */
    static Object members(Call call) {
        Map<String, Object> result = new LinkedHashMap<String, Object>();
        for (String id : call.query.getOrDefault("leaderboardIds", "").split(",")) {
            Leaderboard lb = id.matches("\\d+") ? Store.leaderboards.get(Integer.parseInt(id)) : null;
            if (lb != null && members(lb).contains(call.me())) {
                List<Object> list = new ArrayList<Object>();
                for (Account a : members(lb)) {
                    if (a != call.me()) {
                        list.add(Store.lite(a));
                    }
                }
                result.put(id, list);
            }
        }
        return obj("result", result);
    }

    /** The caller's head-to-head leaderboards: those it owns, or those it was challenged to. */
    static Object headToHead(Call call) {
        boolean owned = call.groups[1].equals("owned");
        List<Object> list = new ArrayList<Object>();
        for (Leaderboard lb : Store.leaderboards.values()) {
            if (lb.type == 2 && (owned ? lb.owner == call.me().id : lb.members.contains(call.me().id))) {
                list.add(obj("leaderboardId", lb.id, "rankedAccounts", Store.ranking(members(lb))));
            }
        }
        return list;
    }

    /** A head-to-head leaderboard with each friend named, reusing the one the caller already owns. */
    static Object challenge(Call call) {
        Account me = call.me();
        List<Object> challenges = new ArrayList<Object>();
        Set<Integer> done = new HashSet<Integer>();
        for (JsonElement e : call.json().getAsJsonArray("challenges")) {
            int friend = Integer.parseInt(str(e.getAsJsonObject(), "friendId"));
            if (!friends(me.id, friend) || !done.add(friend)) {
                continue;
            }
            Leaderboard found = null;
            for (Leaderboard lb : Store.leaderboards.values()) {
                found = lb.type == 2 && lb.owner == me.id && lb.members.contains(friend) ? lb : found;
            }
            if (found == null) {
                found = create(me, 2, "Head to Head");
                found.members.add(friend);
            }
            challenges.add(obj("friendId", friend, "leaderboardAccount", entry(found, me)));
        }
        return obj("challenges", challenges);
    }
}
