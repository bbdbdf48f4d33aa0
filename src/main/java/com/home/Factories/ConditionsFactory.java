package com.home.Factories;

import android.util.Log;

import com.home.entities.Policy.policyConditions.ChangeStatePolicyCondition;
import com.home.entities.Policy.policyConditions.PolicyCondition;
import com.home.entities.Policy.policyConditions.TimeCondition;
import com.home.services.DeviceManager;

import org.json.JSONObject;

/**
 * @description: This class is responsible to create {@link PolicyCondition} objects,
 * which is the father of all type of conditions & it's children.
 */

public class ConditionsFactory
{
    /**
     * @description: This func creates {@link PolicyCondition} objects from json,
     * according to its condition type and its fields.
     * @param conditionJson is {@link PolicyCondition} in form of json.
     * @return created {@link PolicyCondition}.
     */

    public static PolicyCondition Create(JSONObject conditionJson)
    {
        // Any exception gives null after logging. That covers a missing key, a type name that
        // valueOf rejects and a deviceId that is not a number.
        PolicyCondition policyCondition = null;
        try
        {
            String type = conditionJson.getString("conditionType");
            PolicyCondition.ConditionType conditionType = PolicyCondition.ConditionType.valueOf(type);
            // A butterFly condition is checked before it is built. It gives null when
            // DeviceManager knows no device with its deviceId.
            if(conditionType == PolicyCondition.ConditionType.butterFly)
            {
                int deviceId = Integer.valueOf(conditionJson.getString("deviceId"));
                if(!DeviceManager.getInstance().isDeviceExist(deviceId))
                    return null;
            }
            switch (conditionType)
            {
                case butterFly: policyCondition = new ChangeStatePolicyCondition(conditionJson); break;
                case time: policyCondition = new TimeCondition(conditionJson); break;
            }
        }
        catch(Exception ex)
        {
            Log.w("conditions_factory", ex);
        }
        return policyCondition;
    }

    /**
     * @description: This func creates {@link PolicyCondition} object by an existing policyCondition.
     * @param policyCondition is {@link PolicyCondition} object.
     * @return created {@link PolicyCondition}.
     */

    public static PolicyCondition Create(PolicyCondition policyCondition)
    {
        // Copies by type. Each cast needs getType() to match the runtime class, or a
        // ClassCastException is thrown.
        PolicyCondition.ConditionType type = policyCondition.getType();
        switch (type)
        {
            case butterFly: return (new ChangeStatePolicyCondition((ChangeStatePolicyCondition) policyCondition));
            case time:      return (new TimeCondition((TimeCondition) policyCondition));
            default:        return null;
        }
    }
}
