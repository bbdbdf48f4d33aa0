/*
 * Reads the server time from the "response" field, trims its last four characters and passes the
 * result to the callback. Any parsing problem falls back to "not available", which is still
 * delivered through onSuccess.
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

public class GetTimeRequest extends Request {
    public GetTimeRequest( List<NameValuePair> nameValuePair, Utils.ResponseCallback<String> callback) {
        super(RequestType.getTime, URL.getTime(), nameValuePair, callback, null);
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
                String time = "not available";
                try {
                    String rawTime = response.getResponse().getString("response");
                    // For an 8-character value only the first 4 characters remain. A value under 4
                    // characters gives a negative end index, so substring throws and the empty
                    // catch keeps the fallback.
                    time = rawTime.substring(0, rawTime.length() - 4);
                } catch(Exception e) {}
                // Transport-level failures go to onFailure; everything reaching onResponse ends in
                // onSuccess.
                callback.onSuccess(time);
                Log.i("WebServices", "getTime: " +response.getResponse().toString());
            }
        });

    }
}
