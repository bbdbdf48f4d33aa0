/*
 * Reads the server time zone from the "response" field and passes it to the callback minus its
 * last character. Problems while reading are swallowed, and the callback still gets onSuccess,
 * with an empty string in that case.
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
import org.xmlpull.v1.XmlPullParserException;

public class GetTimeZoneRequest extends Request {
    public GetTimeZoneRequest(List<NameValuePair> nameValuePairs, Utils.ResponseCallback<String> callback) {
        super(RequestType.getTimezone, URL.getTimezone(), nameValuePairs, callback, null);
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
                String timezone = "";

                try {
                    timezone = response.getResponse().getString("response");
                    // Removes one trailing character, so a 4-character value keeps 3. For an empty
                    // value substring(0, -1) throws, and timezone stays the empty string it was
                    // just given.
                    timezone = timezone.substring(0, timezone.length() - 1);
                } catch (Exception e) {
                }
                callback.onSuccess(timezone);
                Log.i("API_onResponse", "getTimezone: " + timezone);


            }
        });
    }
}
