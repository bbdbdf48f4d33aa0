/*
 * Sends a set-timezone call and also provides a bridge event handler that applies time zone
 * changes to TimeDateManager. commit() reports only whether the HTTP reply counts as an error. The
 * new zone arrives through the handler, either as the result for a request, which also feeds that
 * request's async callback, or as an unsolicited event, which only updates TimeDateManager.
 */
package com.home.entities.Requests.TimeRequests;

import android.util.Log;

import com.home.Utils.ServerResponse;
import com.home.Utils.Utils;
import com.home.entities.Requests.Request;
import com.home.services.API;
import com.home.services.Events.Bridges.ClientBridgeManager;
import com.home.services.TimeDateManager;
import com.home.services.URL;
import com.home.services.WebServices;

import java.io.IOException;
import java.util.List;
import java.util.Objects;
import java.util.TimeZone;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

public class SetTimeZoneRequest extends Request {
    public static String eventName = "setTimezone";
    public SetTimeZoneRequest(List<NameValuePair> nameValuePairs, Utils.ResponseCallback<String> callback, Utils.ResponseCallback<String> asyncCallback) {

        // asyncCallback is handed to the base Request, and the bridge handler later reads it back
        // through getAsyncCallback().
        super(RequestType.setTimeZone, URL.setTimezone(), nameValuePairs, callback, asyncCallback);

    }

    public boolean commit() {

        return super.call(new WebServices.HasOnStringResponseHandler() {
            @Override
            public void onResponseError(Exception e) throws IllegalStateException, IOException {
                if (callback != null) callback.onFailure("error");

            }

            @Override
            public void onResponse(ServerResponse response) throws IllegalStateException, IOException, XmlPullParserException {
                // With no callback the reply is not examined at all.
                if (callback != null) {
                    if (API.checkResultError(response)) {
                        callback.onFailure("error");
                    } else {
                        callback.onSuccess("success");
                    }

                }
            }
        });
    }

    public static ClientBridgeManager.ClientBridgeEventHandler getAsyncEventHandler () {
        return Objects.requireNonNull(ClientBridgeManager.getInstance()).new ClientBridgeEventHandler() {

            @Override
            public void onSuccess(JSONObject result, Request request) {
                String timezone = "";
                try {
                    timezone = result.getString("timezone");
                    // The two contains checks catch a not-available answer with either
                    // capitalization of "available", whatever its first letter. Such a value fails
                    // the async callback instead of changing the zone.
                    if(!timezone.contains("ot avail") && !timezone.contains("ot Avail")) {
                        // The last character is cut before lookup, so a value of n characters
                        // passes its first n-1. TimeZone.getTimeZone returns GMT for an ID it does
                        // not recognize rather than throwing.
                        TimeDateManager.getInstance().updateTimezone(TimeZone.getTimeZone(timezone.substring(0, timezone.length() - 1)));
                        if (request.getAsyncCallback() != null)
                            request.getAsyncCallback().onSuccess(timezone);
                    } else {
                        if (request.getAsyncCallback() != null)
                            request.getAsyncCallback().onFailure("error");
                    }
                } catch (Exception e) { {
                    // A missing "timezone" key or an empty value, where substring(0, -1) throws,
                    // ends here and fails the async callback.
                    if (request.getAsyncCallback() != null) request.getAsyncCallback().onFailure("error");
                } }
            }

            @Override
            public void onEvent(JSONObject json) {
                try {
                    // Events use the same not-available filter and trailing-character trim as
                    // onSuccess but report to no callback; any exception is only logged.
                    String timezoneResponse = json.getString("timezone");

                    if(!timezoneResponse.contains("ot avail") && !timezoneResponse.contains("ot Avail")) {
                        TimeDateManager.getInstance().updateTimezone(TimeZone.getTimeZone(timezoneResponse.substring(0, timezoneResponse.length() - 1)));
                    }
                } catch (Exception e) {
                    Log.i("SetTimeZoneRequest", "Couldn't parse new timezone on onEvent");
                }
            }

            @Override
            public void onFailure(JSONObject response, Request request) {
                // The async callback is failed first; the "error" field is read only for the log.
                if (request.getAsyncCallback() != null) request.getAsyncCallback().onFailure("error");
                try {
                    String error = response.getString("error");
                    Log.i("SetTimeZoneRequest", error);
                } catch (JSONException e) {
                    Log.i("SetTimeZoneRequest", "Failed, but no error.");
                }
            }
        };
    }
}
