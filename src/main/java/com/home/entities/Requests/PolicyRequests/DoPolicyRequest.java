/*
 * Builds a doPolicy call that carries the caller's parameters plus a policy id kept for the local
 * run. It also supplies a bridge event handler that forwards asynchronous results to the request's
 * async callback. The two paths are separate: commit() reacts to the HTTP reply, while
 * getAsyncEventHandler() reacts to bridge messages for a given Request.
 */
package com.home.entities.Requests.PolicyRequests;

import android.util.Log;

import com.home.Utils.ServerResponse;
import com.home.Utils.Utils;
import com.home.entities.Requests.Request;
import com.home.services.Events.Bridges.ClientBridgeManager;
import com.home.services.PolicyManager;
import com.home.services.URL;
import com.home.services.WebServices;

import java.io.IOException;
import java.util.List;
import java.util.Objects;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Asks the server to execute a policy, then, unless the server answers with an error, runs the
 * same policy locally through PolicyManager.
 */
public class DoPolicyRequest extends Request {
    public static String eventName = "policy";
    /**
     * Id handed to PolicyManager after a successful reply; it is stored apart from the name-value
     * pairs sent to the server.
     */
    int policyId;
    public DoPolicyRequest(List<NameValuePair> nameValuePair, int policyId, Utils.ResponseCallback<String> callback) {
        super(RequestType.doPolicy, URL.doPolicy(), nameValuePair, callback, null);
        this.policyId = policyId;
    }
    public boolean commit() {
        return super.call(new WebServices.HasOnStringResponseHandler() {
            @Override
            public void onResponseError(Exception e) throws IllegalStateException, IOException {
                // Transport failures and server errors both reach the caller as the same "API
                // error" text.
                callback.onFailure("API error");
                Log.i("API_onResponseError", "doPolicy Exception: " + e.toString());
            }

            @Override
            public void onResponse(ServerResponse response) throws IllegalStateException, IOException, XmlPullParserException, JSONException {
                // A reply that the server marks as an error is a failure, and the policy is not run
                // locally.
                if (response.checkIsError()) {
                    callback.onFailure("API error");
                    return;
                }
                // The local run and the loop detector reset both finish before onSuccess, so the
                // callback fires only after PolicyManager has returned.
                PolicyManager.getInstance().runOnDemandPolicy(policyId);
                PolicyManager.getInstance().getLoopDetector().clean();
                callback.onSuccess("policy executed");
                if (response.getResponse() != null) {
                    Log.i("API_onResponse", "doPolicy: " + response.getResponse().toString(4));
                }

            }
        });
    }

    public static ClientBridgeManager.ClientBridgeEventHandler getAsyncEventHandler () {
        // requireNonNull throws NullPointerException when no ClientBridgeManager instance exists,
        // because the inner handler class needs an enclosing instance.
        return Objects.requireNonNull(ClientBridgeManager.getInstance()).new ClientBridgeEventHandler() {
            @Override
            public void onSuccess(JSONObject result, Request request) {
                // The result JSON is not read; the async callback gets an empty string on both
                // success and failure.
                if (request.getAsyncCallback() != null) request.getAsyncCallback().onSuccess("");
            }

            @Override
            public void onEvent(JSONObject result) {

            }

            @Override
            public void onFailure(JSONObject response, Request request) {
                if (request.getAsyncCallback() != null) request.getAsyncCallback().onFailure("");
            }
        };
    }
}
