/*
 * Creates the logical-device policy action for an action type, and only changeState has a case.
 * The given device is first resolved through DeviceManager. Null comes back when that lookup finds
 * nothing or the type has no case.
 */
package com.home.Factories;

import com.home.entities.LogicalDevicies.LogicalDevice;
import com.home.entities.Policy.LogicalActions.LDChangeStatePA;
import com.home.entities.Policy.LogicalActions.LDPolicyAction;
import com.home.entities.Policy.policyActions.PolicyAction;
import com.home.services.DeviceManager;

/*
 * @description:     This class holds the factory method for creating policy actions.
*/

public class LDPolicyActionFactory
{
    public static LDPolicyAction Create(LogicalDevice dstDevice, PolicyAction.ActionType actionType)
    {
        switch(actionType)
        {
            case changeState:
            {
                // The action targets the device the manager returns, which need not be the same
                // object that was passed in.
                LogicalDevice destDevice = DeviceManager.getInstance().getCorrectLogicalDevice(dstDevice);
                if(destDevice!=null)
                   return new LDChangeStatePA(destDevice);
            }
            break;
        }
        return null;
    }
}
