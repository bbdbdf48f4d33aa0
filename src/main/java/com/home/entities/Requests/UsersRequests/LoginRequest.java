/*
 * Logs in, then loads the device list and optionally rebuilds the system state before reporting
 * success. commit passes the inherited call a handler. A transport error or a rejected login sets
 * SystemManager's service-error flag and fails the callback. An accepted login chains into
 * API.getDevices, and that fetch's outcome decides between a failure, SystemManager.initSystem,
 * and an immediate empty success. The caller's callback is completed by the last stage of that
 * chain, not by the login reply itself.
 */
package com.home.entities.Requests.UsersRequests;

import android.util.Log;

import com.home.Utils.ServerResponse;
import com.home.Utils.Utils;
import com.home.entities.Requests.Request;
import com.home.entities.UI.Utils.StringHolder;
import com.home.services.API;
import com.home.services.SystemManager;
import com.home.services.URL;
import com.home.services.WebServices;

import java.io.IOException;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.xmlpull.v1.XmlPullParserException;

public class LoginRequest extends Request {

    /**
     * This defaults to true, so a plain login goes through initSystem. It is read only when the
     * device list arrives, so a change made after commit but before that point still takes effect.
     */
    private boolean updateCache = true;

    public LoginRequest(List<NameValuePair> params, Utils.ResponseCallback<String> callback) {
        super(RequestType.login, URL.login(), params, callback, null);
    }


    /**
     * Pass false before the device fetch completes to skip the system rebuild and receive "" on
     * success.
     */
    public void updateCache(boolean updateCache){
        this.updateCache = updateCache;
    }

    @Override
    public boolean commit() {
        return call(new WebServices.HasOnStringResponseHandler() {

            @Override
            public void onResponseError(Exception error) throws IllegalStateException, IOException {
                callback.onFailure(StringHolder.getInstance().getString("error_0"));
                // Besides the "error_0" failure, the static service-error flag is set, and the
                // exception text reaches only the log.
                SystemManager.setServiceError(true);
                Log.i("API_onResponseError", "login Exception: " + error.toString());
            }

            @Override
            public void onResponse(ServerResponse response)
                    throws IllegalStateException, IOException,
                    XmlPullParserException, JSONException{
                // The reply is logged before it is checked, so rejected logins are logged as well.
                Log.i("API_onResponse", "login: " + response.getResponse().toString(4));
                // Login rejection is tested with IsLoginError, and the server's error string is
                // forwarded as is, with no Error lookup.
                if(response.IsLoginError()){
                    callback.onFailure(response.getError());
                    SystemManager.setServiceError(true);
                }else{
                    // Only the success or failure of the device fetch matters here, because the
                    // inner parameter shadows the login reply and its string is never used.
                    API.getDevices(new Utils.ResponseCallback<String>() {
                        @Override
                        public void onSuccess(String response) {
                            // With updateCache true, the caller's callback is handed to initSystem
                            // to complete; otherwise success is reported at once with an empty
                            // string.
                            if (updateCache)
                                SystemManager.getInstance().initSystem(callback);
                            else
                                callback.onSuccess("");
                        }

                        @Override
                        public void onFailure(String errorMsg) {
                            // A failed device fetch fails the whole login with the fetch's message
                            // and sets the service-error flag, even though the credentials were
                            // accepted.
                            callback.onFailure(errorMsg);
                            SystemManager.setServiceError(true);
                        }
                    });
                }
            }
        });
    }
}
