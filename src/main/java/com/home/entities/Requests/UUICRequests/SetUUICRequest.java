/*
 * Sends the set request for the UUIC data and reduces the outcome to fixed text. commit passes an
 * anonymous handler to the inherited call and returns call's result. The handler reports "error"
 * for a transport failure, null for a reply the server flags, and "success" otherwise.
 */
package com.home.entities.Requests.UUICRequests;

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

public class SetUUICRequest extends Request {
    public SetUUICRequest(List<NameValuePair> params, Utils.ResponseCallback<String> callback) {
        // The request kind and target come from RequestType.setUUIC and URL.setUUIC(), so the
        // values to store travel only in params.
        super(RequestType.setUUIC, URL.setUUIC(), params,callback,null);
    }

    @Override
    public boolean commit() {

        return call(new WebServices.HasOnStringResponseHandler() {

            @Override
            public void onResponseError(Exception error) throws IllegalStateException, IOException{
                // This failure is dropped without notice when no callback was supplied.
                if (callback != null)
                    callback.onFailure("error");
            }

            @Override
            public void onResponse(ServerResponse response)
                    throws IllegalStateException, IOException,
                    XmlPullParserException {


                // API.checkResultGeneralError decides the outcome, and a rejected reply carries a
                // null message rather than "error".
                if (API.checkResultGeneralError(response)) {
                    callback.onFailure(null);
                } else {
                    callback.onSuccess("success");
                }
            }
        });
    }
}
