/*
 * Fetches the policy list, parses it into Policy objects and installs them in PolicyManager.
 * Failures at the transport level, or those flagged by getPoliciesError, are handed to
 * SystemManager.handleFailedRequest together with this request. On success the service error flag
 * is cleared and the callback gets "success".
 */
package com.home.entities.Requests.PolicyRequests;

import android.util.Log;

import com.home.Utils.ServerResponse;
import com.home.Utils.Utils;
import com.home.entities.Policy.policies.Policy;
import com.home.entities.Requests.Request;
import com.home.services.DeviceManager;
import com.home.services.Parser;
import com.home.services.PolicyManager;
import com.home.services.SystemManager;
import com.home.services.URL;
import com.home.services.WebServices;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.xmlpull.v1.XmlPullParserException;

public class GetPoliciesRequest extends Request {

    /**
     * Inside the anonymous handler, this would mean the handler, so this field carries the request
     * itself to handleFailedRequest.
     */
    private GetPoliciesRequest instance = this;
    public GetPoliciesRequest(List<NameValuePair> nameValuePair, Utils.ResponseCallback<String> callback){
        super(RequestType.getPolicies, URL.getPolicies(), nameValuePair, callback, null);
    }
    public boolean commit() {

        return  super.call(new WebServices.HasOnStringResponseHandler() {
            @Override
            public void onResponseError(Exception e) throws IllegalStateException, IOException {
                Log.w("policies", e);
                SystemManager.getInstance().handleFailedRequest(instance);
                callback.onFailure(null);
            }

            @Override
            public void onResponse(ServerResponse response) throws IllegalStateException, IOException, XmlPullParserException {
                // This path returns without calling the callback; only SystemManager learns of the
                // failure.
                if (response.getPoliciesError()) {
                    SystemManager.getInstance().handleFailedRequest(instance);
                    return;
                }
                try {
                    // Blocks the thread running onResponse until DeviceManager finishes its first
                    // device load, so parsing starts only after that.
                    DeviceManager.getInstance().waitUntilFirstTimeDevicesInit();
                } catch (InterruptedException e) {
                    callback.onFailure("Error waiting for menu_fragment_main_activity");
                }
                ArrayList<Policy> policies = Parser.parsePolicies(response.getResponse());
                PolicyManager.getInstance().setPolicies(policies);
                if (policies == null) {
                    callback.onFailure("Error login");
                } else {
                    SystemManager.setServiceError (false);
                    callback.onSuccess("success");
                }
            }
        });
    }
}
