/*
 * Sends a remove-policy call through the base Request. A server error becomes a message from its
 * numeric code, and a transport failure gets the "error_7" string from StringHolder. Success
 * passes a fixed text rather than any reply data.
 */
package com.home.entities.Requests.PolicyRequests;

import android.util.Log;

import com.home.Utils.ServerResponse;
import com.home.Utils.Utils;
import com.home.entities.Requests.Request;
import com.home.entities.UI.Utils.StringHolder;
import com.home.services.URL;
import com.home.services.WebServices;

import java.util.List;

import org.apache.http.NameValuePair;

public class DeletePolicyRequest extends Request {
    public DeletePolicyRequest(List<NameValuePair> nameValuePairs, Utils.ResponseCallback<String> callback) {
        super(RequestType.removePolicy, URL.removePolicy(), nameValuePairs, callback, null);
    }
    public boolean commit() {
        return super.call(new WebServices.HasOnStringResponseHandler() {
            @Override
            public void onResponseError(Exception e) throws Exception {
                callback.onFailure(StringHolder.getInstance().getString("error_7"));
                Log.i("API_onResponseError", "deletePolicy Exception: " + e.toString());
            }

            @Override
            public void onResponse(ServerResponse response) throws Exception {
                if (response.checkIsError()) {
                    String errorCode = response.getError();
                    // The code is parsed as an int, so a non-numeric value throws
                    // NumberFormatException before either callback runs.
                    com.home.services.Error errors = new com.home.services.Error(Integer.parseInt(errorCode));
                    callback.onFailure(errors.getError());
                    return;
                }

                // The reply is logged only on success, after the early return for errors and
                // before onSuccess.
                Log.i("API_onResponse", "deletePolicy: " + response.getResponse().toString(4));
                callback.onSuccess("Succes");
            }
        });
    }
}
