/*
 * Sends a calibration command and links its two stages of completion. The five-argument
 * constructor records the request in a static map keyed by device id, and commit sends the call
 * and reports the direct API reply through callback. The static bridge handler reports the
 * acknowledgment through the request's async callback. When a device event arrives, the handler
 * rebuilds the device, pushes it into DeviceManager, removes the pending request for that id and
 * fires its second async callback. Every read and write of the map holds the class lock.
 */
package com.home.entities.Requests.DevicesRequests;

import android.util.Log;

import com.home.Factories.DeviceFactory;
import com.home.Utils.ServerResponse;
import com.home.Utils.Utils;
import com.home.Utils.enums.DeviceType;
import com.home.entities.Requests.Request;
import com.home.entities.devices.ControllableDevice;
import com.home.services.DeviceManager;
import com.home.services.Events.Bridges.ClientBridgeManager;
import com.home.services.URL;
import com.home.services.WebServices;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

public class DoCalibrationRequest extends Request{
    public static String eventName = "doCalibration";
    /**
     * Pending calibrations keyed by device id, shared between constructors and onEvent. A second
     * request for the same id replaces the first, so only the latest one gets its second callback.
     */
    private static Map<Integer, DoCalibrationRequest> doCalibrationRequestForDevice = new HashMap<>();

    /**
     * Fired from onEvent once the device's new state has been applied. It stays null for requests
     * built with the three-argument constructor.
     */
    private Utils.ResponseCallback<String> secondAsyncCallback;

    /**
     * Builds a request with no async callbacks and does not put it in the map, so onEvent can
     * never find it.
     */
    public DoCalibrationRequest(

            List<NameValuePair> params,
            Utils.ResponseCallback<String> callback
    ){
        super(RequestType.doCalibration,
                URL.doCalibration(),
                params,
                callback,
                null);
    }

    public DoCalibrationRequest(
            List<NameValuePair> params,
            Utils.ResponseCallback<String> callback,
            Utils.ResponseCallback<String> asyncCallback,
            Utils.ResponseCallback<String> secondAsyncCallback,
            int deviceId
    ){
        super(RequestType.doCalibration,
                URL.doCalibration(),
                params,
                callback,
                asyncCallback);

        this.secondAsyncCallback = secondAsyncCallback;

        // The map is a plain HashMap that onEvent also touches, so the write takes the same class
        // lock.
        synchronized(DoCalibrationRequest.class){
            doCalibrationRequestForDevice.put(deviceId, this);
        }
    }

    /**
     * Both outcomes go to callback, which must be non-null. Any transport error becomes
     * onFailure("API error"), and any reply becomes onSuccess("device executed") whatever its
     * content.
     */
    public boolean commit(){
        return this.call(new WebServices.HasOnStringResponseHandler(){
            @Override
            public void onResponseError(Exception exception) throws IllegalStateException, IOException {
                callback.onFailure("API error");
                Log.i("API_onResponseError", "doCalibration Exception: "+exception.toString());
            }

            @Override
            public void onResponse(ServerResponse resp) throws IllegalStateException, IOException, XmlPullParserException, JSONException {
                callback.onSuccess("device executed");
                Log.i("API_onResponse", "doCalibration: "+resp.getResponse().toString(4));
            }
        });
    }

    /**
     * Builds a new handler on each call. requireNonNull throws NullPointerException if
     * ClientBridgeManager.getInstance() returns null.
     */
    public static ClientBridgeManager.ClientBridgeEventHandler getAsyncEventHandler(){
        return Objects.requireNonNull(ClientBridgeManager.getInstance()).new ClientBridgeEventHandler(){

            @Override
            public void onSuccess(JSONObject eventData, Request request) {
                // The acknowledgment stage only uses the request's first async callback; the
                // second one waits for onEvent.
                if (request.getAsyncCallback() != null)
                    request.getAsyncCallback().onSuccess("");
            }

            @Override
            public void onEvent(JSONObject eventData) {
                JSONObject controls = new JSONObject();
                // If eventData lacks controls or type, or type does not name a DeviceType
                // constant, the exception is caught and nothing is updated or fired.
                try{
                    controls = eventData.getJSONObject("controls");
                    ControllableDevice device = DeviceFactory.Create(DeviceType.valueOf(eventData.getString("type")), controls);
                    if (device != null) {
                        // The device state is updated before the pending callback fires, so the
                        // second callback sees the new state.
                        DeviceManager.getInstance().updateDevice(device);
                        DoCalibrationRequest doCalibrationRequest;

                        synchronized(DoCalibrationRequest.class){
                            // remove, not get, makes each registered request fire at most once;
                            // later events for the same id find nothing.
                            doCalibrationRequest = doCalibrationRequestForDevice.remove(device.getID());
                        }

                        if (doCalibrationRequest != null && doCalibrationRequest.secondAsyncCallback != null) {
                            doCalibrationRequest.secondAsyncCallback.onSuccess("");
                        }
                    }
                } catch (Exception ignored) { }
            }

            @Override
            public void onFailure(JSONObject eventData, Request request) {
                if (request.getAsyncCallback() != null)
                    request.getAsyncCallback().onFailure("");
            }

        };
    }
}
