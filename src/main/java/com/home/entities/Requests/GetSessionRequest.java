/*
 * Fetches session client info and hands the JSON reply body to the callback as a compact string,
 * logging the same text. Transport errors report "error" only when a callback is present, while
 * the success path calls the callback unconditionally.
 */
package com.home.entities.Requests;

import android.util.Log;

import com.home.Utils.ServerResponse;
import com.home.Utils.Utils;
import com.home.services.URL;
import com.home.services.WebServices;

import java.io.IOException;
import java.util.List;

import org.apache.http.NameValuePair;
import org.xmlpull.v1.XmlPullParserException;

public class GetSessionRequest extends Request  {

    public GetSessionRequest(List<NameValuePair> params, Utils.ResponseCallback<String> callback){
        // No format type is set here, so getParams falls back to "json".
        super(RequestType.getSessionClientInfo, URL.getSessionClientInfo(), params, callback,null);
    }

    public boolean commit() {
        return this.call(new WebServices.HasOnStringResponseHandler() {
            @Override
            public void onResponseError(Exception e) throws IllegalStateException, IOException {
                Log.i("WebServices", "error: " + e.toString());
                if (callback != null) callback.onFailure("error");
            }

            @Override
            public void onResponse(ServerResponse response) throws IllegalStateException,
                    IOException, XmlPullParserException {
                callback.onSuccess(response.getResponse().toString());
                Log.i("WebServices", "getSessionClientInfo: "+response.getResponse().toString());
            }
        });
    }
}
