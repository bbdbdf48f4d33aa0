/*
 * Asks the server to unbind a gateway, using the caller's parameters and the JSON format. The
 * whole reply body goes to callback.onSuccess as a string, and a transport error yields
 * onFailure(null).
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

public class UnbindGatewayRequest extends Request{
    public UnbindGatewayRequest(
            List<NameValuePair> params,
            Utils.ResponseCallback<String> callback
    ){
        super(RequestType.unbindGateway,
                URL.unbindGateway(),
                params,
                callback,
                null);
        // Switches this request to the json format type after super has set up the base fields.
        this.setFormatType("json");
    }

    public boolean commit(){
        return this.call(new WebServices.HasOnStringResponseHandler(){
            @Override
            public void onResponseError(Exception exception) throws IllegalStateException, IOException {
                // The failure carries no message, so callers must handle a null string.
                callback.onFailure(null);
                Log.i("API_onResponseError", "unbindGateway Exception: "+exception.toString());
            }

            @Override
            public void onResponse(ServerResponse resp) throws IllegalStateException, IOException, XmlPullParserException, JSONException {
                // Any delivered reply counts as success; the body is not checked for an error
                // field. The indented log line below can throw JSONException after the callback
                // has run.
                callback.onSuccess(resp.getResponse().toString());
                Log.i("API_onResponse", "unbindGateway: "+resp.getResponse().toString(4));
            }
        });
    }
}
