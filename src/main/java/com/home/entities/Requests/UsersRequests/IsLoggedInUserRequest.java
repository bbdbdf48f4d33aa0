/*
 * Asks the server whether a user is logged in and passes the reply to the callback as JSON text.
 * commit hands the inherited call a handler with three outcomes. A transport failure gives the
 * StringHolder string "error_0". A reply flagged by checkIsError is mapped through its numeric
 * code to an Error message. Any other reply is forwarded whole.
 */
package com.home.entities.Requests.UsersRequests;

import android.util.Log;

import com.home.Utils.ServerResponse;
import com.home.Utils.Utils;
import com.home.entities.Requests.Request;
import com.home.entities.UI.Utils.StringHolder;
import com.home.services.URL;
import com.home.services.WebServices;

import java.io.IOException;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.xmlpull.v1.XmlPullParserException;

public class IsLoggedInUserRequest extends Request {

    public IsLoggedInUserRequest(List<NameValuePair> params, Utils.ResponseCallback<String> callback) {
        // The query details come only from params, and the kind and URL are fixed to
        // isLoggedInUser.
        super(RequestType.isLoggedInUser, URL.isLoggedInUser(), params, callback, null);
    }

    @Override
    public boolean commit() {
        return call(new WebServices.HasOnStringResponseHandler() {
            @Override
            public void onResponseError(Exception error) throws IllegalStateException, IOException {
                // The exception text is logged first and the caller then gets the fixed "error_0"
                // string.
                Log.i("API_onResponseError", "isLoggedInUser Exception: " + error.toString());
                callback.onFailure(StringHolder.getInstance().getString("error_0"));
            }

            @Override
            public void onResponse(ServerResponse response)
                    throws IllegalStateException, IOException,
                    XmlPullParserException, JSONException {
                if(response.checkIsError()){
                    String err = response.getError();
                    // The code is parsed as a decimal int, so "2" gives Error(2), and non-numeric
                    // text throws before the callback.
                    com.home.services.Error error = new com.home.services.Error(Integer.parseInt(err));
                    callback.onFailure(error.getError());
                }else{
                    // The full body is forwarded as compact JSON, and the caller reads the login
                    // state from it.
                    callback.onSuccess(response.getResponse().toString());
                }
                // The indented copy of the body is logged after either branch.
                Log.i("API_onResponse","isLoggedInUser: "+response.getResponse().toString(4));
            }
        });
    }
}
