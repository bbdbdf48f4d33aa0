/*
 * Base for every server call here: a subclass builds it with a type, endpoint URL, parameters and
 * callbacks, and its commit passes a response handler to call. call first runs validateSession,
 * which rejects a missing URL or parameter list, loads the shared session and gateway on demand
 * and registers the request with ClientBridgeManager. It then sends the URL and the getParams
 * output through WebServices. Session and gateway are static, so one value serves all requests
 * until it is replaced or invalidated.
 */
package com.home.entities.Requests;

import com.home.Utils.Utils;
import com.home.entities.Session;
import com.home.entities.devices.Gateway;
import com.home.services.Events.Bridges.ClientBridgeManager;
import com.home.services.GatewaysManager;
import com.home.services.SessionManager;
import com.home.services.WebServices;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public abstract class Request {

    protected static Gateway gateway;
    protected static Session session;

    protected String requestID = null;
    protected String formatType = null;
    private String url;
    private List<NameValuePair> params;
    /**
     * Output list filled by getParams; created once per request in the constructor.
     */
    List<NameValuePair> postParams;
    protected Utils.ResponseCallback<String> callback;
    protected RequestType type;

    /**
     * Callback for results that arrive later as bridge events rather than in the direct reply;
     * several subclasses pass null here.
     */
    protected Utils.ResponseCallback<String> asyncCallback;

    public enum RequestType {
        changeRole, changeDisplayName, addUser, getDevices, login, changeControlState,
        getPolicies, changePassword, isLoggedInUser, setSession, getUUIC, setUUIC,
        clearUUIC, getUsers, getNotificationTopic, changeControlConfig, removeUser,
        addGateway, getGateways, bindGateway, unbindGateway, logout,
        deleteGateway, removeControl, updateDeviceName, addPolicy, updatePolicy,
        removePolicy, doCalibration, doPolicy, addDevice, checkVersion,
        setTime, getTime, setDate, getDate, setTimeZone, getTimezone, getAvailableTimezones,
        addGroup, removeGroup, updateGroup, addGroupDevice, removeGroupDevice, getGroups, getSessionClientInfo
    }

    public Request(RequestType type, String url, List<NameValuePair> params, Utils.ResponseCallback<String> callback,Utils.ResponseCallback<String> asyncCallback){
        this.url = new String(url);
        this.params = params;
        postParams = new ArrayList<>();

        this.callback = callback;
        this.type = type;
        this.asyncCallback = asyncCallback;
        // A random UUID per request; it is sent as reqID and used as the key when validateSession
        // registers the request with ClientBridgeManager.
        this.requestID = UUID.randomUUID().toString();
    }

    public void setFormatType(String formatType){
        this.formatType = formatType;
    }

    public void setParams(List<NameValuePair> params){
        this.params = params;
    }
    public List<NameValuePair> getParams() {
        for (NameValuePair nvp : this.params)
            postParams.add(nvp);
        postParams.add(new BasicNameValuePair("developerKey", "YOUR_DEVELOPER_KEY"));
        // With no session yet, the sessionKey value is null; dataType falls back to "json" when no
        // format type was set.
        postParams.add(new BasicNameValuePair("sessionKey",session !=null? session.getKey():null));
        postParams.add(new BasicNameValuePair("gatewayId", (gateway.getID()) + ""));
        postParams.add(new BasicNameValuePair("dataType",(formatType == null?"json":formatType)));
        postParams.add(new BasicNameValuePair("reqID",this.requestID));
        return postParams;
    }

    public RequestType getType() {
        return type;
    }

    public Utils.ResponseCallback<String> getCallback() {
        return callback;
    }

    public static void invalidateGateway() {
        // Clearing gateway makes the next validateSession reload both the session and the gateway
        // from their managers.
        gateway = null;
    }

    public abstract boolean commit();

    public boolean validateSession() {
        if (this.url == null || this.params == null) {
            if(callback!=null)
                callback.onFailure("params_error");
            return false;
        }
        // A cached pair is kept until either side is missing; then both are reloaded together from
        // their managers.
        if(session == null || gateway == null){
            session = SessionManager.getInstance().getCurrentSession();
            gateway = GatewaysManager.getInstance().getCurrentGateway();
        }
        ClientBridgeManager.getInstance().registerAsyncRequest(this.requestID,this);

        return true;
    }

    public boolean call(WebServices.HasOnStringResponseHandler handler){
        if(!this.validateSession()){
            return false;
        }
        try {
            // true means only that the request passed validation and WebServices did not throw;
            // the server's answer arrives later through the handler.
            WebServices.makeServiceCall(this.getUrl(), this.getParams(), handler);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public String getUrl() {
        return url;
    }

    public Utils.ResponseCallback<String> getAsyncCallback() {
        return asyncCallback;
    }
}
