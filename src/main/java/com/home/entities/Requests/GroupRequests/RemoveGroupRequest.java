/*
 * Deletes a group using the caller's parameters. It reports onSuccess("success") only when the
 * reply carries no error. A transport error becomes onFailure("API error").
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

public class RemoveGroupRequest extends Request {
	
	public RemoveGroupRequest(
			List<NameValuePair> params,
			Utils.ResponseCallback<String> callback
	){
		super(RequestType.removeGroup,
				URL.removeGroup(), 
				params, 
				callback, 
				null);
	}
	
	public boolean commit(){
    	return this.call(new WebServices.HasOnStringResponseHandler(){
			@Override
			public void onResponseError(Exception exception) throws IllegalStateException, IOException {
				// The exception text is only logged; the callback gets the fixed message.
				callback.onFailure("API error");
				Log.i("API_onResponseError", "removeGroup Exception: "+exception.toString());
			}

			@Override
			public void onResponse(ServerResponse resp) throws IllegalStateException, IOException, XmlPullParserException, JSONException {
				// A non-null error value in a delivered reply is passed straight to onFailure.
				// Success is a fixed word, so the reply body is not handed to the caller.
				if (resp.getError() != null)
					callback.onFailure(resp.getError());
				else
					callback.onSuccess("success");
				Log.i("API_onResponse", "removeGroup: "+resp.getResponse().toString());
			}
    	});
    }

}
