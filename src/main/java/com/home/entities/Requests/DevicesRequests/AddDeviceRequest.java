/*
 * Sends an add-device call and turns the reply into either the reply body as text or a readable
 * error message for the callback. A transport failure also sets SystemManager's service-error
 * flag, which the other outcomes leave untouched.
 */
package com.home.entities.Requests.DevicesRequests;

import android.util.Log;

import com.home.Utils.ServerResponse;
import com.home.Utils.Utils;
import com.home.entities.Requests.Request;
import com.home.services.SystemManager;
import com.home.services.URL;
import com.home.services.WebServices;

import java.util.List;

import org.apache.http.NameValuePair;

public class AddDeviceRequest extends Request {
    public AddDeviceRequest(List<NameValuePair> params, Utils.ResponseCallback<String> callback) {
        super(RequestType.addDevice, URL.addDevice(), params, callback,null);
    }

    @Override
    public boolean commit() {
        return this.call(new WebServices.HasOnStringResponseHandler() {
            @Override
            public void onResponseError(Exception e) throws Exception {
                callback.onFailure("API error");
                SystemManager.setServiceError(true);
                Log.i("API_onResponseError", "addDevice Exception: " + e.toString());
            }

            @Override
            public void onResponse(ServerResponse response) throws Exception {
                if(response.addDeviciesError()){
                    String err = response.getAddDeviciesError();
                    // The device error code arrives as a string and must be numeric; a non-numeric
                    // code makes parseInt throw, so the callback is never called and the log line
                    // below is skipped.
                    com.home.services.Error error = new com.home.services.Error(Integer.parseInt(err));
                    callback.onFailure(error.getError());
                }else{
                    callback.onSuccess(response.getResponse().toString());
                }
                Log.i("API_onResponse", "addDevice: " + response.getResponse().toString(4));
            }
        });
    }
}
