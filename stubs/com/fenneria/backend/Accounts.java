package com.fenneria.backend;

import static com.fenneria.backend.BackendServer.GSON;
import static com.fenneria.backend.BackendServer.obj;
import static com.fenneria.backend.BackendServer.str;

import com.fenneria.backend.BackendServer.Call;
import com.fenneria.backend.BackendServer.Fail;
import com.fenneria.backend.BackendServer.Reply;
import com.fenneria.backend.Store.Account;
import com.fenneria.backend.Store.Device;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/** Part of the backend stand-in (see BackendServer): OAuth tokens, accounts and devices. */
final class Accounts {

    static final String DEVICE_TAKEN = "This device is already associated with another account. "
            + "Please sign in with that account's credentials.";

    private Accounts() {
    }

    /**
     * The three grants: client credentials, and password for an anonymous or a full account. The
     * form is not URL-encoded; only a '+' in the user name arrives as %2B. An empty password is
     * accepted from a phone that holds one of the account's devices, and an empty user name then
     * names the account of that phone's newest device.
     */
    static Object token(Call call) {
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : call.text().split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(pair.substring(0, eq), pair.substring(eq + 1).replace("%2B", "+"));
            }
        }
        if ("client_credentials".equals(form.get("grant_type"))) {
            return issue(0);
        }
        String user = form.getOrDefault("username", "");
        String password = form.getOrDefault("password", "");
        String serial = Store.serial(form.get("serial_number"));
        Account a = user.isEmpty() ? ownerOf(serial) : byLogin(user);
        boolean ok = a != null && (password.isEmpty() ? holds(a, serial)
                : password.equals(a.password) || password.equals(a.facebookToken));
        if (!ok) {
            // No account holds these credentials: LogInActivity shows its wrong-login message for 404.
            return new Reply(404, GSON.toJson(obj("error", "invalid_grant", "error_description", "Bad credentials")));
        }
        for (Device d : Store.devices.values()) {
            if (d.serial.equals(serial) && d.account != a.id && Store.accounts.get(d.account).status == 2) {
                return new Reply(400, GSON.toJson(obj("error", DEVICE_TAKEN)));
            }
        }
        return issue(a.id);
    }

    private static Object issue(int account) {
        String token = UUID.randomUUID().toString().replace("-", "");
        Store.tokens.put(token, account);
        return obj("access_token", token, "refresh_token", UUID.randomUUID().toString().replace("-", ""),
                "expires_in", 3600, "token_type", "bearer", "scope", "read write");
    }

    private static Account byLogin(String user) {
        for (Account a : Store.accounts.values()) {
            if (a.email.equalsIgnoreCase(user) || String.valueOf(a.facebookId).equals(user)) {
                return a;
            }
        }
        return null;
    }

    private static boolean holds(Account a, String serial) {
        for (Device d : Store.devicesOf(a.id)) {
            if (d.serial.equals(serial)) {
                return true;
            }
        }
        return false;
    }

    /** The account of the newest device registered with this phone id. */
    private static Account ownerOf(String serial) {
        Account owner = null;
        for (Device d : Store.devices.values()) {
            if (d.serial.equals(serial)) {
                owner = Store.accounts.get(d.account);
            }
        }
        return owner;
    }

    /** A new anonymous account with a generated, URL-safe e-mail and the phone as its device. */
    static Object createAnonymous(Call call) {
        JsonObject body = call.json();
        Account a = new Account();
        a.id = Store.nextId();
        a.email = "anon" + a.id + "." + UUID.randomUUID().toString().substring(0, 8) + "@anon.local";
        a.password = str(body, "password");
        a.locale = str(body, "defaultLocale");
        Store.accounts.put(a.id, a);
        JsonObject device = body.getAsJsonArray("devices").get(0).getAsJsonObject();
        Store.configure(Store.newDevice(a.id, Store.serial(str(device, "serialNumber"))),
                device.getAsJsonArray("configuration"));
        return Store.full(a);
    }

    static Object whoAmI(Call call) {
        return obj("accountId", call.me().id);
    }

    static Object get(Call call) {
        return Store.full(own(call));
    }

    /** Turns the caller's anonymous account into a full one; a taken e-mail gives 409. */
    static Object upgrade(Call call) {
        Account a = own(call);
        JsonObject body = call.json();
        String email = str(body, "emailAddress");
        if (email == null || email.isEmpty()) {
            throw new Fail(400, "Email address is required");
        }
        claimEmail(a, email);
        a.password = body.has("password") ? str(body, "password") : "";
        a.phone = body.has("address") ? str(body.getAsJsonObject("address"), "phone") : a.phone;
        a.locale = str(body, "defaultLocale");
        a.status = 2;
        merge(a, body);
        Friends.bindInvites(a);
        return Store.full(a);
    }

    /** Merges the fields present, moves the devices named to this account and stores their configuration. */
    static Object update(Call call) {
        Account a = own(call);
        JsonObject body = call.json();
        String email = str(body, "emailAddress");
        if (email != null && !email.isEmpty() && !email.equalsIgnoreCase(a.email)) {
            claimEmail(a, email);
        }
        merge(a, body);
        for (JsonElement e : body.has("devices") ? body.getAsJsonArray("devices") : new JsonArray()) {
            JsonObject item = e.getAsJsonObject();
            Device d = Store.devices.get(item.get("id").getAsInt());
            if (d == null) {
                throw new Fail(404, "No such device");
            }
            if (d.account != a.id && Store.accounts.get(d.account).status == 2) {
                throw new Fail(403, "The device belongs to another account");
            }
            d.account = a.id;
            Store.configure(d, item.getAsJsonArray("configuration"));
        }
        Friends.bindInvites(a);
        return Store.full(a);
    }

    private static Account own(Call call) {
        if (call.id(1) != call.me().id) {
            throw new Fail(404, "No such account");
        }
        return call.me();
    }

    private static void claimEmail(Account a, String email) {
        for (Account other : Store.accounts.values()) {
            if (other != a && other.email.equalsIgnoreCase(email)) {
                throw new Fail(409, "Duplicate entry '" + email + "' for key 'email'");
            }
        }
        a.email = email;
    }

    private static void merge(Account a, JsonObject body) {
        a.firstName = body.has("firstName") ? str(body, "firstName") : a.firstName;
        a.lastName = body.has("lastName") ? str(body, "lastName") : a.lastName;
        a.birthDate = body.has("birthDate") ? body.get("birthDate").getAsLong() : a.birthDate;
        a.facebookId = body.has("facebookId") ? Long.valueOf(body.get("facebookId").getAsLong()) : a.facebookId;
        a.facebookToken = body.has("facebookToken") ? str(body, "facebookToken") : a.facebookToken;
    }

    static Object device(Call call) {
        return Store.device(Store.device(call, call.id(1)));
    }

    /** Logs a password reset for the full account that holds the device. */
    static Object forgotPassword(Call call) {
        Account a = Store.accounts.get(Store.device(call, call.id(1)).account);
        if (a.status == 2) {
            a.resetRequested = Store.tick();
        }
        return obj("success", a.status == 2);
    }
}
