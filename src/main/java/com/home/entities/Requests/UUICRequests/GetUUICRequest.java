/*
 * Fetches the UUIC data and passes it to the callback as a JSON string whose shape is set by the
 * mode chosen at construction. commit gives the inherited call a handler with two paths. Transport
 * failures are logged and then reported as "error", and a server error gives a null message. A
 * good reply forwards either the whole body or only its nested "response" object, and the body is
 * then logged on both branches.
 */
package com.home.entities.Requests.UUICRequests;

import android.util.Log;

import com.home.Utils.ServerResponse;
import com.home.Utils.Utils;
import com.home.entities.Requests.Request;
import com.home.services.API;
import com.home.services.URL;
import com.home.services.WebServices;

import java.io.IOException;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.xmlpull.v1.XmlPullParserException;

public class GetUUICRequest extends Request {

    /**
     * This is read only inside onResponse, so its value when the reply arrives decides the output;
     * for example 0 gives the whole body and 1 or -1 give the nested object.
     */
    int requestMode;
    public GetUUICRequest(List<NameValuePair> params, int requestMode , Utils.ResponseCallback<String> callback) {
        super(RequestType.getUUIC, URL.getUUIC(), params,callback,null);
        this.requestMode = requestMode;
    }

    @Override
    public boolean commit() {

        return call(new WebServices.HasOnStringResponseHandler() {
            @Override
            public void onResponseError(Exception error) throws IllegalStateException, IOException{

                // The exception text is logged under the WebServices tag before the callback, and
                // the callback is skipped when it is null.
                Log.i("WebServices", "error: " + error.toString());
                if (callback != null)
                    callback.onFailure("error");
            }

            @Override
            public void onResponse(ServerResponse response)
                    throws IllegalStateException, IOException,
                    XmlPullParserException, JSONException {
                if (API.checkResultGeneralError(response))
                    callback.onFailure(null);
                else {
                    // mode 0 returns the whole body, any other mode only the "response" object
                    if(requestMode!=0) {
                        // getJSONObject throws JSONException when the body has no "response"
                        // object, and that exception leaves onResponse before any callback or log.
                        callback.onSuccess(response.getResponse().getJSONObject("response").toString());

                    }else{
                        callback.onSuccess(response.getResponse().toString());

                    }

                }

                // This runs after the callback on both branches, so rejected replies are logged
                // too.
                Log.i("WebServices","getUUIC: "+response.getResponse().toString());
            }
        });

    }

}
