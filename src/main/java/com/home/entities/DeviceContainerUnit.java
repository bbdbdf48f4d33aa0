package com.home.entities;

import android.util.Log;

import com.home.Factories.DeviceFactory;
import com.home.Utils.enums.DeviceType;
import com.home.entities.devices.ControllableDevice;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Object container with a list of devices
 */
public class DeviceContainerUnit {

    private List<ControllableDevice> devicies = null;   //list of parsed devices

    /**
     * Constructor with json object in it
     *
     * @param object json object with device arrays keyed by device type
     */
    public DeviceContainerUnit(JSONObject object) {
        // A single try covers the whole parse, so the first exception stops it and the devices
        // parsed so far are kept.
        devicies = new ArrayList<>();
        try {
           // Each key must exactly match a DeviceType constant name, otherwise valueOf throws
           // IllegalArgumentException.
           Iterator<String> keys = object.keys();
            while (keys.hasNext()) {    //foreach key
                String key = keys.next();
                JSONArray deviceArray = object.getJSONArray(key);   //receiving devices

                for (int index = 0; index < deviceArray.length(); index++) {    //foreach device
                    //getting device of a specific type
                    ControllableDevice d = DeviceFactory.Create(DeviceType.valueOf(key), deviceArray.getJSONObject(index));
                    // Null results from the factory are skipped rather than stored.
                    if (d != null) {    //if success - adding to list
                        devicies.add(d);
                    }

                }
            }
        } catch (Exception ex) {    //printing error
            Log.w("DeviceContError", ex);
        }
    }

    /**
     * this function is getting all the devices of this container
     *
     * @return List of devices
     */
    public List<ControllableDevice> getDevicies() {
        // Returns the internal list itself, not a copy.
        return devicies;
    }

}
