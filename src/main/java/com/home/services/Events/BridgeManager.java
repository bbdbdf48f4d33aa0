/*
 * Wraps one client-authenticated socket.io connection to a host and port; the constructor builds
 * it from the given certificate settings. run first registers the caller's handlers and the
 * connect and disconnect listeners, then opens the connection with the query data, so every
 * listener is in place before the socket exists. The connect listener sets the connected flag and
 * releases the latch that WaitForFirstConnection blocks on; disconnect only clears the flag. Each
 * registered event is passed to its BridgeEventHandler, which runs the handler on a thread of its
 * own.
 */
package com.home.services.Events;

import io.socket.emitter.Emitter;

import java.util.Map;
import java.util.concurrent.CountDownLatch;

public class BridgeManager {

    protected ClientAuthSocketIOConnection socket;
    private com.home.services.CertsSettings certs;
    protected String host;
    protected String name;
    protected int port;
    /**
     * Counted down on the first connect only; later reconnects find it already at zero, so
     * WaitForFirstConnection then returns at once.
     */
    protected CountDownLatch firstTimeConnected = new CountDownLatch(1);
    private boolean connected = false;
    protected static final int RequestTimeOut = 90;


    protected BridgeManager(com.home.services.CertsSettings certs, String host, int port, String name){
        this.certs = certs;
        this.name = name;

        this.host = host;
        this.port = port;
        socket = new ClientAuthSocketIOConnection(host, port, certs, null);
    }

    protected void run(Map<String, BridgeEventHandler> handlers, String queryData) {
        try{
            addEventHandlers(handlers);
            socket.on("connect", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    connected = true;
                    firstTimeConnected.countDown();
                }
            });

            socket.on("disconnect", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    connected = false;
                }
            });

            socket.openConnection(queryData);

        } catch(Exception e){
            // A failure to open is only printed, so the latch stays at one and
            // WaitForFirstConnection keeps waiting.
            e.printStackTrace();
        }
    }

    public void WaitForFirstConnection() throws InterruptedException{
        firstTimeConnected.await();
    }

    public void Shutdown(){
        socket.close();
    }
    public boolean isTryingToConnect(){
        return socket.isTryingToConnect();
    }
    public boolean isConnected(){
        return connected;
    }

    public String getName(){
        return name;
    }

    public void addEventHandlers(Map<String, BridgeEventHandler> handles){
        for(final String event : handles.keySet()){
            final BridgeEventHandler handler = handles.get(event);
            // The event name and handler are captured as finals so each listener forwards to its
            // own handler under its own thread name.
            socket.on(event, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    handler.handle(event, args);
                }
            });
        }
    }
}
