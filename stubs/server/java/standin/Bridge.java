// Part of the stand-in for the app's cloud server (see CloudServer).
package standin;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.google.gson.JsonObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

/**
 * The socket.io "client bridge" over TLS. A client connects with ?sessionKey=<key> and only
 * listens; the server sends each event with one argument, the JSON text of the envelope
 * {"eventID":..,"status":"true|false","eventData":{..}}.
 */
public class Bridge {

    private final SocketIOServer server;
    /** Events of the request that the thread serves, held until its HTTP reply has gone out. */
    private final ThreadLocal<List<Runnable>> held = new ThreadLocal<>();
    private final ScheduledExecutorService later = Executors.newSingleThreadScheduledExecutor();

    public Bridge(String host, int port, String keystore, Predicate<String> knownSession) throws IOException {
        Configuration config = new Configuration();
        config.setHostname(host);
        config.setPort(port);
        config.getSocketConfig().setReuseAddress(true);   // a new run binds while the last one's sockets linger
        config.setSSLProtocol("TLSv1.2");
        config.setKeyStoreFormat("PKCS12");
        config.setKeyStore(new FileInputStream(keystore));
        config.setKeyStorePassword("changeit");
        config.setAuthorizationListener(data -> knownSession.test(data.getSingleUrlParam("sessionKey")));
        server = new SocketIOServer(config);
    }

    public void start() {
        server.start();
    }

    /** From now on, this thread's events wait for release(). */
    public void hold() {
        held.set(new ArrayList<>());
    }

    /** Sends this thread's held events in order, a moment after the HTTP reply, as a gateway acts after it answers. */
    public void release() {
        List<Runnable> events = held.get();
        held.remove();
        if (events != null) for (Runnable event : events) later.schedule(event, 200, TimeUnit.MILLISECONDS);
    }

    /** The reply to one request, sent to the sockets of the session that made it. */
    public void reply(String sessionKey, String event, String reqID, boolean ok, JsonObject eventData) {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("eventID", reqID);
        envelope.addProperty("status", String.valueOf(ok));
        envelope.add("eventData", eventData);
        send(sessionKey::equals, event, envelope);
    }

    /** An unsolicited event (no eventID) to the sockets of every session the filter accepts. */
    public void push(Predicate<String> sessions, String event, JsonObject eventData) {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("status", "true");
        envelope.add("eventData", eventData);
        send(sessions, event, envelope);
    }

    private void send(Predicate<String> sessions, String event, JsonObject envelope) {
        String text = envelope.toString();
        Runnable send = () -> {
            for (SocketIOClient client : server.getAllClients()) {
                if (sessions.test(client.getHandshakeData().getSingleUrlParam("sessionKey")))
                    client.sendEvent(event, text);
            }
        };
        List<Runnable> events = held.get();
        if (events != null) events.add(send);
        else send.run();
    }
}
