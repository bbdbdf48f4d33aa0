/*
 * Removes a control through the remove-control endpoint and maps the reply to "deleted" or a
 * failure for the callback; only one error code leads to the failure path. Transport errors report
 * "API error" and are logged. On the reply side, only the success branch logs the reply body.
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

public class DeleteDeviceRequest extends Request {
    public DeleteDeviceRequest(List<NameValuePair> params, Utils.ResponseCallback<String> callback) {
        // No format type is set, so getParams sends the default "json" data type.
        super(RequestType.removeControl, URL.removeControl(), params, callback,null);
    }

    @Override
    public boolean commit() {
        return this.call(new WebServices.HasOnStringResponseHandler() {
            @Override
            public void onResponseError(Exception e) throws Exception {
                callback.onFailure("API error");
                Log.i("API_onResponseError", "deleteDevice Exception: " + e.toString());
            }

            @Override
            public void onResponse(ServerResponse response) throws Exception {
                // Only error code "6" is a failure, and the code itself is the failure message.
                // Every other code, or none, reports "deleted".
                if("6".equals(response.getError())){
                    callback.onFailure(response.getError());
                }else {
                    callback.onSuccess("deleted");
                    Log.i("API_onResponse", "deleteDevice: " + response.getResponse().toString(4));
                }
            }
        });
    }
}
