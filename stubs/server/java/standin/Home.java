// Part of the stand-in for the app's cloud server (see CloudServer).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.Duration;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The state of the stand-in, read from the data file at start, and the operations on it. Every
 * reply is computed from this state. Callers hold the lock of this object.
 */
public class Home {

    static final String[] ROLES = {"Administrator", "Regular", "Child"};
    static final String[] POLICY_TYPES = {"OnDemand", "Regular", "Administrative"};
    /** Keys of a stored device that the app never sees. */
    static final String[] SERVER_ONLY = {"type", "load", "key"};

    static class Gateway {
        int id;
        String key, name, topic;
        boolean demo;
        int demoSeconds;
        ZoneId zone;
        long clockOffset;
        List<JsonObject> users = new ArrayList<>();
        Map<Integer, JsonObject> devices = new LinkedHashMap<>();
        List<JsonObject> policies = new ArrayList<>();
        List<JsonObject> groups = new ArrayList<>();
        int nextPolicyId = 1, nextGroupId = 1;
        /** UUIC categories per session key: name -> {"data": text, "isShared": bool}. */
        Map<String, Map<String, JsonObject>> uuic = new LinkedHashMap<>();
        /** Notification clients: GCM registration id -> client id in the Notification state. */
        Map<String, Integer> regIds = new HashMap<>();
        Map<Integer, ScheduledFuture<?>> calibrations = new HashMap<>();
        /** Delayed actions of a running policy, by policy id; removing the policy drops them. */
        Map<String, List<ScheduledFuture<?>>> policyTimers = new HashMap<>();
    }

    static class Login {
        String userId;
        long expires;   // epoch ms, 0 = never
    }

    static class Session {
        String key;
        Map<Integer, String> gateways = new LinkedHashMap<>();   // added gateways, id -> name given
        Integer bound;
        Map<Integer, Login> logins = new HashMap<>();
        String name = "", clientName = "", clientSource = "";
    }

    /** One request: its session, bound gateway, logged-in user, form fields and reqID. */
    static class Call {
        Session s;
        Gateway g;
        JsonObject u;
        Map<String, String> params;

        String p(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }
    }

