/*
 * Sends a set-time call with the caller's parameters and reports only the outcome.
 * API.checkResultError chooses between the fixed texts "error" and "success", and a transport
 * failure also gives "error".
 */
package com.home.entities.Requests.TimeRequests;

import com.home.Utils.ServerResponse;
import com.home.Utils.Utils;
import com.home.entities.Requests.Request;
import com.home.services.API;
import com.home.services.URL;
import com.home.services.WebServices;

import java.io.IOException;
import java.util.List;

import org.apache.http.NameValuePair;
import org.xmlpull.v1.XmlPullParserException;

public class SetTimeRequest extends Request {
    public SetTimeRequest(List<NameValuePair> nameValuePair, Utils.ResponseCallback<String> callback) {
        super(RequestType.setTime, URL.setTime(), nameValuePair, callback, null);
    }

    public boolean commit() {

        return super.call(new WebServices.HasOnStringResponseHandler() {
            @Override
            public void onResponseError(Exception e) throws IllegalStateException, IOException {
                if (callback != null) callback.onFailure("error");

            }

            @Override
            public void onResponse(ServerResponse response) throws IllegalStateException, IOException, XmlPullParserException {
                // All reading of the reply is left to API.checkResultError; this handler reads no
                // fields itself, so no reply data reaches the callback.
                if (API.checkResultError(response)) {
                    callback.onFailure("error");
                } else {
                    callback.onSuccess("success");
                }

            }
        });
    }
}
