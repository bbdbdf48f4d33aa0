/*
 * Logs out and clears local state. commit passes the inherited call a handler. A transport error
 * fails the callback with a null message. Any parsed reply first clears SystemManager's managers,
 * then returns the reply body as a string.
 */
package com.home.entities.Requests.UsersRequests;

import android.util.Log;

import com.home.Utils.ServerResponse;
import com.home.Utils.Utils;
import com.home.entities.Requests.Request;
import com.home.services.SystemManager;
import com.home.services.URL;
import com.home.services.WebServices;

import java.io.IOException;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.xmlpull.v1.XmlPullParserException;

public class LogoutRequest extends Request {

    public LogoutRequest(List<NameValuePair> params, Utils.ResponseCallback<String> callback) {
        super(RequestType.logout, URL.logout(), params, callback, null);
    }

    @Override
    public boolean commit() {
        return call(new WebServices.HasOnStringResponseHandler() {

            @Override
            public void onResponseError(Exception error) throws IllegalStateException, IOException {
                // A null message is passed, so callers get no text for this failure, and the
                // exception is only logged.
                callback.onFailure(null);
                Log.i("API_onResponseError", "logout Exception: " + error.toString());
            }

            @Override
            public void onResponse(ServerResponse response)
                    throws IllegalStateException, IOException,
                    XmlPullParserException, JSONException {
                // The reply is not checked for a server error, so any reply clears the managers.
                // Clearing runs before the callback, so the caller already sees the emptied state.
                SystemManager.getInstance().clearManagers();
                callback.onSuccess(response.getResponse().toString());
                // This is pretty-printed with four-space indentation after the callback.
                Log.i("API_onResponse","logout: "+response.getResponse().toString(4));
            }
        });
    }
}
