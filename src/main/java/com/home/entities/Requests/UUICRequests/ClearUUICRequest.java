/*
 * Sends the clear request for the UUIC data and reduces the outcome to fixed text. commit hands an
 * anonymous handler to the inherited call and returns call's result. The handler reports "error"
 * for a transport failure, null for a reply the server flags, and "success" otherwise, all through
 * the callback given to the constructor.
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

public class ClearUUICRequest extends Request {
    public ClearUUICRequest(List<NameValuePair> params, Utils.ResponseCallback<String> callback) {
        // The request kind and target come from RequestType.clearUUIC and URL.clearUUIC(), and
        // params go straight to the base class.
        super(RequestType.clearUUIC, URL.clearUUIC(), params,callback,null);
    }

    @Override
    public boolean commit() {

        return call(new WebServices.HasOnStringResponseHandler() {


            @Override
            public void onResponseError(Exception error) throws IllegalStateException, IOException {
                // A missing callback turns this failure into a no-op.
                if (callback != null)
                    callback.onFailure("error");
            }

            @Override
            public void onResponse(ServerResponse response)
                    throws IllegalStateException, IOException,
                    XmlPullParserException {
                // A reply the server rejects gives a null message, so callers can tell it apart
                // from the "error" of a transport failure.
                if (API.checkResultGeneralError(response)) {
                    callback.onFailure(null);
                } else {
                    callback.onSuccess("success");
                }
            }
        });
    }
}
