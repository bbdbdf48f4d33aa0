/*
 * Sends a control state change and, after a successful reply, schedules the policies tied to that
 * device and state. Failures, whether transport errors or an error flag in the reply, go to
 * SystemManager.handleFailedRequest with this Request. getAsyncEventHandler supplies the
 * change-event handler: each event is parsed into a ControllableDevice for DeviceManager, and
 * success or failure notices go to the request's async callback.
 */
package com.home.entities.Requests.DevicesRequests;

import com.home.Factories.DeviceFactory;
import com.home.Utils.ServerResponse;
import com.home.Utils.Utils;
import com.home.Utils.enums.DeviceType;
import com.home.entities.Requests.Request;
import com.home.entities.devices.ControllableDevice;
import com.home.services.DeviceManager;
import com.home.services.Events.Bridges.ClientBridgeManager;
import com.home.services.PolicyManager;
import com.home.services.SystemManager;
import com.home.services.URL;
import com.home.services.WebServices;

import java.io.IOException;
import java.util.List;
import java.util.Objects;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

public class ChangeStateRequest extends Request {

    private int deviceId;
    private String newState;

    public static String eventName = "changeControlState";

    /**
     * Self-reference for the anonymous handler, where a plain this would mean the handler rather
     * than the request.
     */
    private ChangeStateRequest instance;

    public ChangeStateRequest(int deviceId, String newstate, List<NameValuePair> params, Utils.ResponseCallback<String> callback, Utils.ResponseCallback<String> asyncCallback) {
        super(RequestType.changeControlState, URL.changeControlState(), params, callback, asyncCallback);
        this.deviceId = deviceId;
        // A null state stays null and is passed as such to the policy run.
        if(newstate !=null) this.newState = new String(newstate);
        this.instance = this;
    }

    @Override
    public boolean commit() {
        // DeviceManager's timer is cancelled before every dispatch; the same manager is where a
        // successful reply schedules the policy task below.
        DeviceManager.getInstance().cancelTimer();
        return this.call(new WebServices.HasOnStringResponseHandler() {

            @Override
            public void onResponseError(Exception e) throws IllegalStateException, IOException {
                SystemManager.getInstance().handleFailedRequest(instance);
                callback.onFailure(null);
            }

            @Override
            public void onResponse(ServerResponse response) throws IllegalStateException,
                    IOException, XmlPullParserException {
                if (response.changeStateError()) {
                    SystemManager.getInstance().handleFailedRequest(instance);
                    // On a reply-level error the callback is not called at all, whereas a
                    // transport error also reports null to it.
                    return;
                }
                // The task is handed to DeviceManager with 300 as its delay; once the related
                // policies have run, it clears the loop detector.
                DeviceManager.getInstance().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        PolicyManager.getInstance().executeRelatedPolicies(deviceId, newState);
                        PolicyManager.getInstance().getLoopDetector().clean();
                    }
                }, 300);
                callback.onSuccess("state changed");
            }
        });

    }

    public static ClientBridgeManager.ClientBridgeEventHandler getAsyncEventHandler() {
        return Objects.requireNonNull(ClientBridgeManager.getInstance()).new ClientBridgeEventHandler() {
            @Override
            public void onSuccess(JSONObject event,Request request) {
                if (null != request && null != request.getAsyncCallback()) {
                    request.getAsyncCallback().onSuccess(null);
                }
            }

            @Override
            public void onEvent(JSONObject event) {
                handleChange(event);
            }

            private ControllableDevice parse(JSONObject event) throws JSONException {
                ControllableDevice controllableDevice = null;
                JSONObject controls = new JSONObject();
                try {
                    controls = event.getJSONObject("controls");
                    String deviceType = event.getString("type");
                    // Every failure here, whether a missing field or a type that is no DeviceType
                    // constant, is swallowed and leaves the result null.
                    controllableDevice = DeviceFactory.Create(DeviceType.valueOf(deviceType), controls);
                }catch (Exception e){
                }
                return controllableDevice;
            }

            private void handleChange(JSONObject event) {
                ControllableDevice cd = null;
                try {
                    cd = parse(event);
                    // Because parse catches its own failures, changeStateResponse is still called
                    // when the result is null.
                    DeviceManager.getInstance().changeStateResponse(cd);
                }catch (JSONException e){

                }
            }

            @Override
            public void onFailure(JSONObject event, Request request) {
                // The whole event is forwarded as text as the failure message; the request and its
                // async callback must both be present here.
                request.getAsyncCallback().onFailure(event.toString());
            }
        };
    }
}
