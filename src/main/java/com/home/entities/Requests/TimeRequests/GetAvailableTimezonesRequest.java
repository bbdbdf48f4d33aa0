/*
 * Asks the server for its list of time zones and hands the raw "timezones" value to the callback
 * as one string, without splitting it. Transport errors and a missing key both give the callback
 * the text "error".
 */
package com.home.entities.Requests.TimeRequests;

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

public class GetAvailableTimezonesRequest extends Request {
    public GetAvailableTimezonesRequest(List<NameValuePair> nameValuePairs, Utils.ResponseCallback<String> callback) {
        super(RequestType.getAvailableTimezones, URL.getAvailableTimezones(), nameValuePairs, callback, null);
    }
    public boolean commit() {

        return super.call(new WebServices.HasOnStringResponseHandler() {
            @Override
            public void onResponseError(Exception e) throws IllegalStateException, IOException {
                Log.i("WebServices", "error: " + e.toString());
                if (callback != null) callback.onFailure("error");
            }

            @Override
            public void onResponse(ServerResponse response) throws IllegalStateException, IOException, XmlPullParserException {
                // Declared outside the try so the log line after it can read the value on both the
                // success and the failure path.
                String timezoneList = "";
                // If "timezones" is missing, the JSONException is printed and the
                // callback's onFailure runs.
                try {
                    timezoneList = response.getResponse().getString("timezones");
                    callback.onSuccess(timezoneList);
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onFailure("error");
                }

                // On failure timezoneList keeps its empty initial value, so the log shows nothing.
                // On success it shows the same string that was sent to the callback.
                Log.i("WebServices", "getAvailableTimezones: " + timezoneList);

            }
        });


    }
}
