/*
 * Stores session client info on the server and reduces the reply to "success" or "error" for the
 * callback. The decision rests on checkResultError, which treats one specific error id in the
 * reply as a failure.
 */
package com.home.entities.Requests;

import com.home.Utils.ServerResponse;
import com.home.Utils.Utils;
import com.home.services.URL;
import com.home.services.WebServices;

import java.io.IOException;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

public class SetSessionRequest extends Request {

    public SetSessionRequest(List<NameValuePair> params, Utils.ResponseCallback<String> callback) {
        super(RequestType.setSession, URL.setSessionClientInfo(), params, callback,null);
    }

    @Override
    public boolean commit() {

        return call(new WebServices.HasOnStringResponseHandler() {
            @Override
            public void onResponseError(Exception e) throws IllegalStateException, IOException {
                if (callback != null) callback.onFailure("error");
            }

            @Override
            public void onResponse(ServerResponse response) throws IllegalStateException,
                    IOException, XmlPullParserException {
                if (checkResultError(response)) {
                    callback.onFailure("error");
                } else {
                    callback.onSuccess("success");
                }
            }
        });

    }

    /**
     * Returns true only when the reply has an "error" object whose "id" equals "6002". A missing
     * error object or id throws JSONException, which is printed and leaves the result false; any
     * other id, such as "6001", also gives false.
     */
    private static boolean checkResultError(ServerResponse result) {
        boolean resultError = false;
        JSONObject response = result.getResponse();
        try {
            String errorId = response.getJSONObject("error").getString("id");
            if (errorId.equals("6002")) {
                resultError = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resultError;
    }
}
