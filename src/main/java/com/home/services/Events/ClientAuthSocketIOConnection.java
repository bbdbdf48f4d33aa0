/*
 * Opens a socket.io client over HTTPS to a fixed host and port, using the base class's cached TLS
 * context when client authentication is on. Listeners added through on before openConnection are
 * kept in a map and attached when the socket is created. After that, on swaps out any listener
 * already held for that event and attaches the new one at once. close shuts the socket and
 * detaches every listener, and emit and isTryingToConnect work on the same socket.
 */
package com.home.services.Events;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.io.IOException;
import java.net.URISyntaxException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * This is a secured client to socket.io servers. This client will not connect to any server, unless that server authenticates
 * the client, see {@link ClientAuthConnection};
 */
public class ClientAuthSocketIOConnection extends ClientAuthConnection {
    private String host;
    private int port;

    /**
     * Null until openConnection; on uses this to decide whether to defer or attach.
     */
    private Socket socket_io = null;
    /**
     * Event name to its one current listener; a later on call with the same name replaces the
     * earlier entry.
     */
    private Map<String, Emitter.Listener> socketIOEventHandlers = new HashMap<>();

    public ClientAuthSocketIOConnection(String host, int port, com.home.services.CertsSettings certs, String targetClientName) {
        super(certs, targetClientName);
        this.host = host;
        this.port = port;
    }

    public void openConnection(String queryData) throws IOException, UnrecoverableKeyException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException, CertificateException, URISyntaxException {

        IO.Options opts = new IO.Options();
        if (isClientAuth()) {
            // Without client authentication the options keep socket.io's default TLS setup.
            opts.sslContext = getDefaultSSLContext();
        }
        if (isAllHostValidator()) {
            opts.hostnameVerifier = new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                }
            };
        }
        opts.query = queryData;
        socket_io = IO.socket("https://" + host + ":" + port, opts);
        for (String event : socketIOEventHandlers.keySet()) {
            socket_io.on(event, socketIOEventHandlers.get(event));
        }
        // Listeners are attached before connect, so a connect event fired right away still reaches
        // them.
        socket_io.connect();
    }

    public void close() {
        if (socket_io != null) {
            socket_io.close();
            // off with no arguments detaches every listener, though the map still holds them.
            socket_io.off();
        }
    }

    public void on(String event, Emitter.Listener handler) {
        if (socket_io == null) {
            // kept to be registered as an event handler once the socket is opened
            socketIOEventHandlers.put(event, handler);
        } else {
            if (socketIOEventHandlers.containsKey(event)) {
                // Removing the event's old listener first keeps exactly one handler attached per
                // name.
                socket_io.off(event);
            }
            socketIOEventHandlers.put(event, handler);
            socket_io.on(event, handler);
        }
    }

    private void clearEventHandlers() {
        if (socket_io != null) {
            socket_io.off();
        }
        socketIOEventHandlers.clear();

    }


    public void emit(String event, Object... args) {
        // Requires openConnection first, since socket_io is null until then.
        socket_io.emit(event, args);
    }

    public boolean isTryingToConnect() {
        if (socket_io == null) {
            return false;
        }
        // Reports the socket's current connected state; false before openConnection.
        return socket_io.connected();
    }
}
