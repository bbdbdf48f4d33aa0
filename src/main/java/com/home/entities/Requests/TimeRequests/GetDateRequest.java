/*
 * Reads the server date from the "response" field of the reply and passes it to the callback with
 * its last character removed. onResponse calls onSuccess whatever the reply holds, and any parsing
 * problem leaves the text "not available".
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

public class GetDateRequest extends Request {
    public GetDateRequest(List<NameValuePair> nameValuePair, Utils.ResponseCallback<String> callback) {
        super(RequestType.getDate, URL.getDate(), nameValuePair, callback, null);
    }
    public boolean commit(){
        return super.call(new WebServices.HasOnStringResponseHandler() {
            @Override
            public void onResponseError(Exception e) throws IllegalStateException, IOException {
                Log.i("WebServices", "error: " + e.toString());
                if (callback != null) callback.onFailure("error");

            }

            @Override
            public void onResponse(ServerResponse response) throws IllegalStateException, IOException, XmlPullParserException {
                String date = "not available";

                try {
                    String rawDate = response.getResponse().getString("response");
                    // Drops one trailing character, so a 10-character value yields its first 9. An
                    // empty value makes substring(0, -1) throw, and the empty catch keeps "not
                    // available".
                    date = rawDate.substring(0, rawDate.length() - 1);
                } catch (Exception e) {
                }

                // A missing field still arrives through onSuccess, carrying the fallback text
                // rather than a failure.
                callback.onSuccess(date);
                Log.i("WebServices", "getDate: " +response.getResponse().toString());
            }
        });

    }
}
