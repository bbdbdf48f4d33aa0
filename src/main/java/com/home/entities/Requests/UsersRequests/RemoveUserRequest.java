/*
 * Removes a user and reports the outcome as the fixed words "success" or "error". commit passes
 * the inherited call a handler in which a transport failure and a reply flagged by checkIsError
 * both fail the callback with "error". Every other reply succeeds.
 */
package com.home.entities.Requests.UsersRequests;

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

public class RemoveUserRequest extends Request {
    public RemoveUserRequest(List<NameValuePair> params, Utils.ResponseCallback<String> callback) {
        // The user to remove is identified only through params, and this class adds nothing to
        // them.
        super(RequestType.removeUser, URL.removeUser(), params,callback,null);
    }

    @Override
    public boolean commit() {

        return call(new WebServices.HasOnStringResponseHandler() {
            @Override
            public void onResponseError(Exception error) throws IllegalStateException, IOException{
                // The caller is told before the exception is logged, and the exception text
                // appears only in the log.
                callback.onFailure("error");
                Log.i("API_onResponseError", "removeUser Exception: " + error.toString());
            }

            @Override
            public void onResponse(ServerResponse response)
                    throws IllegalStateException, IOException,
                    XmlPullParserException, JSONException {
                // A reply that the server marks as an error reports the same fixed text as a
                // transport failure. The body is logged afterwards.
                if (response.checkIsError()) {
                    callback.onFailure("error");
                } else {
                    callback.onSuccess("success");
                }
                // toString(4) can throw JSONException, which would leave onResponse after the
                // callback has already run.
                Log.i("API_onResponse","removeUser: "+response.getResponse().toString(4));
            }

        });

    }
}
