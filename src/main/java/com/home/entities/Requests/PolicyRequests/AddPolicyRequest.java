/*
 * Sends an add-policy call through the base Request and reports the outcome to a string callback.
 * An error reply is turned into a message looked up from its numeric code, while a normal reply
 * passes the "policies" object on as JSON text. commit() builds the response handler and returns
 * whatever Request.call returns.
 */
package com.home.entities.Requests.PolicyRequests;

import android.util.Log;

import com.home.Utils.ServerResponse;
import com.home.Utils.Utils;
import com.home.entities.Requests.Request;
import com.home.services.URL;
import com.home.services.WebServices;

import java.util.List;

import org.apache.http.NameValuePair;

public class AddPolicyRequest extends Request {
    public AddPolicyRequest(List<NameValuePair> nameValuePairs, Utils.ResponseCallback<String> callback) {
        super(RequestType.addPolicy, URL.addPolicy(), nameValuePairs, callback, null);
    }
    public boolean commit() {

        return super.call(new WebServices.HasOnStringResponseHandler() {
            @Override
            public void onResponseError(Exception e) throws Exception {
                // A transport failure reaches the caller as an empty message, whereas server
                // errors get a looked-up text.
                callback.onFailure("");
                Log.i("API_onResponseError", "addPolicy Exception: " + e.toString());
            }

            @Override
            public void onResponse(ServerResponse response) throws Exception {
                if (response.checkIsError()) {
                    String errorCode = response.getError();
                    // A non-numeric error code makes Integer.parseInt throw NumberFormatException
                    // out of onResponse before any callback runs.
                    com.home.services.Error errors = new com.home.services.Error(Integer.parseInt(errorCode));
                    callback.onFailure(errors.getError());
                } else {
                    // getJSONObject throws JSONException when the reply has no "policies" object,
                    // so onSuccess is not reached in that case.
                    callback.onSuccess(response.getResponse().getJSONObject("policies").toString());
                }

                Log.i("API_onResponse", "addPolicy: " + response.getResponse().toString(4));
            }
        });
    }


}
