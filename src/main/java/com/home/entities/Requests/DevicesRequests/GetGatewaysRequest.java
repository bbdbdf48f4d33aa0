/*
 * Requests the gateway list in JSON format. It passes the whole reply body, as a string, to
 * callback.onSuccess, and a transport error yields onFailure(null).
 */
package com.home.entities.Requests.DevicesRequests;

import android.util.Log;

import com.home.Utils.ServerResponse;
import com.home.Utils.Utils;
import com.home.entities.Requests.Request;
import com.home.services.URL;
import com.home.services.WebServices;

import java.io.IOException;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.xmlpull.v1.XmlPullParserException;

public class GetGatewaysRequest extends Request{
    public GetGatewaysRequest(
            List<NameValuePair> params,
            Utils.ResponseCallback<String> callback
    ){
        super(RequestType.getGateways,
                URL.getGateways(),
                params,
                callback,
                null);
        // Marks the request for the json format type; this runs after super, so it replaces
        // whatever the base constructor set.
        this.setFormatType("json");
    }

    public boolean commit(){
        return this.call(new WebServices.HasOnStringResponseHandler(){
            @Override
            public void onResponseError(Exception exception) throws IllegalStateException, IOException {
                // The failure carries no message, so callers must handle a null string.
                callback.onFailure(null);
                Log.i("API_onResponseError", "getGateways Exception: "+exception.toString());
            }

            @Override
            public void onResponse(ServerResponse resp) throws IllegalStateException, IOException, XmlPullParserException, JSONException {
                // The callback gets the compact form. The log line below reserializes the reply
                // with a four-space indent and can throw JSONException after the callback has
                // already run.
                callback.onSuccess(resp.getResponse().toString());
                Log.i("API_onResponse", "getGateways: "+resp.getResponse().toString(4));
            }
        });
    }
}