    final JsonObject data;
    final String minAppVersion, removalPassword;
    final int calibrationSeconds;
    final Map<Integer, Gateway> gateways = new LinkedHashMap<>();
    final Map<String, JsonObject> newDevices = new LinkedHashMap<>();
    final Map<String, Session> sessions = new HashMap<>();
    Bridge bridge;
    final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "stand-in timer");
        t.setDaemon(true);
        return t;
    });

    public Home(JsonObject data) {
        this.data = data;
        minAppVersion = data.get("minAppVersion").getAsString();
        removalPassword = data.get("removalPassword").getAsString();
        calibrationSeconds = data.get("calibrationSeconds").getAsInt();
        for (JsonElement e : data.getAsJsonArray("gateways")) {
            JsonObject o = e.getAsJsonObject();
            Gateway g = new Gateway();
            g.id = o.get("gatewayId").getAsInt();
            g.key = o.get("key").getAsString();
            g.name = o.get("name").getAsString();
            g.topic = o.get("topic").getAsString();
            g.demo = o.get("isDemo").getAsBoolean();
            g.demoSeconds = g.demo ? o.get("demoSessionSeconds").getAsInt() : -1;
            g.zone = ZoneId.of(o.get("timezone").getAsString());
            for (JsonElement u : o.getAsJsonArray("users"))
                g.users.add(u.getAsJsonObject().deepCopy());
            for (JsonElement d : data.getAsJsonArray("devices"))
                g.devices.put(d.getAsJsonObject().get("id").getAsInt(), dated(d.getAsJsonObject().deepCopy()));
            gateways.put(g.id, g);
        }
        for (JsonElement e : data.getAsJsonArray("newDevices"))
            newDevices.put(e.getAsJsonObject().get("key").getAsString(), e.getAsJsonObject().deepCopy());
    }

    /** Log entries of the data file may give "ago" (seconds before the start) in place of a time. */
    static JsonObject dated(JsonObject d) {
        long start = System.currentTimeMillis();
        for (String[] log : new String[][]{{"action", "time"}, {"rms", "action_time"}})
            for (JsonElement e : d.getAsJsonArray(log[0])) {
                JsonObject entry = e.getAsJsonObject();
                if (entry.has("ago")) entry.addProperty(log[1], String.valueOf(start - entry.remove("ago").getAsLong() * 1000));
            }
        return d;
    }

    synchronized boolean hasSession(String key) {
        return key != null && sessions.containsKey(key);
    }

    // ---------------------------------------------------------------- replies

    static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("status", "true");
        return o;
    }

    static JsonObject fail(String id, String text) {
        JsonObject error = new JsonObject();
        error.addProperty("id", id);
        error.addProperty("text", text);
        JsonObject o = new JsonObject();
        o.addProperty("status", "false");
        o.add("error", error);
        return o;
    }

    static Integer num(String s) {
        try {
            return Integer.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static boolean isOneOf(String value, String[] values) {
        for (String v : values) if (v.equals(value)) return true;
        return false;
    }

    static JsonObject userOut(JsonObject u) {
        JsonObject o = u.deepCopy();
        o.remove("password");
        return o;
    }

    static JsonObject deviceOut(JsonObject d) {
        JsonObject o = d.deepCopy();
        for (String k : SERVER_ONLY) o.remove(k);
        return o;
    }

    /** {"DevicesContainerUnits":{"DevicesContainerUnit":[{"<type>":[..]},..]}}, one type per unit. */
    static JsonObject containers(JsonObject reply, Collection<JsonObject> devices) {
        Map<String, JsonArray> byType = new LinkedHashMap<>();
        for (JsonObject d : devices) {
            String type = d.get("type").getAsString();
            if (!byType.containsKey(type)) byType.put(type, new JsonArray());
            byType.get(type).add(deviceOut(d));
        }
        JsonArray units = new JsonArray();
        for (Map.Entry<String, JsonArray> e : byType.entrySet()) {
            JsonObject unit = new JsonObject();
            unit.add(e.getKey(), e.getValue());
            units.add(unit);
        }
        JsonObject list = new JsonObject();
        list.add("DevicesContainerUnit", units);
        reply.add("DevicesContainerUnits", list);
        return reply;
    }

    static JsonObject deviceEvent(JsonObject d, boolean asArray) {
        JsonObject o = new JsonObject();
        o.addProperty("type", d.get("type").getAsString());
        if (asArray) {
            JsonArray a = new JsonArray();
            a.add(deviceOut(d));
            o.add("controls", a);
        } else {
            o.add("controls", deviceOut(d));
        }
        return o;
    }

    Predicate<String> socketsOf(Gateway g) {
        return key -> {
            Session s = key == null ? null : sessions.get(key);
            return s != null && Objects.equals(s.bound, g.id);
        };
    }

    ZonedDateTime now(Gateway g) {
        return ZonedDateTime.ofInstant(Instant.now().plusMillis(g.clockOffset), g.zone);
    }

    JsonObject user(Gateway g, String userId) {
        for (JsonObject u : g.users) if (u.get("userId").getAsString().equals(userId)) return u;
        return null;
    }

    static boolean isAdmin(JsonObject u) {
        return u.get("role").getAsString().equals("Administrator");
    }

    static boolean isBitDevice(JsonObject d) {
        return !d.get("type").getAsString().equals("Notification");
    }

    /** Stores a new bit state, logs it (action log, RMS log of devices with a load) and pushes it. */
    void setState(Gateway g, JsonObject d, int state, String source, String userId) {
        String time = String.valueOf(System.currentTimeMillis());
        d.addProperty("state", String.valueOf(state));
        JsonObject entry = new JsonObject();
        entry.addProperty("state", String.valueOf(state));
        entry.addProperty("source", source);
        entry.addProperty("time", time);
        entry.addProperty("userId", userId);
        JsonArray log = new JsonArray();   // the app reads the action log newest first
        log.add(entry);
        log.addAll(d.getAsJsonArray("action"));
        d.add("action", log);
        if (d.has("load")) {
            JsonObject rms = new JsonObject();
            rms.addProperty("rms_value", (state & 2) != 0 ? d.get("load").getAsDouble() : 0.0);
            rms.addProperty("action_time", time);
            d.getAsJsonArray("rms").add(rms);
        }
        bridge.push(socketsOf(g), "changeControlState", deviceEvent(d, false));
    }

    // ---------------------------------------------------------------- Session/ and Exclusive/clientApp

    JsonObject addGateway(Call c) {
        Gateway g = null;
        for (Gateway each : gateways.values()) if (each.key.equals(c.p("licenseKey"))) g = each;
        if (g == null) return fail("1", "unknown licence key");
        Session s = sessions.get(c.p("sessionKey"));
        if (s == null) {
            s = new Session();
            s.key = "S-" + UUID.randomUUID().toString().replace("-", "");
            sessions.put(s.key, s);
        }
        s.gateways.put(g.id, c.p("gatewayName").trim().isEmpty() ? g.name : c.p("gatewayName"));
        JsonObject reply = ok();
        reply.addProperty("key", s.key);
        return reply;
    }

    JsonObject getMyGateways(Call c) {
        JsonArray list = new JsonArray();
        for (Map.Entry<Integer, String> e : c.s.gateways.entrySet()) {
            Gateway g = gateways.get(e.getKey());
            JsonObject o = new JsonObject();
            o.addProperty("gatewayId", String.valueOf(g.id));
            o.addProperty("gatewayName", e.getValue());
            o.addProperty("isDemo", String.valueOf(g.demo));
            o.addProperty("demoSessionExpiration", String.valueOf(g.demoSeconds));
            JsonObject u = loggedIn(c.s, g);
            if (u != null) o.add("gatewayUser", userOut(u));
            list.add(o);
        }
        JsonObject inner = new JsonObject();
        inner.addProperty("count", String.valueOf(list.size()));
        inner.add("gateway", list);
        JsonObject reply = ok();
        reply.add("gateways", inner);
        return reply;
    }

    /** The user logged in on the session for that gateway, or null (none, expired or removed). */
    JsonObject loggedIn(Session s, Gateway g) {
        Login login = s.logins.get(g.id);
        if (login == null) return null;
        if (login.expires != 0 && login.expires < System.currentTimeMillis()) {
            s.logins.remove(g.id);
            return null;
        }
        return user(g, login.userId);
    }

    JsonObject bindGateway(Call c) {
        Integer id = num(c.p("gatewayId"));
        if (id == null || !c.s.gateways.containsKey(id)) return fail("6005", "gateway not added to this session");
        c.s.bound = id;
        return ok();
    }

    JsonObject unbindGateway(Call c) {
        c.s.bound = null;
        return ok();
    }

    JsonObject deleteGateway(Call c) {
        Integer id = num(c.p("gatewayId"));
        if (id == null || c.s.gateways.remove(id) == null) return fail("6005", "gateway not added to this session");
        c.s.logins.remove(id);
        if (id.equals(c.s.bound)) c.s.bound = null;
        gateways.get(id).uuic.remove(c.s.key);
        return ok();
    }

    JsonObject checkVersion(Call c) {
        String[] have = c.p("clientApplicationVersion").split("\\D+");
        String[] need = minAppVersion.split("\\D+");
        int cmp = 0;
        for (int i = 0; cmp == 0 && i < Math.max(have.length, need.length); i++) {
            Integer a = i < have.length ? num(have[i]) : null, b = i < need.length ? num(need[i]) : null;
            cmp = Integer.compare(a == null ? 0 : a, b == null ? 0 : b);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("status", String.valueOf(cmp >= 0));
        return reply;
    }

    // ---------------------------------------------------------------- UUIC

    JsonObject getUUIC(Call c) {
        Map<String, JsonObject> mine = c.g.uuic.containsKey(c.s.key) ? c.g.uuic.get(c.s.key) : new LinkedHashMap<String, JsonObject>();
        JsonObject reply = ok();
        switch (c.p("requestMode")) {
            case "0": {
                JsonArray clients = new JsonArray();
                for (Map.Entry<String, Map<String, JsonObject>> e : c.g.uuic.entrySet()) {
                    JsonObject categories = new JsonObject();
                    for (Map.Entry<String, JsonObject> cat : e.getValue().entrySet())
                        if (e.getKey().equals(c.s.key) || cat.getValue().get("isShared").getAsBoolean())
                            categories.add(cat.getKey(), cat.getValue().deepCopy());
                    if (categories.size() == 0) continue;
                    Session owner = sessions.get(e.getKey());
                    JsonObject client = new JsonObject();
                    client.addProperty("clientName", owner == null ? "" : owner.clientName);
                    client.add("categories", categories);
                    clients.add(client);
                }
                reply.add("response", clients);
                return reply;
            }
            case "1": {
                JsonObject all = new JsonObject();
                for (Map.Entry<String, JsonObject> cat : mine.entrySet()) all.add(cat.getKey(), cat.getValue().deepCopy());
                reply.add("response", all);
                return reply;
            }
            case "2": {
                JsonObject one = new JsonObject();
                JsonObject cat = mine.get(c.p("category"));
                if (cat != null) {
                    one.add(c.p("category"), cat.get("data"));
                    one.add("isShared", cat.get("isShared"));
                }
                reply.add("response", one);
                return reply;
            }
            default:
                return fail("5", "unknown requestMode");
        }
    }

    JsonObject setUUIC(Call c) {
        Map<String, JsonObject> parsed = new LinkedHashMap<>();
        try {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(c.p("categories")).getAsJsonObject().entrySet()) {
                JsonObject in = e.getValue().getAsJsonObject();
                JsonElement d = in.get("data");
                JsonObject cat = new JsonObject();
                cat.addProperty("data", d.isJsonPrimitive() ? d.getAsString() : d.toString());
                cat.addProperty("isShared", in.has("isShared") && in.get("isShared").getAsBoolean());
                parsed.put(e.getKey(), cat);
            }
        } catch (RuntimeException e) {
            return fail("5", "categories is not a JSON object of {data, isShared}");
        }
        if (!c.g.uuic.containsKey(c.s.key)) c.g.uuic.put(c.s.key, new LinkedHashMap<String, JsonObject>());
        c.g.uuic.get(c.s.key).putAll(parsed);
        return ok();
    }

    JsonObject clearUUIC(Call c) {
        Map<String, JsonObject> mine = c.g.uuic.get(c.s.key);
        if (c.p("requestMode").equals("1")) {
            c.g.uuic.remove(c.s.key);
            return ok();
        }
        if (!c.p("requestMode").equals("2")) return fail("5", "unknown requestMode");
        if (mine == null || mine.remove(c.p("category")) == null) return fail("6005", "no such category");
        return ok();
    }

    // ---------------------------------------------------------------- session and users

    JsonObject login(Call c) {
        JsonObject u = null;
        for (JsonObject each : c.g.users)
            if (each.get("username").getAsString().equals(c.p("username")) && each.get("password").getAsString().equals(c.p("password")))
                u = each;
        if (u == null) return fail("6001", "wrong username or password");
        Login login = new Login();
        login.userId = u.get("userId").getAsString();
        Integer seconds = c.g.demo ? Integer.valueOf(c.g.demoSeconds) : num(c.p("keepMeLoggedInTime"));
        login.expires = seconds != null && seconds > 0 ? System.currentTimeMillis() + seconds * 1000L : 0;
        c.s.logins.put(c.g.id, login);
        u.addProperty("lastLogin", now(c.g).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")));
        return ok();
    }

    JsonObject logout(Call c) {
        c.s.logins.remove(c.g.id);
        return ok();
    }

    JsonObject isLoggedIn(Call c) {
        JsonObject reply = ok();
        reply.add("loggedInUser", userOut(c.u));
        return reply;
    }

    JsonObject getSessionClientInfo(Call c) {
        JsonObject reply = ok();
        reply.addProperty("name", c.s.name);
        reply.addProperty("clientName", c.s.clientName);
        reply.addProperty("clientSource", c.s.clientSource);
        return reply;
    }

    JsonObject setSessionClientInfo(Call c) {
        c.s.name = c.p("nickname");
        c.s.clientName = c.p("clientName");
        c.s.clientSource = c.p("clientSource");
        return ok();
    }

    JsonObject getUsers(Call c) {
        JsonArray list = new JsonArray();
        for (JsonObject u : c.g.users) list.add(userOut(u));
        JsonObject users = new JsonObject();
        users.add("user", list);
        JsonObject reply = ok();
        reply.add("users", users);
        return reply;
    }

    JsonObject addUser(Call c) {
        if (!isAdmin(c.u)) return fail("6004", "only an administrator adds users");
        if (!isOneOf(c.p("role"), ROLES)) return fail("5", "unknown role");
        if (c.p("username").trim().isEmpty() || c.p("password").isEmpty()) return fail("5", "username and password are required");
        int max = 0;
        for (JsonObject u : c.g.users) {
            if (u.get("username").getAsString().equals(c.p("username"))) return fail("6003", "username taken");
            max = Math.max(max, u.get("userId").getAsInt());
        }
        JsonObject u = new JsonObject();
        u.addProperty("userId", String.valueOf(max + 1));
        u.addProperty("username", c.p("username"));
        u.addProperty("password", c.p("password"));
        u.addProperty("displayName", c.p("displayName"));
        u.addProperty("role", c.p("role"));
        u.addProperty("lastLogin", "");
        c.g.users.add(u);
        return ok();
    }

    JsonObject removeUser(Call c) {
        if (!isAdmin(c.u)) return fail("6004", "only an administrator removes users");
        JsonObject u = user(c.g, c.p("userId"));
        if (u == null) return fail("6005", "no such user");
        if (u == c.u) return fail("6004", "the logged-in user cannot remove itself");
        c.g.users.remove(u);
        for (Session s : sessions.values()) {
            Login login = s.logins.get(c.g.id);
            if (login != null && login.userId.equals(c.p("userId"))) s.logins.remove(c.g.id);
        }
        return ok();
    }

    JsonObject changePassword(Call c) {
        JsonObject u = user(c.g, c.p("userId"));
        if (u == null) return fail("6005", "no such user");
        if (u != c.u && !isAdmin(c.u)) return fail("6004", "not your account");
        if (!u.get("password").getAsString().equals(c.p("oldPassword"))) return fail("6001", "wrong old password");
        if (c.p("newPassword").isEmpty()) return fail("5", "empty password");
        u.addProperty("password", c.p("newPassword"));
        return ok();
    }

    JsonObject changeDisplayName(Call c) {
        JsonObject u = user(c.g, c.p("userId"));
        if (u == null) return fail("6005", "no such user");
        if (u != c.u && !isAdmin(c.u)) return fail("6004", "not your account");
        if (c.p("newDisplayName").trim().isEmpty()) return fail("5", "empty display name");
        u.addProperty("displayName", c.p("newDisplayName"));
        return ok();
    }

    JsonObject changeRole(Call c) {
        if (!isAdmin(c.u)) return fail("6004", "only an administrator changes roles");
        JsonObject u = user(c.g, c.p("userId"));
        if (u == null) return fail("6005", "no such user");
        if (!isOneOf(c.p("role"), ROLES)) return fail("5", "unknown role");
        int admins = 0;
        for (JsonObject each : c.g.users) if (isAdmin(each)) admins++;
        if (isAdmin(u) && admins == 1 && !c.p("role").equals("Administrator")) return fail("6004", "the last administrator keeps the role");
        u.addProperty("role", c.p("role"));
        return ok();
    }

    // ---------------------------------------------------------------- devices

    JsonObject device(Call c, String idParam) {
        Integer id = num(c.p(idParam));
        return id == null ? null : c.g.devices.get(id);
    }

    JsonObject getDevices(Call c) {
        return containers(ok(), c.g.devices.values());
    }

    JsonObject addDevice(Call c) {
        JsonObject template = newDevices.remove(c.p("licenseKey"));
        if (template == null) return fail("1", "unknown device key");
        int id = 0;
        for (int each : c.g.devices.keySet()) id = Math.max(id, each);
        JsonObject d = template.deepCopy();
        d.addProperty("id", String.valueOf(id + 1));
        d.addProperty("name", c.p("name").trim().isEmpty() ? d.get("type").getAsString() : c.p("name"));
        c.g.devices.put(id + 1, d);
        List<JsonObject> added = new ArrayList<>();
        added.add(d);
        return containers(ok(), added);
    }

    JsonObject removeControl(Call c) {
        if (!c.p("removeControlPassword").equals(removalPassword)) return fail("6", "wrong removal password");
        List<Integer> ids = new ArrayList<>();
        for (String part : (c.p("ids").isEmpty() ? c.p("id") : c.p("ids")).split(",")) {
            Integer id = num(part);
            if (id == null || !c.g.devices.containsKey(id)) return fail("6005", "no device " + part);
            ids.add(id);
        }
        for (int id : ids) {
            c.g.devices.remove(id);
            ScheduledFuture<?> calibration = c.g.calibrations.remove(id);
            if (calibration != null) calibration.cancel(false);
            for (JsonObject group : c.g.groups) {
                Iterator<JsonElement> it = group.getAsJsonArray("devices").iterator();
                while (it.hasNext())
                    if (it.next().getAsJsonObject().get("id").getAsString().startsWith(id + ".")) it.remove();
            }
            Iterator<JsonObject> policies = c.g.policies.iterator();
            while (policies.hasNext()) if (usesDevice(policies.next(), id)) policies.remove();
        }
        return ok();
    }

    JsonObject updateControl(Call c) {
        JsonObject d = device(c, "id");
        if (d == null) return fail("6005", "no such device");
        if (c.p("name").trim().isEmpty()) return fail("5", "empty name");
        d.addProperty("name", c.p("name"));
        return ok();
    }

    JsonObject changeControlState(Call c, String reqID) {
        JsonObject d = device(c, "id");
        if (d == null) return fail("6005", "no such device");
        Integer state = num(c.p("state"));
        if (!isBitDevice(d) || state == null || state < 0 || state > 255) return fail("5", "state must be 0..255 for a bit device");
        setState(c.g, d, state, "1", c.u.get("userId").getAsString());
        bridge.reply(c.s.key, "changeControlState", reqID, true, deviceEvent(d, false));
        return ok();
    }

    JsonObject changeControlConfig(Call c, String reqID) {
        JsonObject d = device(c, "id");
        if (d == null || isBitDevice(d)) return fail("5", "not the Notification device");
        JsonArray clients = JsonParser.parseString(d.get("state").getAsString()).getAsJsonArray();
        String command, regId, phone;
        try {
            JsonObject config = JsonParser.parseString(c.p("config")).getAsJsonObject();
            command = config.get("command").getAsString();
            regId = config.get("reg_id").getAsString();
            phone = config.has("phone_name") ? config.get("phone_name").getAsString() : "";
        } catch (RuntimeException e) {
            return fail("5", "config is not {command, reg_id, phone_name}");
        }
        Integer clientId = c.g.regIds.get(regId);
        if (command.equals("add")) {
            if (clientId == null) {
                clientId = 0;
                for (JsonElement e : clients) clientId = Math.max(clientId, e.getAsJsonObject().get("id").getAsInt());
                clientId++;
                c.g.regIds.put(regId, clientId);
            }
            removeClient(clients, clientId);
            JsonObject client = new JsonObject();
            client.addProperty("id", clientId);
            client.addProperty("phone_name", phone);
            clients.add(client);
        } else if (command.equals("remove")) {
            if (clientId == null) return fail("6005", "unknown reg_id");
            c.g.regIds.remove(regId);
            removeClient(clients, clientId);
        } else {
            return fail("5", "unknown command");
        }
        d.addProperty("state", clients.toString());
        bridge.reply(c.s.key, "changeControlConfig", reqID, true, deviceEvent(d, true));
        return ok();
    }

    static void removeClient(JsonArray clients, int id) {
        Iterator<JsonElement> it = clients.iterator();
        while (it.hasNext()) if (it.next().getAsJsonObject().get("id").getAsInt() == id) it.remove();
    }

    /** start: calibrates after calibrationSeconds, then pushes the shutter; stop/end: aborts, leaves it uncalibrated and pushes it. */
    JsonObject doCalibration(Call c, String reqID) {
        final JsonObject d = device(c, "id");
        if (d == null || !d.get("type").getAsString().equals("Shutter")) return fail("5", "not a shutter");
        final Gateway g = c.g;
        final int id = d.get("id").getAsInt();
        ScheduledFuture<?> running = g.calibrations.remove(id);
        if (running != null) running.cancel(false);
        String action = c.p("action");
        if (action.equals("start")) {
            g.calibrations.put(id, timer.schedule(new Runnable() {
                public void run() {
                    synchronized (Home.this) {
                        if (g.calibrations.remove(id) == null) return;
                        d.addProperty("isCalibrated", "true");
                        d.addProperty("CalibrationLength", (double) calibrationSeconds);
                        bridge.push(socketsOf(g), "doCalibration", deviceEvent(d, false));
                    }
                }
            }, calibrationSeconds, TimeUnit.SECONDS));
            bridge.reply(c.s.key, "doCalibration", reqID, true, new JsonObject());
            return ok();
        }
        if (!action.equals("stop") && !action.equals("end")) return fail("5", "action is start, stop or end");
        bridge.reply(c.s.key, "doCalibration", reqID, running != null, new JsonObject());
        if (running == null) return fail("5", "no calibration running");
        d.addProperty("isCalibrated", "false");   // an aborted run leaves the travel time unknown
        d.addProperty("CalibrationLength", 0.0);
        bridge.push(socketsOf(g), "doCalibration", deviceEvent(d, false));
        return ok();
    }

    JsonObject getNotificationTopic(Call c) {
        JsonObject reply = ok();
        reply.addProperty("topic", c.g.topic);
        return reply;
    }

    // ---------------------------------------------------------------- policies

    static boolean usesDevice(JsonObject policy, int id) {
        JsonObject details = policy.getAsJsonObject("details");
        for (String[] part : new String[][]{{"when", "condition"}, {"do", "action"}})
            for (JsonElement e : details.getAsJsonArray(part[0])) {
                JsonObject item = e.getAsJsonObject().getAsJsonObject(part[1]);
                if (item.has("deviceId") && item.get("deviceId").getAsString().equals(String.valueOf(id))) return true;
            }
        return false;
    }

    /** Fills a policy from the form fields; returns an error reply or null. */
    JsonObject fillPolicy(Call c, JsonObject p) {
        if (!isOneOf(c.p("type"), POLICY_TYPES)) return fail("5", "unknown policy type");
        JsonObject details;
        try {
            details = PolicyXml.toDetails(c.p("extendedDetails"));
        } catch (Exception e) {
            return fail("5", "extendedDetails: " + e.getMessage());
        }
        for (String[] part : new String[][]{{"when", "condition"}, {"do", "action"}})
            for (JsonElement e : details.getAsJsonArray(part[0])) {
                JsonObject item = e.getAsJsonObject().getAsJsonObject(part[1]);
                Integer id = item.has("deviceId") ? num(item.get("deviceId").getAsString()) : null;
                if (item.has("deviceId") && (id == null || !c.g.devices.containsKey(id)))
                    return fail("6005", "no device " + item.get("deviceId").getAsString());
            }
        p.addProperty("name", c.p("name"));
        p.addProperty("type", c.p("type"));
        p.addProperty("status", String.valueOf(Boolean.parseBoolean(c.p("status"))));
        p.addProperty("isOneTime", String.valueOf(Boolean.parseBoolean(c.p("isOneTime"))));
        p.addProperty("isExecuted", String.valueOf(Boolean.parseBoolean(c.p("isExecuted"))));
        p.addProperty("groupID", c.p("groupID"));
        p.addProperty("tags", c.p("tags"));
        p.add("details", details);
        return null;
    }

    JsonObject policy(Call c) {
        for (JsonObject p : c.g.policies) if (p.get("id").getAsString().equals(c.p("id"))) return p;
        return null;
    }

    JsonObject getPolicies(Call c) {
        JsonArray list = new JsonArray();
        for (JsonObject p : c.g.policies) list.add(p.deepCopy());
        JsonObject policies = new JsonObject();
        policies.add("policy", list);
        JsonObject reply = new JsonObject();   // no "status": the app takes any status as an error here
        reply.add("policies", policies);
        return reply;
    }

    JsonObject addPolicy(Call c) {
        JsonObject p = new JsonObject();
        p.addProperty("id", String.valueOf(c.g.nextPolicyId));
        JsonObject error = fillPolicy(c, p);
        if (error != null) return error;
        c.g.nextPolicyId++;
        c.g.policies.add(p);
        JsonArray list = new JsonArray();
        list.add(p.deepCopy());
        JsonObject policies = new JsonObject();
        policies.add("policy", list);
        JsonObject reply = ok();
        reply.add("policies", policies);
        return reply;
    }

    JsonObject updatePolicy(Call c) {
        JsonObject p = policy(c);
        if (p == null) return fail("6005", "no such policy");
        JsonObject changed = p.deepCopy();
        JsonObject error = fillPolicy(c, changed);
        if (error != null) return error;
        c.g.policies.set(c.g.policies.indexOf(p), changed);
        return ok();
    }

    JsonObject removePolicy(Call c) {
        JsonObject p = policy(c);
        if (p == null) return fail("6005", "no such policy");
        c.g.policies.remove(p);
        stopTimers(c.g, p.get("id").getAsString());
        return ok();
    }

    static void stopTimers(Gateway g, String policyId) {
        List<ScheduledFuture<?>> pending = g.policyTimers.remove(policyId);
        if (pending != null) for (ScheduledFuture<?> f : pending) f.cancel(false);
    }

    /**
     * Runs the policy's changeState actions on the stored devices (delayed ones later) and pushes each change.
     * A one-time policy counts as executed once its last action has run; a new run restarts the delayed ones.
     */
    JsonObject doPolicy(Call c, String reqID) {
        final JsonObject p = policy(c);
        if (p == null) return fail("6005", "no such policy");
        final Gateway g = c.g;
        final String policyId = p.get("id").getAsString();
        stopTimers(g, policyId);
        List<ScheduledFuture<?>> pending = new ArrayList<>();
        long last = 0;
        final String userId = c.u.get("userId").getAsString();
        for (JsonElement e : p.getAsJsonObject("details").getAsJsonArray("do")) {
            final JsonObject action = e.getAsJsonObject().getAsJsonObject("action");
            Integer after = num(action.has("after") ? action.get("after").getAsString() : "-1");
            Runnable apply = new Runnable() {
                public void run() {
                    synchronized (Home.this) {
                        Integer id = num(action.get("deviceId").getAsString());
                        JsonObject d = id == null ? null : g.devices.get(id);
                        if (d == null || !isBitDevice(d)) return;   // notification actions are GCM messages, not states
                        int old = d.get("state").getAsInt();
                        int state = applyPattern(old, action.get("changeTo").getAsString());
                        if (state != old) setState(g, d, state, "2", userId);
                    }
                }
            };
            if (after == null || after < 0) apply.run();
            else {
                pending.add(timer.schedule(apply, after, TimeUnit.SECONDS));
                last = Math.max(last, after);
            }
        }
        final boolean oneTime = Boolean.parseBoolean(p.get("isOneTime").getAsString());
        if (pending.isEmpty()) {
            if (oneTime) p.addProperty("isExecuted", "true");
        } else {
            pending.add(timer.schedule(new Runnable() {
                public void run() {
                    synchronized (Home.this) {
                        g.policyTimers.remove(policyId);
                        for (JsonObject each : g.policies)
                            if (oneTime && each.get("id").getAsString().equals(policyId)) each.addProperty("isExecuted", "true");
                    }
                }
            }, last, TimeUnit.SECONDS));
            g.policyTimers.put(policyId, pending);
        }
        JsonObject event = new JsonObject();
        event.addProperty("id", p.get("id").getAsString());
        bridge.reply(c.s.key, "policy", reqID, true, event);
        return ok();
    }

    /** Pattern char i = bit i: 1/+ set, 0/- clear, ! invert, anything else keeps the bit. */
    static int applyPattern(int state, String pattern) {
        for (int i = 0; i < Math.min(8, pattern.length()); i++) {
            char ch = pattern.charAt(i);
            if (ch == '1' || ch == '+') state |= 1 << i;
            else if (ch == '0' || ch == '-') state &= ~(1 << i);
            else if (ch == '!') state ^= 1 << i;
        }
        return state;
    }

    // ---------------------------------------------------------------- groups

    JsonObject group(Call c, String idParam) {
        for (JsonObject g : c.g.groups) if (g.get("id").getAsString().equals(c.p(idParam))) return g;
        return null;
    }

    /** "<deviceId>.<subId>" of a stored device. */
    static boolean isLogicalId(Gateway g, String id) {
        int dot = id.indexOf('.');
        Integer device = dot < 0 ? null : num(id.substring(0, dot));
        return device != null && num(id.substring(dot + 1)) != null && g.devices.containsKey(device);
    }

    JsonObject getGroups(Call c) {
        JsonArray list = new JsonArray();
        for (JsonObject g : c.g.groups) list.add(g);
        JsonObject reply = ok();
        reply.addProperty("groups", list.toString());
        return reply;
    }

    JsonObject addGroup(Call c) {
        Integer type = num(c.p("type"));
        if (type == null || type < 0 || type > 2) return fail("5", "type is 0, 1 or 2");
        if (c.p("name").trim().isEmpty()) return fail("5", "empty name");
        JsonArray devices = new JsonArray();
        try {
            if (!c.p("devices").isEmpty())
                for (JsonElement e : JsonParser.parseString(c.p("devices")).getAsJsonArray()) {
                    JsonObject in = e.getAsJsonObject();
                    if (!isLogicalId(c.g, in.get("id").getAsString())) return fail("6005", "no device " + in.get("id").getAsString());
                    JsonObject entry = new JsonObject();
                    entry.addProperty("id", in.get("id").getAsString());
                    entry.addProperty("description", in.has("description") ? in.get("description").getAsString() : "");
                    devices.add(entry);
                }
        } catch (RuntimeException e) {
            return fail("5", "devices is not a JSON array of {id, description}");
        }
        JsonObject group = new JsonObject();
        group.addProperty("id", c.g.nextGroupId++);
        group.addProperty("name", c.p("name"));
        group.addProperty("type", type);
        group.addProperty("description", c.p("description"));
        group.addProperty("isEnabled", true);
        group.add("devices", devices);
        c.g.groups.add(group);
        JsonObject reply = ok();
        reply.addProperty("response", group.toString());
        return reply;
    }

    JsonObject updateGroup(Call c) {
        JsonObject group = group(c, "id");
        if (group == null) return fail("6005", "no such group");
        Integer type = num(c.p("type"));
        boolean keepType = c.p("type").isEmpty() || c.p("type").equals("null");
        if (!keepType && (type == null || type < 0 || type > 2)) return fail("5", "type is 0, 1 or 2");
        if (!c.p("name").trim().isEmpty()) group.addProperty("name", c.p("name"));   // none sent (a multi-switch rename) keeps it
        if (!keepType) group.addProperty("type", type);
        group.addProperty("description", c.p("description"));
        return ok();
    }

    JsonObject removeGroup(Call c) {
        JsonObject group = group(c, "id");
        if (group == null) return fail("6005", "no such group");
        c.g.groups.remove(group);
        return ok();
    }

    JsonObject addGroupDevice(Call c) {
        JsonObject group = group(c, "groupId");
        if (group == null) return fail("6005", "no such group");
        if (!isLogicalId(c.g, c.p("deviceId"))) return fail("6005", "no such device");
        removeEntry(group, c.p("deviceId"));
        JsonObject entry = new JsonObject();
        entry.addProperty("id", c.p("deviceId"));
        entry.addProperty("description", c.p("description"));
        group.getAsJsonArray("devices").add(entry);
        return ok();
    }

    JsonObject removeGroupDevice(Call c) {
        JsonObject group = group(c, "groupId");
        if (group == null) return fail("6005", "no such group");
        if (!removeEntry(group, c.p("deviceId"))) return fail("6005", "device not in group");
        return ok();
    }

    static boolean removeEntry(JsonObject group, String deviceId) {
        Iterator<JsonElement> it = group.getAsJsonArray("devices").iterator();
        boolean found = false;
        while (it.hasNext())
            if (it.next().getAsJsonObject().get("id").getAsString().equals(deviceId)) {
                it.remove();
                found = true;
            }
        return found;
    }

    // ---------------------------------------------------------------- time

    static JsonObject response(String text) {
        JsonObject reply = ok();
        reply.addProperty("response", text);
        return reply;
    }

    JsonObject getTime(Call c) {
        return response(now(c.g).format(DateTimeFormatter.ofPattern("HH:mm:ss")) + "\n");
    }

    JsonObject getDate(Call c) {
        return response(now(c.g).format(DateTimeFormatter.ofPattern("dd/MM/yyyy")) + "\n");
    }

    JsonObject getTimezone(Call c) {
        return response(c.g.zone.getId() + "\n");
    }

    JsonObject setTime(Call c) {
        Matcher m = Pattern.compile("(\\d{1,2}):(\\d{2})(?::(\\d{2}))?").matcher(c.p("time"));
        ZonedDateTime now = now(c.g), target;
        try {
            if (!m.find()) throw new IllegalArgumentException();
            target = now.withHour(Integer.parseInt(m.group(1))).withMinute(Integer.parseInt(m.group(2)))
                    .withSecond(m.group(3) == null ? 0 : Integer.parseInt(m.group(3)));
        } catch (RuntimeException e) {
            return fail("5", "time is HH:MM[:SS]");
        }
        c.g.clockOffset += Duration.between(now, target).toMillis();
        return ok();
    }

    JsonObject setDate(Call c) {
        Matcher m = Pattern.compile("(\\d{1,2})\\D(\\d{1,2})\\D(\\d{4})").matcher(c.p("date"));
        ZonedDateTime now = now(c.g), target;
        try {
            if (!m.find()) throw new IllegalArgumentException();
            target = now.withYear(Integer.parseInt(m.group(3))).withMonth(Integer.parseInt(m.group(2)))
                    .withDayOfMonth(Integer.parseInt(m.group(1)));
        } catch (RuntimeException e) {
            return fail("5", "date is DD/MM/YYYY");
        }
        c.g.clockOffset += Duration.between(now, target).toMillis();
        return ok();
    }

    JsonObject setTimezone(Call c, String reqID) {
        JsonObject event = new JsonObject();
        try {
            c.g.zone = ZoneId.of(c.p("timezoneId"));
        } catch (RuntimeException e) {
            event.addProperty("error", "unknown time zone " + c.p("timezoneId"));
            bridge.reply(c.s.key, "setTimezone", reqID, false, event);
            return fail("5", "unknown time zone");
        }
        event.addProperty("timezone", c.g.zone.getId() + "\n");
        bridge.reply(c.s.key, "setTimezone", reqID, true, event);
        bridge.push(socketsOf(c.g), "setTimezone", event);
        return ok();
    }

    /** {"timezones":"{region:[[gmt offset now, zone id, label],..],..}"} from the regions of the data file. */
    JsonObject getAvailableTimezones(Call c) {
        JsonObject regions = new JsonObject();
        for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("timezoneRegions").entrySet()) {
            JsonArray zones = new JsonArray();
            for (JsonElement id : e.getValue().getAsJsonArray()) {
                ZoneId zone = ZoneId.of(id.getAsString());
                String offset = zone.getRules().getOffset(Instant.now()).getId();
                JsonArray entry = new JsonArray();
                entry.add(offset.equals("Z") ? "+00:00" : offset);
                entry.add(zone.getId());
                String city = zone.getId().substring(zone.getId().lastIndexOf('/') + 1).replace('_', ' ');
                entry.add(city.isEmpty() ? zone.getDisplayName(TextStyle.FULL, Locale.ENGLISH) : city);
                zones.add(entry);
            }
            regions.add(e.getKey(), zones);
        }
        JsonObject reply = ok();
        reply.addProperty("timezones", regions.toString());
        return reply;
    }
}
