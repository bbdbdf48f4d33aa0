/*
 * Changes a user's display name and reports the outcome as text. commit passes the inherited call
 * a handler with three outcomes. A transport failure yields the StringHolder string under
 * "error_6004". A server error code is mapped through com.home.services.Error to its message. Any
 * other reply yields "Success".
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

public class ChangeDisplayNameRequest extends Request {

    public ChangeDisplayNameRequest(List<NameValuePair> params, Utils.ResponseCallback<String> callback) {
        // The new name and the target user, if any, travel only in params; this class adds no
        // fields.
        super(RequestType.changeDisplayName, URL.changeDisplayName(), params, callback, null);
    }

    @Override
    public boolean commit() {
        return call(new WebServices.HasOnStringResponseHandler() {
            @Override
            public void onResponseError(Exception error) throws IllegalStateException, IOException {
                // Every exception maps to the one "error_6004" string, and the exception text goes
                // only to the log.
                callback.onFailure(StringHolder.getInstance().getString("error_6004"));
                Log.i("API_onResponseError", "changeDisplayName Exception: " + error.toString());
            }

            @Override
            public void onResponse(ServerResponse response)
                    throws IllegalStateException, IOException,
                    XmlPullParserException, JSONException {
                if(response.checkIsError()){
                    String err = response.getError();
                    // The error string must be a decimal number: "7" becomes Error(7), while text
                    // such as "abc" makes Integer.parseInt throw before the callback.
                    com.home.services.Error error = new com.home.services.Error(Integer.parseInt(err));
                    callback.onFailure(error.getError());
                }else{
                    callback.onSuccess("Success");
                }
                // This logs the pretty-printed body after either callback branch has run.
                Log.i("API_onResponse","changeDisplayName: "+response.getResponse().toString(4));
            }
        });
    }
}
