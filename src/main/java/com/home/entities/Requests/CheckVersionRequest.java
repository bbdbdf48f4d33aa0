/*
 * Asks the client-app endpoint for a version status and hands the "status" string from the JSON
 * reply to the callback. The constructor asks for JSON output, and commit dispatches through the
 * base call, which routes the reply or the transport error to the handler here.
 */
package com.home.entities.Requests;

import android.util.Log;

import com.home.Utils.ServerResponse;
import com.home.Utils.Utils;
import com.home.services.URL;
import com.home.services.WebServices;

import java.util.List;

import org.apache.http.NameValuePair;

public class CheckVersionRequest extends Request {

    public CheckVersionRequest(List<NameValuePair> params, Utils.ResponseCallback<String> callback){
        super(RequestType.checkVersion, URL.getClientApp(), params, callback,null);
        this.setFormatType("json");
    }

    public boolean commit() {
        return this.call(new WebServices.HasOnStringResponseHandler() {
            @Override
            public void onResponse(ServerResponse response) throws Exception {
                String result = "";
                try {
                    // If the reply has no "status" field, or reading it throws, the exception is
                    // dropped and the callback receives an empty string instead.
                    result = response.getResponse().getString("status");
                } catch (Exception ex){}
                callback.onSuccess(result);

                Log.i("API_onResponse", "checkVersion: "+response.getResponse().toString(4));
            }

            @Override
            public void onResponseError(Exception e) throws Exception {
                Log.i("API_onResponseError", "checkVersion Exception: " + e.toString());
                if (callback != null) callback.onFailure("error");
            }
        });
    }

}
