/*
 * Creates a group from the caller's parameters. On success it returns the reply's response field,
 * not a fixed word, and reply errors go to onFailure.
 */
package com.home.entities.Requests.GroupRequests;

import android.util.Log;

import com.home.Utils.ServerResponse;
import com.home.Utils.Utils;
import com.home.entities.Requests.Request;
import com.home.services.URL;
import com.home.services.WebServices;

import java.util.List;

import org.apache.http.NameValuePair;

public class AddGroupRequest extends Request {

	public AddGroupRequest(
			List<NameValuePair> params,
			Utils.ResponseCallback<String> callback
	){
		super(RequestType.addGroup,
				URL.addGroup(), 
				params, 
				callback, 
				null);
	}
	
	public boolean commit(){
    	return this.call(new WebServices.HasOnStringResponseHandler(){
			@Override
			public void onResponseError(Exception exception) throws Exception {
				callback.onFailure("API error");
				Log.i("API_onResponseError", "addGroup Exception: "+exception.toString());
			}

			@Override
			public void onResponse(ServerResponse resp) throws Exception {
				// If the reply has no error but lacks a response field, getString throws
				// JSONException and no callback method is called.
				if (resp.getError() != null)
					callback.onFailure(resp.getError());
				else
					callback.onSuccess(resp.getResponse().getString("response"));
				// The log runs after the callback and only if no exception was thrown above.
				Log.i("API_onResponse", "addGroup: "+resp.getResponse().toString());
			}
    	});
    }

}
