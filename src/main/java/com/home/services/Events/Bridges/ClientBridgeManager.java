/*
 * Keeps one process-wide manager for the client event bridge, built on BridgeManager with the host
 * from URL, a port from the bridge.port system property, and shared certificate settings. A
 * connection is opened only once both a connector and a session exist. Construction installs the
 * connector, and each new session reported by SessionManager replaces the stored session and
 * reconnects, first shutting down any attempt still in progress. Outgoing requests are stored by
 * event ID, and ClientBridgeEventHandler matches each incoming message against them: replies go to
 * onSuccess or onFailure, and unmatched messages go to onEvent.
 */
package com.home.services.Events.Bridges;

import android.util.Log;

import com.home.entities.Requests.Request;
import com.home.entities.Session;
import com.home.services.CertsSettings;
import com.home.services.Events.BridgeEventHandler;
import com.home.services.Events.BridgeManager;
import com.home.services.SessionManager;
import com.home.services.URL;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.json.JSONObject;

public class ClientBridgeManager extends BridgeManager{
    private static final CertsSettings certs = new CertsSettings();
    /**
     * Fair read-write lock that guards creation of the singleton in getInstance.
     */
    static ReentrantReadWriteLock lock = new ReentrantReadWriteLock(true);

    private static ClientBridgeManager instance;
    /**
     * Requests waiting for a reply, keyed by event ID. registerAsyncRequest adds entries, and they
     * are removed when a reply with the same ID is handled. ConcurrentHashMap rejects null keys
     * with a NullPointerException.
     */
    private ConcurrentHashMap<String,Request> outgoingEvents =  new ConcurrentHashMap<String,Request>();

    private static String getHost(){
        return URL.getClientBridge();
    }
    private static int getPort(){
        // Integer.getInteger reads the bridge.port system property and falls back to 9259 when it
        // is unset or is not a number.
        return Integer.getInteger("bridge.port", 9259);
    }

    public interface ConnectorHandler {
        void connect();
    }
    ConnectorHandler connectorHandler = null;
    private Session session = null;

    private ClientBridgeManager(){
        super(certs, getHost(),getPort(),"ClientBridgeManager");

        //define connection policy
        ConnectorHandler handler = new ConnectorHandler() {
            @Override
            public void connect() {
                // The current session key is passed to run as "sessionKey=<key>", so session must
                // already be set; tryToConnect checks this before calling.
                run(getEventHandlers(), "sessionKey="+session.getKey());
            }
        } ;

        // Session is still null at this point, so this call returns early; the first real
        // connection happens when SessionManager reports a session.
        setClientBridgeManagerConnector(handler, this);

        SessionManager.getInstance().registerNewSessionCallback("ClientBridgeManager", new SessionManager.HasNewSessionCallback() {
            @Override
            public void handleNewSession(Session tmp, boolean sameSiteLogin) {
                session = tmp;
                tryToConnect();
            }
        });
    }

    public static ClientBridgeManager getInstance(){
        // A read lock cannot be upgraded, so it is released before the write lock is taken.
        // Instance is then checked again under the write lock, because another thread may have
        // created it in between.
        lock.readLock().lock();
        if(instance == null){
            lock.readLock().unlock();
            lock.writeLock().lock();
            if(instance == null){
                instance = new ClientBridgeManager();
            }
            lock.writeLock().unlock();
            lock.readLock().lock();
        }
        lock.readLock().unlock();
        return instance;
    }


    private void setClientBridgeManagerConnector(ConnectorHandler callback, BridgeManager bridgeManager) {
        this.connectorHandler = callback;
        tryToConnect();
    }

    void tryToConnect() {
        if(connectorHandler == null || session == null) return;

        // Any attempt still under way is shut down first, so that each new session reconnects with
        // its own key.
        if(isTryingToConnect())
            Shutdown();

        connectorHandler.connect();
    }

    protected Map<String, BridgeEventHandler> getEventHandlers() {
        // Returns a new empty map on every call, so run gets no handlers from this class.
        return new HashMap<String, BridgeEventHandler>();
    }

    public abstract class ClientBridgeEventHandler extends BridgeEventHandler {
        @Override
        public void call(Object... args) {
            JSONObject arg = new JSONObject();
            JSONObject eventData = new JSONObject();
            Request originalRequest = null;
            String eventID = null;
            boolean status = true;

            try {
                Log.d("clientCall", args[0].toString());
                // Any parse error ends the try block early and keeps the defaults: an empty
                // eventData, no matched request and a status of true.
                arg = new JSONObject(args[0].toString());
                eventData = arg.getJSONObject("eventData");
                if(arg.has("eventID")){
                    eventID = arg.getString("eventID");
                    originalRequest = outgoingEvents.get(eventID);
                }
                if(arg.has("status")){
                    // Boolean.valueOf returns true only for the text "true", in any letter case;
                    // any other status value counts as failure.
                    status = Boolean.valueOf(arg.getString("status"));
                }
            }
            catch (Exception e) {
            }

            // Example: a message with eventID 7, status false and a request registered under 7
            // goes to onFailure, and 7 is then removed. A message with no eventID, or with an ID
            // that was never registered, goes to onEvent.
            if(originalRequest==null){
                onEvent(eventData);
            }
            else {
                if(originalRequest!=null){
                    if(status){
                        onSuccess(eventData,originalRequest);
                    }else{
                        onFailure(eventData,originalRequest);
                    }
                }
                unRegisterAsyncRequest(eventID);
            }
        }
        public abstract void onSuccess(JSONObject data,Request originalRequest);
        public abstract void onFailure(JSONObject data,Request originalRequest);
        public abstract void onEvent(JSONObject data);
    }


    public void unRegisterAsyncRequest(String eventID) {
        outgoingEvents.remove(eventID);
    }

    public void registerAsyncRequest(String eventID, Request request) {
        outgoingEvents.put(eventID,request);
    }
}
