/*
 * Turns a device type and a raw state string into the State subclass that parses that string. It
 * is used to build states for action logs and similar callers. Types without a case give null.
 */
package com.home.Factories;

import com.home.Utils.enums.DeviceType;
import com.home.entities.States.BoilerState;
import com.home.entities.States.ContactSensorState;
import com.home.entities.States.ControlState;
import com.home.entities.States.DoubleOnOffSwitchState;
import com.home.entities.States.OnOffSwitchState;
import com.home.entities.States.PlugState;
import com.home.entities.States.SensorState;
import com.home.entities.States.ShutterState;
import com.home.entities.States.State;
import com.home.entities.States.StringState;
import com.home.entities.States.ThermostatState;

/*
 * @name:       DeviceStateFactory
 * @details:    Factory for creating physical device state.
 */

public class DeviceStateFactory
{
    /**
     * on is a varargs array, and only its second element is read, only for OnOffSwitch and
     * Shutter. With fewer than two flags those states get false. For example Create(Shutter, s,
     * true) passes false, while Create(Shutter, s, false, true) passes true.
     */
    public static State Create(DeviceType deviceType, String stateVal, boolean ...on)
    {
        State state = null;
        switch(deviceType)
        {
            case OnOffSwitch:         state = new OnOffSwitchState(stateVal, on.length>1?on[1]:false);          break;
            case DoubleOnOffSwitch:   state = new DoubleOnOffSwitchState(stateVal);                             break;
            // VirtualDevice shares the double-switch state class, so its state string is parsed
            // the same way.
            case VirtualDevice:       state = new DoubleOnOffSwitchState(stateVal);                             break;
            case Boiler:              state = new BoilerState(stateVal);                                        break;
            case Shutter:             state = new ShutterState(stateVal, on.length>1?on[1]:false);              break;
            case Plug:                state = new PlugState(stateVal);                                          break;
            case Control:             state = new ControlState(stateVal);                                       break;
            case Sensor:              state = new SensorState(stateVal);                                        break;
            case ContactSensor:       state = new ContactSensorState(stateVal);                                 break;
            case Thermostat:          state = new ThermostatState(stateVal);                                    break;
            // Notification keeps the raw value in a StringState with no device-specific parsing.
            case Notification:        state = new StringState(stateVal);                                        break;
        }
        // Null for types without a case. TV, which DeviceFactory can build, has no state class
        // here, so a TV gives null.
        return state;
    }
}
