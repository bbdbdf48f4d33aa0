/*
 * Adds a device to a group using the caller's parameters. Unlike the device requests, it checks
 * the reply's error field, so a delivered reply can still fail.
 */
package com.home.entities.Requests.GroupRequests;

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

public class AddGroupDeviceRequest extends Request {
	
	public AddGroupDeviceRequest(
			List<NameValuePair> params,
			Utils.ResponseCallback<String> callback
	){
		super(RequestType.addGroupDevice,
				URL.addGroupDevice(), 
				params, 
				callback, 
				null);
	}
	
	public boolean commit(){
    	return this.call(new WebServices.HasOnStringResponseHandler(){
			@Override
			public void onResponseError(Exception exception) throws IllegalStateException, IOException {
				// A transport error gives a fixed "API error" message, not the exception text.
				callback.onFailure("API error");
				Log.i("API_onResponseError", "addGroupDevice Exception: "+exception.toString());
			}

			@Override
			public void onResponse(ServerResponse resp) throws IllegalStateException, IOException, XmlPullParserException, JSONException {
				// Only a null error counts as success; any error value is passed to onFailure
				// unchanged.
				if (resp.getError() != null)
					callback.onFailure(resp.getError());
				else
					callback.onSuccess("success");
				// The reply is logged in compact form in both cases, after the callback.
				Log.i("API_onResponse", "addGroupDevice: "+resp.getResponse().toString());
			}
    	});
    }

}
