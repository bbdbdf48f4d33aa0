/*
 * Creates physical device objects either from a JSON description or from an existing device. In
 * both cases a switch on a DeviceType picks the class. The JSON path hands the object to that
 * class's JSON constructor. The other path hands the existing device to the constructor that takes
 * the same class. Types without a case, such as VirtualDevice, leave the result null, so callers
 * must check it.
 */
package com.home.Factories;

import com.home.Utils.enums.DeviceType;
import com.home.entities.devices.Boiler;
import com.home.entities.devices.ContactSensor;
import com.home.entities.devices.Control;
import com.home.entities.devices.ControllableDevice;
import com.home.entities.devices.DoubleOnOffSwitch;
import com.home.entities.devices.Notification;
import com.home.entities.devices.OnOffSwitch;
import com.home.entities.devices.Plug;
import com.home.entities.devices.Sensor;
import com.home.entities.devices.Shutter;
import com.home.entities.devices.TV;
import com.home.entities.devices.Thermostat;

import org.json.JSONObject;

/*
 * @name:       DeviceFactory
 * @details:    Factory for creating physical devices.
 */
public class DeviceFactory
{
    /**
     * deviceType alone picks the class, and deviceJson goes unchanged to its constructor, which
     * does all parsing. A null deviceType makes the enum switch throw NullPointerException.
     */
    public static ControllableDevice Create(DeviceType deviceType, JSONObject deviceJson)
    {
        // Stays null when no case below matches, and that null is what the method returns.
        ControllableDevice device = null;
        switch(deviceType)
        {
            case OnOffSwitch:       device = new OnOffSwitch(deviceJson);               break;
            case DoubleOnOffSwitch: device = new DoubleOnOffSwitch(deviceJson);         break;
            case Boiler:            device = new Boiler(deviceJson);                    break;
            case Shutter:           device = new Shutter(deviceJson);                   break;
            case Plug:              device = new Plug(deviceJson);                      break;
            case Control:           device = new Control(deviceJson);                   break;
            case Sensor:            device = new Sensor(deviceJson);                    break;
            case Thermostat:        device = new Thermostat(deviceJson);                break;
            case TV:                device = new TV(deviceJson);                        break;
            case Notification:      device = new Notification(deviceJson);              break;
            case ContactSensor:     device = new ContactSensor(deviceJson);             break;
        }

        return device;
    }

    /**
     * The class comes from device.getType(), not from the object's runtime class. Each case casts
     * to the class named by that type, so a device whose reported type differs from its actual
     * class throws ClassCastException.
     */
    public static ControllableDevice Create(ControllableDevice device)
    {
        ControllableDevice newDevice = null;
        switch(device.getType())
        {
            case OnOffSwitch:         newDevice = new OnOffSwitch((OnOffSwitch) device);                    break;
            case DoubleOnOffSwitch:   newDevice = new DoubleOnOffSwitch((DoubleOnOffSwitch) device);        break;
            case Boiler:              newDevice = new Boiler((Boiler)device);                               break;
            case Shutter:             newDevice = new Shutter((Shutter) device);                            break;
            case Plug:                newDevice = new Plug((Plug) device);                                  break;
            case Control:             newDevice = new Control((Control) device);                            break;
            case Sensor:              newDevice = new Sensor((Sensor) device);                              break;
            case Thermostat:          newDevice = new Thermostat((Thermostat) device);                      break;
            case TV:                  newDevice = new TV((TV)device);                                       break;
            case Notification:        newDevice = new Notification((Notification)device);                   break;
            case ContactSensor:       newDevice = new ContactSensor((ContactSensor)device);                   break;
        }
        // Null when the reported type has no case, for example VirtualDevice.
        return newDevice;
    }
}
