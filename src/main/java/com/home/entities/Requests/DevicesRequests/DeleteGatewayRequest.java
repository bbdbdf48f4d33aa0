/*
 * Deletes a gateway and reports success for any reply that arrives, or "Failure" on a transport
 * error. No error field in the reply is checked.
 */
package com.home.entities.Requests.DevicesRequests;

import android.util.Log;

import com.home.Utils.ServerResponse;
import com.home.Utils.Utils;
import com.home.entities.Requests.Request;
import com.home.services.URL;
import com.home.services.WebServices;

import java.util.List;

import org.apache.http.NameValuePair;

public class DeleteGatewayRequest extends Request {
    public DeleteGatewayRequest(List<NameValuePair> params, Utils.ResponseCallback<String> callback) {
        super(RequestType.deleteGateway, URL.deleteGateway(), params, callback, null);
    }

    @Override
    public boolean commit() {
        return this.call(new WebServices.HasOnStringResponseHandler() {
            @Override
            public void onResponse(ServerResponse response) throws Exception {
                // The callback gets the ServerResponse object's own toString, not the JSON body
                // that the log line prints and that other requests here pass via
                // getResponse().toString().
                callback.onSuccess(response.toString());
                Log.i("API_onResponse", "deleteGateway: " + response.getResponse().toString(4));
            }

            @Override
            public void onResponseError(Exception e) throws Exception {
                callback.onFailure("Failure");
                Log.i("API_onResponseError", "deleteGateway Exception: " + e.toString());
            }
        });
    }
}
