/*
 * Turns server JSON into lists of policies and device container units. Each list sits in an array
 * nested under a wrapper object, "policies"/"policy" and
 * "DevicesContainerUnits"/"DevicesContainerUnit"; any exception while parsing returns null instead
 * of a partial list.
 */
package com.home.services;

import android.util.Log;

import com.home.Factories.PolicyFactory;
import com.home.entities.DeviceContainerUnit;
import com.home.entities.Policy.policies.Policy;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Parser {
    public static ArrayList<Policy> parsePolicies(JSONObject json){
        ArrayList<Policy> policies = new ArrayList<>();
        try {
            JSONObject arrayAsObject = json.getJSONObject("policies");
            JSONArray jArray = arrayAsObject.getJSONArray("policy");
            for (int i = 0; i < jArray.length(); i++) {
                if (policies!=null){
                    // Entries for which PolicyFactory returns null are skipped rather than failing
                    // the whole list.
                    Policy p = PolicyFactory.Create(jArray.getJSONObject(i));
                    if (p!=null){
                        policies.add(p);
                    }
                }
            }
        }catch (Exception e){
            // A failed policy parse also clears PolicyManager before null is returned.
            PolicyManager.getInstance().clear();
            Log.w("parsePolicies",e);
            return null;
        }
        return policies;

    }

    public static List<DeviceContainerUnit> parseDeviceContainerUnits(JSONObject json){
        List<DeviceContainerUnit> devices = new ArrayList<>();
        try {
            JSONObject arrayAsObject = json.getJSONObject("DevicesContainerUnits");
            JSONArray jArray = arrayAsObject.getJSONArray("DevicesContainerUnit");
            int len = jArray.length();
            for (int i = 0; i < len ; i++) {
                // Each array entry is handed whole to the DeviceContainerUnit constructor; an
                // exception there discards the entire list.
                DeviceContainerUnit d = new DeviceContainerUnit(jArray.getJSONObject(i));
                if (d!=null && devices!=null){
                    devices.add(d);
                }
            }
        }catch (Exception e){
            Log.w("parseContainers",e);
            return null;
        }
        return devices;

    }
}
