/*
 * Changes a control's configuration in two stages: commit sends the request and reports only
 * whether the call itself went through, while device data arrives later as an event.
 * getAsyncEventHandler builds the handler for that event; it turns the event into
 * ControllableDevice objects, passes the first one to DeviceManager, then notifies the request's
 * async callback. The base class registers each request with ClientBridgeManager under its ID, and
 * this handler receives a Request alongside each event.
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
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

public class ChangeControlConfigRequest extends Request {

    public static String eventName = "changeControlConfig";

    public ChangeControlConfigRequest(List<NameValuePair> params, Utils.ResponseCallback<String> callback, Utils.ResponseCallback<String> asyncCallback) {
        super(RequestType.changeControlConfig, URL.changeControlConfig(), params, callback, asyncCallback);
    }

    @Override
    public boolean commit() {

        return this.call(new WebServices.HasOnStringResponseHandler() {
            @Override
            public void onResponseError(Exception e) throws IllegalStateException, IOException {
                Log.w("config","fail");
                // Neither branch reads the reply; the callback learns only "fail" or "ok",
                // depending on whether the exchange completed.
                callback.onFailure("fail");
            }

            @Override
            public void onResponse(ServerResponse response) throws IllegalStateException,
                    IOException, XmlPullParserException, JSONException {
                Log.w("config","success");
                callback.onSuccess("ok");
            }
        });
    }

    public static ClientBridgeManager.ClientBridgeEventHandler getAsyncEventHandler() {
        // requireNonNull throws NullPointerException if ClientBridgeManager has no instance yet;
        // the handler is an inner class and needs an enclosing manager.
        return Objects.requireNonNull(ClientBridgeManager.getInstance()).new ClientBridgeEventHandler(){
            @Override
            public void onEvent(JSONObject event) {

            }

            @Override
            public void onSuccess(JSONObject event,Request request) {
                try {
                    List<ControllableDevice> list = this.parse(event);
                    // Only the first parsed device is passed on, and an empty list becomes null;
                    // e.g. an event whose type names a DeviceType and which holds three controls
                    // yields three devices, and DeviceManager gets the first. If parsing throws,
                    // DeviceManager is skipped.
                    DeviceManager.getInstance().changeControlConfigResponse(list.size() == 0 ? null : list.get(0));
                }catch (JSONException | IllegalArgumentException e){

                }
                // The async callback fires even when parsing failed, always with an empty string
                // as its data.
                if(request.getAsyncCallback()!=null)
                    request.getAsyncCallback().onSuccess("");
            }

            // A missing "controls" array or "type" gives an empty list. An unknown type makes
            // DeviceType.valueOf throw IllegalArgumentException, which the catch above also
            // handles.
            private List<ControllableDevice> parse(JSONObject event) throws JSONException {
                List<ControllableDevice> controllableDevices = new ArrayList<>();
                JSONArray array;
                String deviceType;
                try {
                    array = event.getJSONArray("controls");
                    deviceType = event.getString("type");
                }catch(Exception e){
                    return controllableDevices;
                }
                for (int i = 0; i < array.length(); i++) {
                    controllableDevices.add(DeviceFactory.Create(DeviceType.valueOf(deviceType),array.getJSONObject(i)));
                }
                return controllableDevices;
            }

            @Override
            public void onFailure(JSONObject event,Request request) {

            }
        };
    }
}
