/*
 * Adds a user and reports the result as text. commit gives the inherited call a handler with three
 * outcomes. A transport failure becomes the StringHolder string stored under "error_0". A server
 * error code becomes the message of the matching com.home.services.Error. Any other reply gives
 * "Success".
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

public class AddUserRequest extends Request {
    public AddUserRequest(List<NameValuePair> params, Utils.ResponseCallback<String> callback) {
        super(RequestType.addUser, URL.addUser(), params,callback,null);
    }

    @Override
    public boolean commit() {

        return call(new WebServices.HasOnStringResponseHandler() {
            @Override
            public void onResponseError(Exception error) throws IllegalStateException, IOException{
                // The user sees the same string for every exception, and the exception's details
                // reach only the log.
                callback.onFailure(StringHolder.getInstance().getString("error_0"));
                Log.i("API_onResponseError", "addUser Exception: " + error.toString());
            }

            @Override
            public void onResponse(ServerResponse response)
                    throws IllegalStateException, IOException,
                    XmlPullParserException, JSONException {

                if(response.checkIsError()){
                    String err = response.getError();
                    // The server's code arrives as a string and is parsed as a decimal int, so
                    // "12" builds Error(12). A non-numeric code makes Integer.parseInt throw
                    // NumberFormatException before any callback runs.
                    com.home.services.Error error = new com.home.services.Error(Integer.parseInt(err));
                    callback.onFailure(error.getError());
                }else{
                    callback.onSuccess("Success");
                }
                // toString(4) pretty-prints the body with four-space indentation, and this runs
                // after the callback on both branches.
                Log.i("API_onResponse","addUser: "+response.getResponse().toString(4));
            }
        });

    }
}
