/*
 * Registers a gateway, then completes in two steps: the reply becomes the new session, and a
 * follow-up gateway fetch supplies the data for a Gateway object that is made the default. The
 * caller's callback hears nothing until that second fetch answers, so "success" means both calls
 * worked. The name given to the constructor is kept only to label the parsed gateway.
 */
package com.home.entities.Requests.DevicesRequests;

import android.util.Log;

import com.home.Utils.ServerResponse;
import com.home.Utils.Utils;
import com.home.entities.Requests.Request;
import com.home.entities.Session;
import com.home.entities.devices.Gateway;
import com.home.services.API;
import com.home.services.SessionManager;
import com.home.services.URL;
import com.home.services.WebServices;

import java.io.IOException;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

public class AddGatewayRequest extends Request {
    /**
     * Label applied to the gateway parsed from the follow-up fetch; the constructor does not add
     * it to the request parameters.
     */
    String gatewayName;
    public AddGatewayRequest(List<NameValuePair> params, String gatewayName, Utils.ResponseCallback<String> callback) {
        super(RequestType.addGateway, URL.addGateway(), params, callback,null);
        this.gatewayName = gatewayName;
        this.setFormatType("json");
    }

    @Override
    public boolean commit() {
        return this.call(new WebServices.HasOnStringResponseHandler() {
            @Override
            public void onResponseError(Exception e) throws IllegalStateException, IOException {
                callback.onFailure("error");
                Log.i("API_onResponseError", "addGateway Exception: " + e.toString());
            }

            @Override
            public void onResponse(final ServerResponse response) throws IllegalStateException, IOException,
                    XmlPullParserException, JSONException {
                if(response.addGatewayError()){
                    callback.onFailure("Wrong license");
                }else {
                    // Assigning the shared static session changes the session key that every later
                    // Request sends, and SessionManager gets the same object so the two stay in
                    // step.
                    session = new Session(response.getResponse());
                    SessionManager.getInstance().setSession(session);
                    API.getGateways(new Utils.ResponseCallback<String>() {
                        @Override
                        public void onSuccess(String data) {
                            try {
                                JSONObject obj = new JSONObject(data);
                                Gateway newGateway = new Gateway();
                                newGateway.parseJSON(obj,gatewayName);
                                newGateway.setAsDefault();
                                callback.onSuccess("success");
                            }catch (Exception ex){
                                callback.onFailure("Wrong license");
                            }
                        }

                        @Override
                        public void onFailure(String error) {
                            callback.onFailure("getGateways API error");
                        }
                    });
                    Log.i("API_onResponse", "addGateway: " + response.getResponse().toString(4));
                }
            }
        });
    }
}
