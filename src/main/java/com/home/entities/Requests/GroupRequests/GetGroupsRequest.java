/*
 * Fetches the group list and returns the reply's groups field. Before it reports success, it
 * blocks until DeviceManager's first device initialization is done.
 */
package com.home.entities.Requests.GroupRequests;

import android.util.Log;

import com.home.Utils.ServerResponse;
import com.home.Utils.Utils;
import com.home.entities.Requests.Request;
import com.home.services.DeviceManager;
import com.home.services.URL;
import com.home.services.WebServices;

import java.util.List;

import org.apache.http.NameValuePair;

public class GetGroupsRequest extends Request {
	
	public GetGroupsRequest(
			List<NameValuePair> params,
			Utils.ResponseCallback<String> callback
	){
		super(RequestType.getGroups,
				URL.getGroups(), 
				params, 
				callback, 
				null);
	}
	
	public boolean commit(){
    	return this.call(new WebServices.HasOnStringResponseHandler(){
			@Override
			public void onResponseError(Exception exception) throws Exception {
				// A transport error goes to onException with the exception itself, not to
				// onFailure.
				callback.onException(exception,"API error");
				Log.i("API_onResponseError", "getGroups Exception: "+exception.toString());
			}

			@Override
			public void onResponse(ServerResponse resp) throws Exception {
				if (resp.getError() != null)
					callback.onFailure(resp.getError());
				else {
					try {
						// This blocks whichever thread runs this handler until
						// waitUntilFirstTimeDevicesInit returns.
						DeviceManager.getInstance().waitUntilFirstTimeDevicesInit();
					}catch (InterruptedException e) {
						callback.onFailure("Error waiting for devices");
					}
                    // A missing groups field makes getString throw JSONException before the log
                    // line.
                    callback.onSuccess(resp.getResponse().getString("groups"));
				}
				Log.i("API_onResponse", "getGroups: "+resp.getResponse().toString());
			}
    	});
    }

}
