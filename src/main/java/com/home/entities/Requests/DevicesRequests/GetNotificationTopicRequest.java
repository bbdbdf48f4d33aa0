/*
 * Fetches the notification topic and hands only the reply's topic field to the callback. Transport
 * errors and replies without a readable topic both yield onFailure("fail").
 */
package com.home.entities.Requests.DevicesRequests;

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

public class GetNotificationTopicRequest extends Request {
    public GetNotificationTopicRequest(
            List<NameValuePair> params,
            Utils.ResponseCallback<String> callback) {
        super(RequestType.getNotificationTopic,
                URL.getNotificationTopic(),
                params,
                callback,
                null);
    }

    public boolean commit() {
        return this.call(new WebServices.HasOnStringResponseHandler() {
            @Override
            public void onResponseError(Exception exception) throws IllegalStateException, IOException {
                // Both outcomes are logged at warning level under the same tag.
                Log.w("topic", "fail");
                callback.onFailure("fail");

            }

            @Override
            public void onResponse(ServerResponse resp) throws IllegalStateException, IOException, XmlPullParserException {
                Log.w("topic", "success");
                // getString throws if topic is missing or cannot be read as a string. The catch
                // also wraps onSuccess itself, so an exception thrown by the callback leads to a
                // later onFailure("fail").
                try {
                	callback.onSuccess(resp.getResponse().getString("topic"));

				} catch (Exception e) {
					callback.onFailure("fail");
				}
            }
        });
    }
}
