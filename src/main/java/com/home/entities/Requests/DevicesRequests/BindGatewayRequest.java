/*
 * Sends a bind-gateway call asking for JSON and reports the raw reply body as a string on success.
 * Errors reach the callback with a null message, so callers must not expect a failure text; the
 * exception itself is only logged.
 */
package com.home.entities.Requests.DevicesRequests;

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

public class BindGatewayRequest extends Request {
	public BindGatewayRequest(List<NameValuePair> params, Utils.ResponseCallback<String> callback) {
        super(RequestType.bindGateway, URL.bindGateway(), params, callback,null);
        this.setFormatType("json");
	}

	@Override
	public boolean commit() {		
		return this.call(new WebServices.HasOnStringResponseHandler() {
			@Override
			public void onResponseError(Exception e) throws IllegalStateException, IOException {
                callback.onFailure(null);
                Log.i("API_onResponseError", "bindGateway Exception: " + e.toString());
            }

			@Override
			public void onResponse(ServerResponse response) throws IllegalStateException, 
					IOException, XmlPullParserException, JSONException {
				// The body is not inspected for a server-side error, so any reply that reaches
				// this handler counts as success.
				callback.onSuccess(response.getResponse().toString());
                Log.i("API_onResponse", "bindGateway: " + response.getResponse().toString(4));
            }
		});
	}
}
