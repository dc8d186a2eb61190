package com.fenneria.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's REST backend (the service behind the SDK's RESTAPIClient,
 * DirectDriveApiClient and ApiService), which can't be reached here. It answers the 53 endpoints
 * the SDK calls on 127.0.0.1, keeps everything the app sends in memory and computes its answers
 * from it: OAuth tokens, accounts and devices with their configuration, trips uploaded as gzip
 * with their scores, achievements and rewards, weekly rankings, friendships, rewards enrolment,
 * balance and redemptions, and the insurance ID card of a linked policy. Program configuration,
 * achievement types, the zip-to-state table and the insurance policies come from seed.json beside
 * this class. Tests and the start run it in-process with start(port) and stop().
 */
public final class BackendServer {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final List<Route> ROUTES = new ArrayList<Route>();
    private static HttpServer sServer;

    private BackendServer() {
    }

    /** Starts the server on 127.0.0.1:port with empty state. */
    public static synchronized void start(int port) throws IOException {
        stop();
        Store.reset();
        sServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        sServer.createContext("/", BackendServer::serve);
        sServer.start();
    }

    public static synchronized void stop() {
        if (sServer != null) {
            // On an interrupted thread stop() returns before the listener is closed, and the port
            // would still be taken by the next start.
            boolean interrupted = Thread.interrupted();
            sServer.stop(0);
            sServer = null;
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** A handler's answer: a Map or List is sent as JSON with 200, a Reply as it is. */
    interface Handler {
        Object handle(Call call) throws Exception;
    }

    static final class Reply {
        final int status;
        final String body;

        Reply(int status, String body) {
            this.status = status;
            this.body = body;
        }
    }

    /** Thrown by handlers: the status with {"error":message}, or an empty body for 401. */
    static final class Fail extends RuntimeException {
        final int status;

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** One request: its path groups, query, body and the account of its bearer token. */
    static final class Call {
        final Map<String, String> query = new HashMap<String, String>();
        String[] groups;
        byte[] body;
        Store.Account caller;

        String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        JsonObject json() {
            JsonElement e = JsonParser.parseString(text().trim());
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        }

        int id(int group) {
            return Integer.parseInt(groups[group]);
        }

        Store.Account me() {
            if (caller == null) {
                throw new Fail(401, null);
            }
            return caller;
        }
    }

    private static final class Route {
        final String method;
        final Pattern path;
        final Handler handler;

        Route(String method, String path, Handler handler) {
            this.method = method;
            this.path = Pattern.compile(path);
            this.handler = handler;
        }
    }

    private static void route(String method, String path, Handler handler) {
        ROUTES.add(new Route(method, path, handler));
    }

    static {
        route("POST", "/oauth/token", Accounts::token);
        route("POST", "/v2/accounts/anon", Accounts::createAnonymous);
        route("GET", "/v2/accounts/whoami", Accounts::whoAmI);
        route("GET", "/v2/accounts/(\\d+)", Accounts::get);
        route("PUT", "/v2/accounts/(\\d+)", Accounts::update);
        route("POST", "/v2/accounts/(\\d+)/upgrade", Accounts::upgrade);
        route("GET", "/v2/devices/(\\d+)", Accounts::device);
        route("GET", "/v2/devices/(\\d+)/forgotpassword", Accounts::forgotPassword);

        route("POST", "/v2/trips", Trips::upload);
        route("GET", "/v2/trips/(\\d+)/scores", Trips::score);
        route("GET", "/v2/trips/(\\d+)/summary", Trips::summary);
        route("GET", "/v2/trips/(\\d+)/gps", Trips::gps);
        route("GET", "/v3/devices/(\\d+)/trips/summary", Trips::page);
        route("GET", "/v2/devices/(\\d+)/trips", Trips::page);
        route("GET", "/v2/devices/(\\d+)/trips/summary", Trips::summaries);
        route("GET", "/v2/devices/(\\d+)/trips/count", Trips::count);
        route("GET", "/v2/devices/(\\d+)/scores", Trips::deviceScore);
        route("GET", "/v2/competition/ranking/list/(\\d+)", Trips::competitionRank);
        route("POST", "/v2/competition/ranking/list", Trips::competition);

        route("GET", "/v2/leaderboard/types/list", Friends::leaderboardTypes);
        route("POST", "/v2/leaderboard/new", Friends::newLeaderboard);
        route("GET", "/v2/leaderboard/list", Friends::leaderboards);
        route("POST", "/v2/leaderboard/(\\d+)/ranking/me", Friends::leaderboardRank);
        route("POST", "/v2/leaderboard/(\\d+)/ranking", Friends::leaderboardRanking);
        route("POST", "/v2/leaderboard/(\\d+)/friends/add", Friends::addMembers);
        route("PUT", "/v2/leaderboard/(\\d+)/friends/remove", Friends::removeMembers);
        route("PUT", "/v2/leaderboard/(\\d+)/remove", Friends::removeLeaderboard);
        route("POST", "/v2/leaderboard/friends/list", Friends::members);
        route("POST", "/v2/leaderboard/headtohead/(owned|notowned)/ranking", Friends::headToHead);
        route("POST", "/v2/leaderboard/headtohead/owned/new/challenge/all/", Friends::challenge);

        route("GET", "/v2/(\\d+)/friendship/activation/status", Friends::activation);
        route("PUT", "/v2/(\\d+)/friendship/activation", Friends::activate);
        route("POST", "/v2/friendship/invite", Friends::invite);
        route("POST", "/v2/friendship/updates", Friends::updates);
        route("PUT", "/v2/friendship/invite/accept/(\\d+)/(\\w+)", Friends::accept);
        route("PUT", "/v2/friendship/(\\d+)/(remove|block|unblock)", Friends::change);
        route("GET", "/v2/friendship/(\\d+)/statistics", Friends::statistics);
        route("GET", "/v2/friendship/count", Friends::count);
        route("POST", "/v2/friendship/statistics/bylookup", Friends::statisticsByLookup);

        route("POST", "/v2/(\\d+)/reward/eligibility(/status)?", Rewards::eligibility);
        route("GET", "/v2/(\\d+)/reward/statecodes", Rewards::stateCodes);
        route("GET", "/v2/(\\d+)/reward/eligibility/users/driver/(\\d+)", Rewards::associateDriver);
        route("GET", "/v2/(\\d+)/reward/balance", Rewards::balance);
        route("GET", "/v2/(\\d+)/reward/(\\d+)", Rewards::tripReward);
        route("POST", "/v2/(\\d+)/reward/redeem", Rewards::redeem);
        route("GET", "/v2/(\\d+)/reward/redeem/list/bypolicy", Rewards::redemptions);
        route("POST", "/v2/(\\d+)/reward/redeem/marker", Rewards::marker);
        route("GET", "/v2/policy/(\\d+)/idcard", Rewards::idCard);
        route("GET", "/v2/policy/(\\d+)/idcard/updates/availability", Rewards::idCardUpdated);
    }

    private static void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            reply = dispatch(exchange);
        } catch (Fail f) {
            reply = new Reply(f.status, f.status == 401 ? "" : GSON.toJson(obj("error", f.getMessage())));
        } catch (Exception e) {
            e.printStackTrace();
            reply = new Reply(500, GSON.toJson(obj("error", String.valueOf(e))));
        }
        byte[] bytes = reply.body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(reply.status, bytes.length == 0 ? -1 : bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private static Reply dispatch(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getRawPath();
        for (Route route : ROUTES) {
            Matcher m = route.path.matcher(path);
            if (!route.method.equals(exchange.getRequestMethod()) || !m.matches()) {
                continue;
            }
            Call call = new Call();
            call.groups = new String[m.groupCount() + 1];
            for (int i = 0; i <= m.groupCount(); i++) {
                call.groups[i] = m.group(i);
            }
            String query = exchange.getRequestURI().getRawQuery();
            for (String pair : query == null ? new String[0] : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    call.query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
            call.body = exchange.getRequestBody().readAllBytes();
            if (!path.equals("/oauth/token")) {
                call.caller = authorize(exchange.getRequestHeaders().getFirst("Authorization"), path);
            }
            Object out = route.handler.handle(call);
            return out instanceof Reply ? (Reply) out : new Reply(200, out instanceof String ? (String) out : GSON.toJson(out));
        }
        throw new Fail(404, "No such endpoint: " + exchange.getRequestMethod() + " " + path);
    }

    /** The account of a bearer token; a client-credentials token only opens the anonymous sign-up. */
    private static Store.Account authorize(String header, String path) {
        Integer account = header == null || !header.startsWith("Bearer ") ? null : Store.tokens.get(header.substring(7).trim());
        if (account == null || (account == 0 && !path.equals("/v2/accounts/anon"))) {
            throw new Fail(401, null);
        }
        return Store.accounts.get(account);
    }

    /** A JSON object from key, value pairs; null values are left out when it is written. */
    static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }
}
