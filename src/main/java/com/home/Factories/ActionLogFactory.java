/*
 * Builds an ActionLog holding a single ActionData entry, whose state DeviceStateFactory creates
 * for the given device type from the state value "0".
 */
package com.home.Factories;

import com.home.Utils.enums.DeviceType;
import com.home.entities.ActionData;
import com.home.entities.ActionLog;
import com.home.entities.States.State;

public class ActionLogFactory
{
    public static ActionLog Create(DeviceType deviceType, boolean on)
	{
		ActionLog actionLog = new ActionLog();
		State status = DeviceStateFactory.Create(deviceType, "0" , on);
		ActionData actionData = new ActionData(-1, null, "-1", status);
		actionLog.getAction().add(actionData);
		return actionLog;
	}
}
