/*
 * Sends a device rename with the caller's parameters. Any delivered reply is reported as
 * onSuccess("success"), and a transport error becomes onFailure("API error").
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

public class UpdateDeviceNameRequest extends Request {
	
	public UpdateDeviceNameRequest(
			List<NameValuePair> params,
			Utils.ResponseCallback<String> callback
	){
		super(RequestType.updateDeviceName,
				URL.updateDeviceName(), 
				params, 
				callback, 
				null);
	}

    public boolean commit(){
    	return this.call(new WebServices.HasOnStringResponseHandler(){
			@Override
			public void onResponseError(Exception exception) throws Exception {
				callback.onFailure("API error");
				Log.i("API_onResponseError", "updateDeviceName Exception: "+exception.toString());
			}

			@Override
			public void onResponse(ServerResponse resp) throws Exception {
				// The reply body is not checked, so a server-side error still reaches onSuccess.
				// The indented log line runs only after the callback.
				callback.onSuccess("success");
				Log.i("API_onResponse", "updateDeviceName: "+resp.getResponse().toString(4));
			}
    	});
    }

}
