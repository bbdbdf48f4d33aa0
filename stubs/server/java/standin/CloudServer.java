// A stand-in for the app's cloud server (HTTPS API under /API/ and the socket.io client bridge),
// run in its own JVM for tests: it keeps the home in memory and computes every reply from it.
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Serves the 46 requests of the app as POST https://localhost:<port>/API/<prefix>/<action> with
 * URL-encoded form fields, and answers each with a JSON object (always HTTP 200).
 */
public class CloudServer {

    /** Requests the app refuses for role Child (PermissionVerifyer); the server refuses them too. */
    static final Set<String> NOT_FOR_CHILD = new HashSet<>(Arrays.asList(
            "addUser", "removeUser", "changeRole", "addDevice", "removeControl", "updateControl",
            "changeControlConfig", "doCalibration", "addGroup", "removeGroup", "updateGroup",
            "addGroupDevice", "removeGroupDevice", "setTime", "setDate", "setTimezone", "getAvailableTimezones"));

    final Home home;

    CloudServer(Home home) {
        this.home = home;
    }

    public static void main(String[] args) throws Exception {
        String dataFile = System.getProperty("standin.data", "stubs/server/home.json");
        int port = Integer.parseInt(System.getProperty("standin.port", "8443"));
        int bridgePort = Integer.parseInt(System.getProperty("standin.bridgePort", "9259"));
        String keystore = System.getProperty("standin.keystore", "stubs/server/localhost.p12");

        Home home;
        try (FileReader reader = new FileReader(dataFile)) {
            home = new Home(JsonParser.parseReader(reader).getAsJsonObject());
        }
        home.bridge = new Bridge("127.0.0.1", bridgePort, keystore, home::hasSession);
        home.bridge.start();

        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            keys.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        final CloudServer server = new CloudServer(home);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/API/", server::handle);
        https.setExecutor(Executors.newCachedThreadPool());
        https.start();
        System.out.println("stand-in ready");
    }

    void handle(HttpExchange exchange) throws IOException {
        int code = 200;
        JsonObject reply;
        home.bridge.hold();
        try {
            if (!exchange.getRequestMethod().equals("POST")) {
                code = 405;
                reply = Home.fail("405", "POST only");
            } else {
                String path = exchange.getRequestURI().getPath().substring("/API/".length());
                Map<String, String> params = form(exchange.getRequestBody());
                synchronized (home) {
                    reply = dispatch(path, params);
                }
                if (reply == null) {
                    code = 404;
                    reply = Home.fail("404", "no request " + path);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            reply = Home.fail("500", String.valueOf(e));
        }
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        } finally {
            home.bridge.release();
        }
    }

    /** name=value&..., URL-decoded; a name sent twice keeps its first value. */
    static Map<String, String> form(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        for (int n; (n = in.read(chunk)) > 0; ) buffer.write(chunk, 0, n);
        Map<String, String> params = new HashMap<>();
        for (String pair : new String(buffer.toByteArray(), StandardCharsets.UTF_8).split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            if (!params.containsKey(name)) params.put(name, value);
        }
        return params;
    }

    /** Checks session, bound gateway, login and role, then runs the request; null = unknown path. */
    JsonObject dispatch(String path, Map<String, String> params) {
        Home.Call c = new Home.Call();
        c.params = params;
        String reqID = c.p("reqID");
        if (path.equals("Session/addGateway")) return home.addGateway(c);
        if (path.equals("Exclusive/clientApp")) return home.checkVersion(c);
        c.s = home.sessions.get(c.p("sessionKey"));
        if (path.startsWith("Session/")) {
            if (c.s == null) return Home.fail("6002", "unknown session");
            switch (path.substring("Session/".length())) {
                case "getMyGateways": return home.getMyGateways(c);
                case "bindGateway": return home.bindGateway(c);
                case "unbindGateway": return home.unbindGateway(c);
                case "deleteGateway": return home.deleteGateway(c);
                default: return null;
            }
        }
        String action;
        if (path.startsWith("Gateway/")) action = path.substring("Gateway/".length());
        else if (path.startsWith("Exclusive/Gateway/")) action = path.substring("Exclusive/Gateway/".length());
        else return null;
        c.g = c.s == null || c.s.bound == null ? null : home.gateways.get(c.s.bound);
        if (c.g == null) return Home.fail("5004", "session not bound to a gateway");
        if (path.equals("Gateway/login")) return home.login(c);
        if (path.equals("Gateway/logout")) return home.logout(c);
        c.u = home.loggedIn(c.s, c.g);
        if (c.u == null) return Home.fail("5004", "not logged in, or the login has expired");
        if (NOT_FOR_CHILD.contains(action) && c.u.get("role").getAsString().equals("Child"))
            return Home.fail("6004", "not allowed for role Child");
        if (path.startsWith("Exclusive/")) {
            switch (action) {
                case "getUUIC": return home.getUUIC(c);
                case "setUUIC": return home.setUUIC(c);
                case "clearUUIC": return home.clearUUIC(c);
                default: return null;
            }
        }
        switch (action) {
            case "isLoggedIn": return home.isLoggedIn(c);
            case "getSessionClientInfo": return home.getSessionClientInfo(c);
            case "setSessionClientInfo": return home.setSessionClientInfo(c);
            case "getUsers": return home.getUsers(c);
            case "addUser": return home.addUser(c);
            case "removeUser": return home.removeUser(c);
            case "changePassword": return home.changePassword(c);
            case "changeDisplayName": return home.changeDisplayName(c);
            case "changeRole": return home.changeRole(c);
            case "getDeviceUnites": return home.getDevices(c);
            case "addDevice": return home.addDevice(c);
            case "removeControl": return home.removeControl(c);
            case "updateControl": return home.updateControl(c);
            case "changeControlState": return home.changeControlState(c, reqID);
            case "changeControlConfig": return home.changeControlConfig(c, reqID);
            case "doCalibration": return home.doCalibration(c, reqID);
            case "getNotificationTopic": return home.getNotificationTopic(c);
            case "getPolicies": return home.getPolicies(c);
            case "addPolicy": return home.addPolicy(c);
            case "updatePolicy": return home.updatePolicy(c);
            case "removePolicy": return home.removePolicy(c);
            case "doPolicy": return home.doPolicy(c, reqID);
            case "getGroups": return home.getGroups(c);
            case "addGroup": return home.addGroup(c);
            case "updateGroup": return home.updateGroup(c);
            case "removeGroup": return home.removeGroup(c);
            case "addGroupDevice": return home.addGroupDevice(c);
            case "removeGroupDevice": return home.removeGroupDevice(c);
            case "getTime": return home.getTime(c);
            case "setTime": return home.setTime(c);
            case "getDate": return home.getDate(c);
            case "setDate": return home.setDate(c);
            case "getTimezone": return home.getTimezone(c);
            case "setTimezone": return home.setTimezone(c, reqID);
            case "getAvailableTimezones": return home.getAvailableTimezones(c);
            default: return null;
        }
    }
}
