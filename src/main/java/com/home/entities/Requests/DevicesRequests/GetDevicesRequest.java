/*
 * Fetches the device container list and installs it in DeviceManager. A transport error, a device
 * error flag in the reply, or a parse that returns null each go to
 * SystemManager.handleFailedRequest with this request. Only a successful parse replaces and
 * refreshes the containers, then clears the service error flag and reports success.
 */
package com.home.entities.Requests.DevicesRequests;

import com.home.Utils.ServerResponse;
import com.home.Utils.Utils;
import com.home.entities.DeviceContainerUnit;
import com.home.entities.Requests.Request;
import com.home.services.DeviceManager;
import com.home.services.Parser;
import com.home.services.SystemManager;
import com.home.services.URL;
import com.home.services.WebServices;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class GetDevicesRequest extends Request {
	/**
	 * Lets the anonymous handler pass the outer request; inside the handler, this would mean the
	 * handler itself.
	 */
	private GetDevicesRequest instance = this;

	/**
	 * Takes no parameters and sends an empty list.
	 */
	public GetDevicesRequest(Utils.ResponseCallback<String> callback) {
        super(
                RequestType.getDevices,
                URL.getDevicies(),
                new ArrayList<>(),
                callback,
                null);

    }


    public boolean commit() {
        return this.call(new WebServices.HasOnStringResponseHandler(){

            @Override
            public void onResponseError(Exception exception) throws IllegalStateException, IOException {
                SystemManager.getInstance().handleFailedRequest(instance);
                callback.onException(exception,"");
            }

            @Override
            public void onResponse(ServerResponse resp) throws IllegalStateException, IOException, XmlPullParserException {
                // A devices error flag in the reply is handled like a transport failure, but the
                // callback is not told.
                if (resp.getDeviciesError()) {
                    SystemManager.getInstance().handleFailedRequest(instance);

                    return;
                }
                // A null result means the body could not be parsed into containers.
                List<DeviceContainerUnit> devices = Parser.parseDeviceContainerUnits(resp.getResponse());
                if (devices == null) {
                    SystemManager.getInstance().handleFailedRequest(instance);
                    return;
                }
                // The new list is stored before refresh is called.
                DeviceManager.getInstance().setDevicesContainers(devices);
                DeviceManager.getInstance().refreshDevicesContainers();
                // Without a callback, the devices are still stored, but the service error flag is
                // left as it was.
                if (callback != null) {
                    SystemManager.setServiceError(false);
                    callback.onSuccess("success");
                }
            }
        });
    }
}
